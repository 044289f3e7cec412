package com.android.app.content.avds.ifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvdChild;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ad.iflyinterstitial.IflyNativeAvd;
import stub.server.LocalServer;

/**
 * The own ad library's native ad on platform 155 (type 1): the request (100) loads from the local
 * ad server with its price in cents (101 with 150) and is ready to render (109).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IflyNativeTest {

    /**
     * Each entry is the event code, followed by the price when the map carries one, e.g. "101
     * 150".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    /**
     * Up to 200 polls of 25 ms, about 5 s, idling the main looper so callbacks posted from the
     * load get delivered.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void nativeAdLoadsWithItsPrice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAvdChild ad = InitFactory.initAdFactory(activity, 155).getAD(1);
        assertTrue(ad instanceof IflyNativeAvd);
        ad.applyNativeAd(activity, new AvdCallBackImp() {
            @Override
            public void onHandle(int type, Map<String, Object> map) {
                events.add(type + (map.containsKey("price") ? " " + map.get("price") : ""));
            }
        }, Map.of("adId", "ifly-native-feed"));
        // Three events are expected: request, load and ready to render.
        waitFor(() -> events.size() >= 3);
        // The price arrives in cents, so 150 stands for 1.50.
        assertEquals(List.of("100", "101 150", "109"), events);
    }
}
