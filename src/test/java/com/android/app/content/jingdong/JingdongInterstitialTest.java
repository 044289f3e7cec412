package com.android.app.content.jingdong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 14 on the JD platform: InitFactory builds the JD factory for platform 88, whose interstitial
 * (type 2) loads through the SDK stand-in (1000, 1001); with no fill it reports 1002. (The stand-in's
 * material has no image, so the self-drawn dialog is not shown here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JingdongInterstitialTest {

    private final List<Integer> events = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("dualaid.ads.fill");
    }

    private InterstitialAvd request(Activity activity) {
        AvdsFactory factory = InitFactory.initAdFactory(activity, 88);
        InterstitialAvd ad = factory.getAD(2);
        Map<String, Object> params = new HashMap<>();
        params.put("adId", "jd-insert-home");
        ad.applyInterstitialAvd(activity, new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int action, Map<String, Object> map) {
                events.add(action);
            }

            @Override
            public void onAdDismissed() {
            }
        }, new FrameLayout(activity), params);
        // One idle runs the whole load, so events are final on return.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void interstitialLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAvd ad = request(activity);
        assertEquals(List.of(1000, 1001), events);
        // The ad's root factory keeps the platform id it was built for.
        assertEquals(88, ad.rootFactory.getAdPlatId());
    }

    @Test
    public void noFillReportsError() {
        System.setProperty("dualaid.ads.fill", "nofill");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        request(activity);
        // With no fill, nothing follows the request but 1002.
        assertEquals(List.of(1000, 1002), events);
    }
}
