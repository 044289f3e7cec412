package com.android.app.content.avds.jrttnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.SplashAvd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 13 on the Pangle platform: InitFactory builds the jrttnew factory for platform 31, whose
 * splash (type 4) loads through the SDK stand-in (1000, 1001), shows its view in the container
 * (1004, then 1006 once on screen) and closes when its countdown ends; with no fill it reports 1002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JrttNewSplashTest {

    /**
     * Dismissal reasons are kept apart from the handle codes.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<Integer> dismissed = new ArrayList<>();

    @After
    public void tearDown() {
        // The no-fill switch is JVM-wide and is cleared so the next test is filled.
        System.clearProperty("dualaid.ads.fill");
    }

    private SplashAvd request(Activity activity, FrameLayout container) {
        AvdsFactory factory = InitFactory.initAdFactory(activity, 31);
        SplashAvd ad = factory.getAD(4);
        Map<String, Object> params = new HashMap<>();
        params.put("adId", "csj-splash-main");
        ad.applySplashAd(activity, new AvdSplashCallBackImp() {
            @Override
            public void onAdHandle(int type, Map<String, Object> map) {
                events.add(type);
            }

            @Override
            public void onAdDismissed(int type) {
                dismissed.add(type);
            }
        }, container, params);
        // A single idle finishes the load, so the caller sees 1001 or 1002 on return.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void splashLoadsShowsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container is attached so the shown view reaches the screen, which is what triggers
        // 1006.
        activity.setContentView(container);
        SplashAvd ad = request(activity, container);
        assertEquals(List.of(1000, 1001), events);
        // A loaded, not yet shown splash is usable from cache.
        assertTrue(ad.cacheCanUse());

        ad.showAd(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertTrue(((TextView) container.getChildAt(0)).getText().toString().contains("csj-splash-main"));
        assertEquals(List.of(1000, 1001, 1004, 1006), events);

        // Three seconds of looper time run the countdown out, and the splash dismisses with reason
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(2), dismissed);
    }

    @Test
    public void noFillReportsError() {
        System.setProperty("dualaid.ads.fill", "nofill");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        SplashAvd ad = request(activity, container);
        assertEquals(List.of(1000, 1002), events);
        // Showing with nothing loaded adds no view to the container.
        ad.showAd(container);
        assertEquals(0, container.getChildCount());
    }
}
