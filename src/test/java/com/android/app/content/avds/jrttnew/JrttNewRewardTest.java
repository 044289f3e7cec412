package com.android.app.content.avds.jrttnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.RewardAvd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job 16 on the Pangle platform: the reward ad (type 7) of the jrttnew factory loads (1000, 1001),
 * plays at once, rewards (1004, 1008, 1006) and reports the reward on close (1007); with no fill
 * the caller gets 1002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JrttNewRewardTest {

    /**
     * A plain list is enough here, since every callback runs on the main looper, which the test
     * thread drives.
     */
    private final List<Integer> events = new ArrayList<>();

    @After
    public void tearDown() {
        // The no-fill switch is a JVM-wide property and is cleared so later tests get a fill.
        System.clearProperty("dualaid.ads.fill");
    }

    private void request() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvdsFactory factory = InitFactory.initAdFactory(activity, 31);
        RewardAvd ad = factory.getAD(7);
        // Only onAdHandle records anything; the other callbacks stay empty because the tests check
        // event codes alone.
        ad.applyReward(activity, new RewardAvd.Prams("earn_vip"), new AvdRewardCallBack() {
            @Override
            public void onAdLoaded(ViewGroup adView, Avds_TongjiData tongjiData) {
            }

            @Override
            public void onAdclick(Avds_TongjiData tongjiData) {
            }

            @Override
            public void onError(String msg, int code) {
            }

            @Override
            public void onError(Avds_TongjiData tongjiData, String msg, int code) {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdHandle(int type, Map<String, Object> map) {
                events.add(type);
            }
        });
        // One idle runs the load and, with a fill, the immediate play.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardPlaysRewardsAndCloses() {
        request();
        // No show call is made: the ad plays on load, reporting 1004, the reward 1008 and then
        // 1006.
        assertEquals(List.of(1000, 1001, 1004, 1008, 1006), events);
        // Closing the reward's dialog is what reports 1007, after an idle.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1000, 1001, 1004, 1008, 1006, 1007), events);
    }

    @Test
    public void noFillReachesCaller() {
        System.setProperty("dualaid.ads.fill", "nofill");
        request();
        // With no fill the sequence stops at 1002, and nothing plays.
        assertEquals(List.of(1000, 1002), events);
    }
}
