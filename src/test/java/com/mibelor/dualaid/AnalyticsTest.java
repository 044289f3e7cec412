package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Map;

import stub.server.CoreEndpoints;
import stub.server.LocalServer;

/** Job 25: the background service is started, and the app's events reach the statistics server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        // Events from earlier tests are cleared so they cannot satisfy waitForEvent.
        CoreEndpoints.clear();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private static Map<String, String> waitForEvent(String name) throws InterruptedException {
        // Polls up to 100 × 50 ms = 5 s and returns the first event with that name, or null.
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> event : CoreEndpoints.events()) {
                if (name.equals(event.get("event"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theMainServiceIsStarted() {
        Application app = RuntimeEnvironment.getApplication();

        ServiceStarter.start(app);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.galtenor.kxqp.SmtServService", started.getComponent().getClassName());
    }

    @Test
    public void theAppStartAndALaunchAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatisticUtil.reportAppStart(app);
        Map<String, String> start = waitForEvent("app_start");
        assertNotNull(start);
        assertEquals(app.getPackageName(), start.get("pkg"));

        CoreTestApps.installChat(app);
        // Chat is cloned into space 0 and put on the list so the grid has one entry to tap.
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CoreTestApps.CHAT, 0);
        CoreTestApps.moveListTo64Bit(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv);
        // The launch window's animation repeats without end: frames only run as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // Moving the clock 1 s lets the posted layout and animation frames run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getAdapter().getView(0, null, grid).performClick();

        Map<String, String> launch = waitForEvent("app_launch");
        assertNotNull(launch);
        assertEquals(CoreTestApps.CHAT, launch.get("appPkg"));
        // The server receives the space as text: "0" for space 0.
        assertEquals("0", launch.get("uid"));
        // At least app_start and app_launch have arrived.
        assertTrue(CoreEndpoints.events().size() >= 2);
    }
}
