package com.android.app.content.avds.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.content.avds.SplashAvd;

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
 * Job 13 through the app's splash loader: the bidding server names a Pangle splash (platform 31)
 * for the cold start; the loader builds its factory, loads the ad through the SDK stand-in, hands
 * it back, and shows it in the container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SplashAdLoaderTest {

    @After
    public void tearDown() {
        // Stopping the server keeps this ad list from answering later tests.
        AdBiddingServer.stop();
    }

    @Test
    public void biddingServerSplashLoadsAndShows() throws Exception {
        // The server answers splash requests with one platform-31 ad for "csj-splash-main".
        AdBiddingServer.setAds("splash", AdBiddingServer.sdkAd(31, "csj-splash-main", 300));
        AdBiddingServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<SplashAvd> loaded = new AtomicReference<>();

        // The callback runs once with the loaded splash, or with null when none loads.
        SplashAdLoader.getInstance().loadSplashAd(activity, 1, ad -> {
            loaded.set(ad);
            answered.set(true);
        });
        // Up to 200 polls of 50 ms, about 10 s, idling the main looper so the loader's answer can
        // be delivered.
        for (int i = 0; i < 200 && !answered.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(answered.get());
        assertNotNull(loaded.get());
        // (a request of an earlier test's page may reach the server too)
        assertTrue(AdBiddingServer.REQUESTS.stream().anyMatch(r -> "splash".equals(r.optString("ad_ty"))));
        // showSplash returns true only when a loaded splash is put into the container.
        assertTrue(SplashAdLoader.getInstance().showSplash(activity, container));
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());
        assertTrue(((TextView) container.getChildAt(0)).getText().toString().contains("csj-splash-main"));
    }
}
