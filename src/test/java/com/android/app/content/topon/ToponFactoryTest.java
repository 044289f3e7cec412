package com.android.app.content.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.mibelor.dualaid.common.SpM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TopOn factory as InitFactory builds it from the server's factory table: the bidding platform
 * 113 gets the interstitial that reports its price, loads and shows through the SDK stand-in, and
 * has no hybrid ad (only 112 has one); with no fill the interstitial reports 1002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToponFactoryTest {

    private final List<Integer> events = new ArrayList<>();
    private final List<Map<String, Object>> maps = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("dualaid.ads.fill");
    }

    /**
     * The factory table entry names ToponFactory for the given platform and must be written before
     * initAdFactory reads it.
     */
    private AvdsFactory factory(Activity activity, int plat) {
        SpM.putString(activity, "user_phone_info", "factory_data",
                "[{\"con\":\"" + plat + "\",\"jn\":\"topon\",\"jf\":\"com.android.app.content.topon.ToponFactory\"}]", true);
        return InitFactory.initAdFactory(activity, plat);
    }

    private InterstitialAvd request(Activity activity, AvdsFactory factory) {
        InterstitialAvd ad = factory.getAD(2);
        Map<String, Object> params = new HashMap<>();
        params.put("adId", "topon-insert-home");
        ad.applyInterstitialAvd(activity, new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int type, Map<String, Object> map) {
                events.add(type);
                maps.add(map);
            }
        }, new FrameLayout(activity), params);
        // One idle runs the load, so the caller sees 1001 or 1002 on return.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void biddingInterstitialLoadsWithPriceAndShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvdsFactory factory = factory(activity, 113);
        assertTrue(factory instanceof ToponFactory);
        // Platform 113 returns no ad of type 9.
        assertNull(factory.getAD(9));

        InterstitialAvd ad = request(activity, factory);
        assertEquals(List.of(1000, 1001), events);
        // The second map belongs to 1001 and carries the bid price of 100.
        assertEquals(100, maps.get(1).get("price"));
        // The loaded, unshown ad is usable from cache.
        assertTrue(ad.cacheCanUse());

        ad.showAd2(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of(1000, 1001, 1004, 1006), events);
        // Showing consumes the cached ad, so it can no longer be used.
        assertFalse(ad.cacheCanUse());
    }

    @Test
    public void noFillReportsError() {
        System.setProperty("dualaid.ads.fill", "nofill");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Platform 112 goes through the same interstitial path and reports no fill the same way.
        request(activity, factory(activity, 112));
        assertEquals(List.of(1000, 1002), events);
    }
}
