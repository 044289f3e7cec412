package com.android.app.content.avds.ifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.lormeno.priory.Interstitial.ad.InterstitialPortraitADActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ad.iflyinterstitial.IflyInterstitialAvd;
import stub.server.IflyEndpoints;
import stub.server.LocalServer;

/**
 * Job 14/16 on the own ad library (platform 154): InitFactory builds IFlyFactory, whose
 * interstitial (type 2) asks the local ad server (1000, 1001), shows on the interstitial screen
 * (1004), whose template view reports the exposure (1006) to the ad's tracking URL; with no fill
 * the request reports 1002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IflyInterstitialTest {

    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private String error;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        IflyEndpoints.EVENTS.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("dualaid.ads.fill");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private InterstitialAvd request(Activity activity, String adId) throws InterruptedException {
        AvdsFactory factory = InitFactory.initAdFactory(activity, 154);
        InterstitialAvd ad = factory.getAD(2);
        ad.applyInterstitialAvd(activity, new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int action, Map<String, Object> map) {
                events.add(action);
                if (action == 1002) {
                    error = map.get("errorCode") + " " + map.get("errorMsg");
                }
            }

            @Override
            public void onAdDismissed() {
            }
        }, new FrameLayout(activity), Map.of("adId", adId));
        waitFor(() -> events.size() >= 2);
        return ad;
    }

    @Test
    public void interstitialLoadsShowsAndReportsExposure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAvd ad = request(activity, "ifly-insert-home");
        assertTrue(ad instanceof IflyInterstitialAvd);
        assertEquals(error, List.of(1000, 1001), events);

        ad.showAd2(activity);
        assertEquals(List.of(1000, 1001, 1004), events);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialPortraitADActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ifly-insert-home", started.getStringExtra("adunit_id"));

        Robolectric.buildActivity(InterstitialPortraitADActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> events.contains(1006) && IflyEndpoints.EVENTS.contains("impr"));
        assertTrue(events.toString(), events.contains(1006));
        assertTrue(IflyEndpoints.EVENTS.contains("impr"));
    }

    @Test
    public void noFillReportsError() throws Exception {
        System.setProperty("dualaid.ads.fill", "nofill");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        request(activity, "ifly-insert-home");
        assertEquals(List.of(1000, 1002), events);
    }
}
