package com.lormeno.priory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;
import com.lormeno.priory.listener.IFLYRewardListener;
import com.lormeno.priory.templatead.ad.RewardPortraitADActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.server.IflyEndpoints;
import stub.server.LocalServer;

/**
 * Job 16, the own ad library's reward ad: it loads from the local ad server, opens the reward
 * screen with the ad's template, reports the exposure and, once the 30 s countdown has run, the
 * reward; a unit the server has no ad for fails to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IflyRewardAdTest {

    /**
     * A copy-on-write list, since callbacks may add events on another thread while the test reads
     * the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final IFLYRewardListener listener = new IFLYRewardListener() {
        @Override
        public void onAdLoaded(RewardDataRef rewardDataRef) {
            events.add("loaded " + rewardDataRef.getPrice());
        }

        @Override
        public void onAdFailed(AdError error) {
            events.add("failed " + error.getErrorCode());
        }

        @Override
        public void onAdExposure() {
            events.add("exposure");
        }

        @Override
        public void onAdClick(boolean is) {
            events.add("click");
        }

        // Callbacks not recorded here never appear in the expected event lists.
        @Override
        public void onAdVideoCached() {
        }

        @Override
        public void onAdVideoComplete() {
        }

        @Override
        public void onAdReward() {
            events.add("reward");
        }

        @Override
        public void onAdTimeOver() {
        }

        @Override
        public void onADClose() {
            events.add("close");
        }
    };

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    /**
     * Unlike the other waits, this one does not assert. On timeout it just returns, and the
     * exact-list assertion after it fails instead.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rewardAdShowsAndRewardsAfterCountdown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server has an ad for this unit, priced at 1.5.
        IFLYRewardAd ad = new IFLYRewardAd(activity, "ifly-reward-sign", listener);
        ad.loadAd();
        waitFor(() -> !events.isEmpty());
        // Exactly one event is expected: loaded, with the ad's price.
        assertEquals(List.of("loaded 1.5"), events);
        assertTrue(ad.isValid());

        ad.showAd(activity);
        // showAd starts the reward screen from the given activity. Its intent is used to build the
        // screen under test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardPortraitADActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RewardPortraitADActivity.class, started).setup().get();
        TextView title = screen.findViewById(R.id.title);
        assertEquals("本地广告", title.getText().toString());

        // Moves the clock 31 s, past the 30 s countdown. Exposure and then reward must follow,
        // with no close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("loaded 1.5", "exposure", "reward"), events);
    }

    @Test
    public void unitWithoutAdFailsToLoad() throws Exception {
        // The server holds no ad for this unit.
        IflyEndpoints.set("ifly-reward-empty", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IFLYRewardAd ad = new IFLYRewardAd(activity, "ifly-reward-empty", listener);
        ad.loadAd();
        waitFor(() -> !events.isEmpty());
        // Loading fails with a single failed event carrying the error code, and nothing else.
        assertEquals(List.of("failed 70201"), events);
    }
}
