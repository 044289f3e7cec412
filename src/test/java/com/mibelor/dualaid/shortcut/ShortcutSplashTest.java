package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.dualaid.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.AdBiddingServer;

/**
 * Job 13 at its screen: a clone's home shortcut hands over to the splash page (position 3), which
 * loads the splash that the bidding server names, shows it, and when its countdown ends hands the
 * shortcut back to ShortCutActivity to start the clone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutSplashTest {

    @After
    public void tearDown() {
        // Stopped after each test so the next one starts the server with its own ads.
        AdBiddingServer.stop();
    }

    @Test
    public void theSplashShowsThenHandsTheShortcutBack() throws Exception {
        // The splash slot gets a single ad, and it must be set before the server starts.
        AdBiddingServer.setAds("splash", AdBiddingServer.sdkAd(31, "csj-splash-main", 300));
        AdBiddingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // as ShortCutActivity opens it when a splash is due before the clone
        Intent shortcut = new Intent(app, SplashActivity.class)
                .putExtra("position", 3)
                .putExtra("gamelib", "com.example.chat")
                .putExtra("user", 1)
                .putExtra("gameid", "com.example.chat")
                .putExtra("from", "shortcut");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shortcut).setup().get();

        ViewGroup ads = splash.findViewById(R.id.adsRl);
        boolean shown = false;
        Intent back = null;
        // Each round sleeps 20 ms and advances the looper by 200 ms. At most that is 2 s of real
        // time and 20 s of looper time for loading and the countdown. The loop ends as soon as any
        // activity is started.
        for (int i = 0; i < 100 && back == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (ads.getChildCount() > 0 && ads.getChildAt(0) instanceof TextView) {
                // The |= keeps shown true once the ad's text was seen, even after the splash view
                // is gone.
                shown |= ((TextView) ads.getChildAt(0)).getText().toString().contains("csj-splash-main");
            }
            back = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(shown);
        assertNotNull(back);
        assertEquals("com.mibelor.dualaid.ShortCutActivity", back.getComponent().getClassName());
        // The shortcut's own extras come back unchanged, with only from replaced.
        assertEquals("SplashActivity", back.getStringExtra("from"));
        assertEquals("com.example.chat", back.getStringExtra("gamelib"));
        assertEquals(1, back.getIntExtra("user", -1));
    }
}
