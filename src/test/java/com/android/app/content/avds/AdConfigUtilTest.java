package com.android.app.content.avds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.LocalServer;

/**
 * The ad settings that splash, interstitial and banner ads rest on: the public config pulled from
 * the (local) ad server gives the shake and close-button settings per platform and position, and
 * the ad id config gives each platform's ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdConfigUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; pullAdPubConfig below fetches the public config from it.
        LocalServer.start();
    }

    private static ParallelAdBean bean(int plat, String adId) {
        ParallelAdBean bean = new ParallelAdBean();
        bean.setAdPlat(plat);
        bean.setAdId(adId);
        return bean;
    }

    @Test
    public void pulledConfigSetsShakeOnlyForItsPlatformAndPositions() {
        Context context = RuntimeEnvironment.getApplication();
        // Every getter below reads what this pull stored, so it must succeed first. Only platform
        // 17 is on the win-price list.
        assertTrue(AdConfigUtil.pullAdPubConfig(context));
        assertEquals(List.of(17), AdConfigUtil.getAdPubConfig(context).getWinPricePlatList());

        Map<String, Object> main = new HashMap<>();
        // Platform 17 at position 1 is the only pair the shake settings cover. It gains hot and
        // shake_range. Position 5 or platform 70 leaves the map empty.
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(bean(17, "a"), 1, AdConfigUtil.getShakeBeanMap(context), main);
        assertEquals(1, main.get("hot"));
        assertArrayEquals(new int[]{12, 3, 300}, (int[]) main.get("shake_range"));

        Map<String, Object> otherPosition = new HashMap<>();
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(bean(17, "a"), 5, AdConfigUtil.getShakeBeanMap(context), otherPosition);
        Map<String, Object> otherPlat = new HashMap<>();
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(bean(70, "a"), 1, AdConfigUtil.getShakeBeanMap(context), otherPlat);
        assertTrue(otherPosition.isEmpty());
        assertTrue(otherPlat.isEmpty());

        Map<String, Object> insert = new HashMap<>();
        AdConfigUtil.scheduleInsertAdMapWithBtnSize(bean(17, "a"), 4,
                AdConfigUtil.getShakeBeanMap(context, AdConfigUtil.KEY_INSERT_CLOSE_CLICK_AREA), insert);
        // The interstitial close-button size comes from its own key, KEY_INSERT_CLOSE_CLICK_AREA.
        // Platform 17 at position 4 gets 24.
        assertEquals(24, insert.get(ObtainData.KEY_BTN_SIZE));
    }

    @Test
    public void adIdsComeFromTheIdConfigOrTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any id config is saved, the caller's default comes back.
        assertEquals("9070", AvdIdManager.getSplashId(context, 17, "main", "9070"));
        AdConfigUtil.getInstance().handleAdIdSetting(context,
                "{\"17\":{\"appId\":\"x\",\"splash\":{\"main\":\"s-main\"},\"reward\":{\"default\":\"r\"}}}");
        assertEquals("s-main", AvdIdManager.getSplashId(context, 17, "main", "9070"));
        // A position missing from the platform's splash block falls back to the default, not to
        // another position's id.
        assertEquals("9070", AvdIdManager.getSplashId(context, 17, "app", "9070"));
        // A reward position with no entry of its own takes the block's "default" id.
        assertEquals("r", AvdIdManager.getRewardId(context, 17, "earn_vip"));
        // A platform absent from the config gets the caller's default app id.
        assertEquals("d", AvdIdManager.getAppId(context, 70, "d"));
        // "null" (no data from the server) keeps what was saved
        AdConfigUtil.getInstance().handleAdIdSetting(context, "null");
        assertFalse(AvdIdManager.getSplashId(context, 17, "main", "").isEmpty());
    }
}
