package com.android.app.content.avds.guangdiantong2_new;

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
import com.android.app.content.avds.ObtainData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GDT self-drawn splash of platform 36, as InitFactory builds its factory by class name: the
 * material loads through the SDK stand-in (1000, 1001), is drawn in one of the three splash layouts
 * once its picture is in, shown in the container (1004) and counts down from 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GdtRenderSplashTest {

    /**
     * Callback codes in arrival order. A 1002 also records its map so a failed run shows why.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Test
    public void drawnSplashLoadsAndShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The factory is built from the platform id the same way the app does it; 36 must resolve
        // to a factory whose splash is GdtRenderSplash.
        AvdsFactory factory = InitFactory.initAdFactory(activity, 36);
        SplashAvd ad = factory.getAD(4);
        assertTrue(ad instanceof GdtRenderSplash);
        Map<String, Object> params = new HashMap<>();
        params.put("adId", "gdt-render-splash");
        ad.applySplashAd(activity, new AvdSplashCallBackImp() {
            @Override
            public void onAdHandle(int type, Map<String, Object> map) {
                events.add(type);
                if (type == 1002) {
                    errors.add(String.valueOf(map));
                }
            }
        }, container, params);
        // Loading completes within one main-looper idle: 1000, then 1001.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1000, 1001), events);

        ad.showAd(container);
        // Drawing waits for the picture, which arrives asynchronously. Poll up to 100 rounds of 20
        // ms, idling the main looper each time.
        for (int i = 0; i < 100 && !events.contains(1004); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If 1004 never arrives, the failure message lists the events and any error maps.
        assertTrue(events + " " + errors, events.contains(1004));
        assertEquals(1, container.getChildCount());
        // Views are looked up by resource name through ObtainData.idOfId rather than by generated
        // ids.
        TextView title = container.findViewById(ObtainData.idOfId("ad_title", activity));
        assertTrue(title.getText().toString().contains("gdt-render-splash"));
        TextView skip = container.findViewById(ObtainData.idOfId("render_ad_skip", activity));
        // The skip text ends with the countdown's starting value, 5.
        assertTrue(skip.getText().toString().endsWith("5"));
    }
}
