package app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.android.app.content.avds.RewardAvd;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AdBiddingServer;

/**
 * Job 16 through the app's reward handler: the bidding server names a Pangle reward video
 * (platform 31); it loads, plays in its window, grants the reward and reports the close. The
 * reward strategy asks the factories for their parallel reward (type 8), so a GDT reward (platform
 * 17, the one the local ad configuration names) loads too instead of failing on GDT's hybrid ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardAdBiddingTest {

    /**
     * Stops the stub bidding server so each test starts one with only its own ads.
     */
    @After
    public void tearDown() {
        AdBiddingServer.stop();
    }

    @Test
    public void biddingServerRewardLoadsPlaysAndRewards() throws Exception {
        // Only a platform-31 ad is offered under "video", so the load can only succeed through
        // that platform.
        AdBiddingServer.setAds("video", AdBiddingServer.sdkAd(31, "csj-reward-main", 300));
        AdBiddingServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<RewardAvd> loaded = new AtomicReference<>();
        List<Object> rewards = new ArrayList<>();
        List<Integer> dismissed = new ArrayList<>();

        RewardAdHandler.loadRewardAdWithListener(activity, ad -> {
            loaded.set(ad);
            answered.set(true);
        }, new RewardAdHandler.RewardAdListener() {
            @Override
            public void onAdEvent(int action, Map<String, ?> map) {
                if (map != null && map.containsKey("adReward")) {
                    rewards.add(map.get("adReward"));
                }
            }

            @Override
            public void onAdDismiss(int dismissType) {
                dismissed.add(dismissType);
            }

            @Override
            public void onRewardEarned(Map<String, ?> map) {
            }

            @Override
            public void onRewardFailed() {
            }
        });
        // Waits up to 200 × 50 ms = 10 s and stops early on an answer. Each round idles the main
        // looper so callbacks posted there run.
        for (int i = 0; i < 200 && !answered.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails when the callback never came or came with no ad.
        assertNotNull(loaded.get());

        RewardAdHandler.INSTANCE.showRewardAd(activity);
        // Lets the show posted to the main thread take effect before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The reward must arrive during the show as an event map with "adReward" = true.
        assertTrue(rewards.contains(true));

        // Closing the window must report exactly one dismiss.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(1, dismissed.size());
    }

    @Test
    public void biddingServerGdtRewardLoads() throws Exception {
        // Only a platform-17 ad is offered; the load must still yield an ad, and the handler must
        // then hold a valid one.
        AdBiddingServer.setAds("video", AdBiddingServer.sdkAd(17, "gdt-reward", 300));
        AdBiddingServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<RewardAvd> loaded = new AtomicReference<>();

        RewardAdHandler.loadRewardAd(activity, ad -> {
            loaded.set(ad);
            answered.set(true);
        });
        for (int i = 0; i < 200 && !answered.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(loaded.get());
        assertTrue(RewardAdHandler.INSTANCE.isRewardAdValid());
    }
}
