package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibelor.dualaid.common.SpM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import config.AdConfigUtil2;

/**
 * A parallel splash round from the server's parallel-strategy config: two logic platforms, TopOn
 * (112, loaded through the factory the server's factory table names) and TelroNo (143); under the
 * price strategy the dearer one is shown. With no fill the round ends with no ad to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashAdParallerManagerTest {

    @After
    public void tearDown() {
        // The fill mode is a JVM-wide system property; clearing it keeps nofill out of the other
        // tests.
        System.clearProperty("dualaid.ads.fill");
    }

    private SplashAdParallerManager round(Activity activity) {
        // The factory table maps each platform id (con) to the class loaded for it (jf), covering
        // both 112 and 143.
        SpM.putString(activity, "user_phone_info", "factory_data",
                "[{\"con\":\"112\",\"jn\":\"topon\",\"jf\":\"com.android.app.content.topon.ToponFactory\"},"
                        + "{\"con\":\"143\",\"jn\":\"telrono\",\"jf\":\"com.android.app.content.avds.telrono.TelroNoFactory\"}]", true);
        // One group under the price strategy: TopOn at 200 and TelroNo at 300, each with a 3000 ms
        // timeout.
        AdConfigUtil2.putConfig(activity, "parallel_strategy", "{\"splash\":{\"strategy\":\"price\",\"tag\":\"t1\","
                + "\"batch_id\":\"b1\",\"main\":[[{\"adPlat\":112,\"logicPlat\":\"topon\",\"adId\":\"topon-splash\",\"price\":200,\"out_time\":3000},"
                + "{\"adPlat\":143,\"logicPlat\":\"telrono\",\"adId\":\"telrono-splash\",\"price\":300,\"out_time\":3000}]]}}");
        SplashAdParallerManager manager = new SplashAdParallerManager();
        AtomicBoolean done = new AtomicBoolean();
        // init must return true for the round to start; the callback marks the round's end.
        assertTrue(manager.init(activity, 1, () -> done.set(true), manager.getParallelBean(activity)));
        // Up to 50 main-looper passes with no sleeps; the round has to end within them.
        for (int i = 0; i < 50 && !done.get(); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.get());
        return manager;
    }

    @Test
    public void dearerPlatformIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        SplashAdParallerManager manager = round(activity);

        // 300 beats 200, so platform 143 wins.
        assertEquals(143, manager.getBestAd().rootFactory.getAdPlatId());
        assertTrue(manager.show(activity, container));
        ShadowLooper.idleMainLooper();
        // The shown view's text carries the winning ad's id.
        assertTrue(((TextView) container.getChildAt(0)).getText().toString().contains("telrono-splash"));
    }

    @Test
    public void noFillLeavesNothingToShow() {
        // Set before the round starts so the platforms' loads see it.
        System.setProperty("dualaid.ads.fill", "nofill");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SplashAdParallerManager manager = round(activity);

        assertNull(manager.getBestAd());
        assertFalse(manager.show(activity, new FrameLayout(activity)));
    }
}
