package com.android.app.content.avds.guangdiantongnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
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
 * Job 16 on the GDT platform: the reward ad (type 7) of platform 17 loads, plays to the end (the
 * reward) and closes; with no fill the caller gets the error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GdtRewardTest {

    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // The fill mode is a JVM-wide system property; clearing it keeps nofill out of the other
        // tests.
        System.clearProperty("dualaid.ads.fill");
    }

    private void request() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvdsFactory factory = GdtnewFactory.getInstance(activity);
        factory.setAdPlatId(17);
        // Type 7 is the reward ad.
        RewardAvd ad = factory.getAD(7);
        // earn_vip is the reward position the ad is requested for.
        ad.applyReward(activity, new RewardAvd.Prams("earn_vip"), new AvdRewardCallBack() {
            @Override
            public void onAdLoaded(ViewGroup adView, Avds_TongjiData tongjiData) {
                events.add("loaded");
            }

            @Override
            public void onAdclick(Avds_TongjiData tongjiData) {
                events.add("click");
            }

            @Override
            public void onError(String msg, int code) {
                events.add("error");
            }

            @Override
            public void onError(Avds_TongjiData tongjiData, String msg, int code) {
                events.add("error " + code);
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdHandle(int type, Map<String, Object> map) {
            }
        });
        // One idle runs load, show and play to the end, so the events below need no further
        // driving.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardPlaysAndCloses() {
        request();
        assertEquals(List.of("loaded", "show", "complete"), events);
        // Close comes only once the ad's dialog is dismissed.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "show", "complete", "close"), events);
    }

    @Test
    public void noFillReachesCaller() {
        System.setProperty("dualaid.ads.fill", "nofill");
        request();
        // With no fill, only the three-argument onError fires, with code 5004. The two-argument
        // onError and every other callback stay silent.
        assertEquals(List.of("error 5004"), events);
    }
}
