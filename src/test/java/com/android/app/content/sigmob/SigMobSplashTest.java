package com.android.app.content.sigmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.splash.SplashAdLoader;
import com.mibelor.dualaid.common.SpM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AdBiddingServer;

/**
 * A cold-start splash through the app's splash loader with the Sigmob platform (129), whose
 * factory the server's factory table names: the loader finds SigMobFactory by its class name,
 * loads the splash through the SDK stand-in and shows it; with no fill the loader answers no ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SigMobSplashTest {

    @After
    public void tearDown() {
        // Both the server and the no-fill switch are JVM-wide, so each test leaves them cleared.
        AdBiddingServer.stop();
        System.clearProperty("dualaid.ads.fill");
    }

    private SplashAvd load(Activity activity) throws Exception {
        // The factory table maps platform 129 to SigMobFactory by its class name; it is written
        // before the load so the loader can build that factory.
        SpM.putString(activity, "user_phone_info", "factory_data",
                "[{\"con\":\"129\",\"jn\":\"sigmob\",\"jf\":\"com.android.app.content.sigmob.SigMobFactory\"}]", true);
        AdBiddingServer.setAds("splash", AdBiddingServer.sdkAd(129, "sigmob-splash-main", 300));
        AdBiddingServer.start();
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<SplashAvd> loaded = new AtomicReference<>();
        SplashAdLoader.getInstance().loadSplashAd(activity, 1, ad -> {
            loaded.set(ad);
            answered.set(true);
        });
        // Up to 200 polls of 50 ms, about 10 s, idling the main looper so the loader's answer gets
        // through.
        for (int i = 0; i < 200 && !answered.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The loader answers in both cases; with no fill the answer is null.
        assertTrue(answered.get());
        return loaded.get();
    }

    @Test
    public void serverNamedFactorySplashLoadsAndShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        SplashAvd ad = load(activity);

        // The factory built from the table hands back this adapter for the splash.
        assertTrue(ad instanceof sigmobads.SigMobSlot4AdapterA);
        assertEquals(129, ad.rootFactory.getAdPlatId());
        assertTrue(SplashAdLoader.getInstance().showSplash(activity, container));
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());
        assertTrue(((TextView) container.getChildAt(0)).getText().toString().contains("sigmob-splash-main"));
    }

    @Test
    public void noFillAnswersNoAd() throws Exception {
        System.setProperty("dualaid.ads.fill", "nofill");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No fill still yields an answer, just without an ad.
        assertNull(load(activity));
    }
}
