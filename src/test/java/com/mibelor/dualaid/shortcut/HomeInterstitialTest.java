package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AdBiddingServer;

/**
 * Job 14 at its screen: coming back from the home key opens the ad page with the home
 * interstitial only (position 4); the interstitial that the bidding server names shows in its
 * dialog, and closing it closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeInterstitialTest {

    @After
    public void tearDown() {
        AdBiddingServer.stop();
    }

    @Test
    public void theInterstitialShowsAndItsCloseEndsThePage() throws Exception {
        AdBiddingServer.setAds("insert", AdBiddingServer.sdkAd(31, "csj-insert-home", 300));
        AdBiddingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(app, SplashActivity.class).putExtra("interstitial_position", 4);
        SplashActivity page = Robolectric.buildActivity(SplashActivity.class, home).setup().get();

        Dialog ad = null;
        for (int i = 0; i < 100 && ad == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()) {
                ad = latest;
            }
        }
        assertNotNull(ad);
        ad.dismiss();
        for (int i = 0; i < 50 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(page.isFinishing());
    }
}
