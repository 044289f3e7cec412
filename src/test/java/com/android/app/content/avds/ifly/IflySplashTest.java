package com.android.app.content.avds.ifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.SplashAvd;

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

import ad.iflyinterstitial.IflySplashAvd;
import stub.server.LocalServer;

/**
 * The own ad library's splash on platform 154 (type 4): it loads from the local ad server (1000,
 * 1001), shows in the container with its exposure (1004, 1006) and, when its 5 s are over,
 * dismisses with reason 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IflySplashTest {

    /**
     * Dismissals are stored negated in the same list, so their order relative to the handle codes
     * is checked too; reason 2 becomes -2.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    /**
     * Up to 200 polls of 25 ms, about 5 s, idling the main looper each round.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashShowsAndTimesOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAvd splash = InitFactory.initAdFactory(activity, 154).getAD(4);
        assertTrue(splash instanceof IflySplashAvd);
        FrameLayout container = new FrameLayout(activity);
        // The container is attached to the activity so the splash view sits in a window once
        // shown.
        activity.setContentView(container);
        splash.applySplashAd(activity, new AvdSplashCallBackImp() {
            @Override
            public void onAdHandle(int type, Map<String, Object> map) {
                events.add(type);
            }

            @Override
            public void onAdDismissed(int type) {
                events.add(-type);
            }
        }, container, Map.of("adId", "ifly-splash-main"));
        // Loading ends with 1001 (or 1002), so two events end the wait.
        waitFor(() -> events.size() >= 2);
        assertEquals(List.of(1000, 1001), events);

        splash.showAd(container);
        // The splash view is the container's only child.
        assertEquals(1, container.getChildCount());
        // Six seconds of looper time cover the splash's 5 s with a margin, and no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of(1000, 1001, 1004, 1006, -2), events);
    }
}
