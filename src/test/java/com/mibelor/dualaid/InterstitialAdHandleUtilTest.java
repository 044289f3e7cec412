package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.android.app.content.avds.InterstitialAvd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AdBiddingServer;

/**
 * Job 14 as the earn-VIP page asks for it: the bidding server names a Pangle interstitial
 * (platform 31); the load hands it back, the show puts it in its dialog, and closing the dialog
 * reaches the page's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterstitialAdHandleUtilTest {

    @After
    public void tearDown() {
        // INSTANCE outlives a test. Destroying it and stopping the server keep one test's ad out
        // of the next.
        InterstitialAdHandleUtil.INSTANCE.destroy();
        AdBiddingServer.stop();
    }

    @Test
    public void biddingServerInterstitialLoadsShowsAndCloses() throws Exception {
        AdBiddingServer.setAds("insert", AdBiddingServer.sdkAd(31, "csj-insert-earn", 300));
        AdBiddingServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<InterstitialAvd> loaded = new AtomicReference<>();
        List<String> events = new ArrayList<>();

        InterstitialAdHandleUtil.INSTANCE.loadInterstitialAd(activity, avd -> {
            loaded.set(avd);
            answered.set(true);
        }, new InterstitialAdHandleUtil.AdEventListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        // The load answers off the main thread. There are up to 200 rounds of 50 ms (10 s) of
        // sleeping and idling before the null check fails.
        for (int i = 0; i < 200 && !answered.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(loaded.get());

        assertTrue(InterstitialAdHandleUtil.INSTANCE.showInterstitialAd(activity));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(events.contains("show"));
        // Showing must not fire the close event.
        assertTrue(!events.contains("close"));

        // Close must come only from dismissing the dialog: exactly once, and as the last event.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("close", events.get(events.size() - 1));
        assertEquals(1, events.stream().filter("close"::equals).count());
    }
}
