package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mibelor.dualaid.KXApplication;
import com.mibelor.dualaid.ui.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AdBiddingServer;
import stub.server.LocalServer;

/**
 * Job 14: home pressed on the main screen and the app brought back opens the ad page with the home
 * interstitial (position 4); the interstitial that the bidding server names shows in its dialog,
 * and closing it closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeInterstitialTest {

    @After
    public void tearDown() {
        // Each test starts the bidding server with its own ads; stopping it here keeps one test's
        // ads from the next.
        AdBiddingServer.stop();
    }

    @Test
    @Config(application = KXApplication.class)
    public void homeOnTheMainScreenAndBackOpensTheHomeInterstitial() throws Exception {
        LocalServer.start();
        // Every "insert" request is answered with this single ad; "csj-insert-home" names it.
        AdBiddingServer.setAds("insert", AdBiddingServer.sdkAd(31, "csj-insert-home", 300));
        AdBiddingServer.start();
        ActivityController<MainActivity> main = LauncherLaterStartTest.openMainFromLauncher();
        Application app = RuntimeEnvironment.getApplication();
        // the ad frequency settings that the launcher's start asks the server for
        SharedPreferences frequency = app.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        // Waits up to 200 rounds of 20 ms for "interstitial_4time", the frequency setting the
        // launcher's start fetches, before pressing home.
        for (int i = 0; i < 200 && !frequency.contains("interstitial_4time"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the home key: the system closes its dialogs for "homekey", and the screen stops
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop();
        // Starts recorded so far are dropped, so the next one read is the start caused by coming
        // back.
        shadowOf(app).clearNextStartedActivities();
        // brought back
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(SplashActivity.class.getName(), page.getComponent().getClassName());
        // Position 4 is the home interstitial; -1 shows the extra is missing.
        assertEquals(4, page.getIntExtra("interstitial_position", -1));
        assertNotNull(showsItsAd(Robolectric.buildActivity(SplashActivity.class, page).setup().get()));
    }

    @Test
    public void theInterstitialShowsAndItsCloseEndsThePage() throws Exception {
        AdBiddingServer.setAds("insert", AdBiddingServer.sdkAd(31, "csj-insert-home", 300));
        AdBiddingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(app, SplashActivity.class).putExtra("interstitial_position", 4);
        SplashActivity page = Robolectric.buildActivity(SplashActivity.class, home).setup().get();

        Dialog ad = showsItsAd(page);
        assertNotNull(ad);
        ad.dismiss();
        // Closing the ad should finish the page; up to 50 rounds of 100 ms of looper time are
        // allowed.
        for (int i = 0; i < 50 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(page.isFinishing());
    }

    /** The ad page's interstitial dialog once it shows, or null. */
    private static Dialog showsItsAd(SplashActivity page) throws Exception {
        // Up to 100 rounds, each sleeping 20 ms and running 100 ms of looper time; only a dialog
        // that is showing counts.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()) {
                return latest;
            }
        }
        return null;
    }
}
