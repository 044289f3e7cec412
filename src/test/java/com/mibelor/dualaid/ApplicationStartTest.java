package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.util.PermissionUtil;
import com.mibelor.dualaid.process.CP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's start: KXApplication runs its main-process initializer, CP, with the Application.
 * Moves to src/test/java once KXApplication is in the build (CP waits for ModuleEntry and
 * HeaderInterceptor).
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @After
    public void reset() {
        // The consent flag is static and would otherwise carry into the next test.
        BiReport.Companion.setAgreePrivcy(null);
    }

    @Test
    public void aFirstStartRunsTheMainProcessInitializerAndSendsNothing() {
        // Without @Config(application) Robolectric uses the manifest's KXApplication, whose start
        // has already run.
        KXApplication app = (KXApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.initialized);
        assertTrue(app.bootstrap instanceof CP);
        assertTrue(((CP) app.bootstrap).mainProcess);
        assertTrue(GameUtil.initialized);
        // Without the privacy consent the BI reports stay off.
        assertNull(BiReport.Companion.getAgreePrivcy());
    }

    @Test
    public void aStartAfterConsentTurnsTheReportsOn() {
        KXApplication app = (KXApplication) RuntimeEnvironment.getApplication();
        // Consent is set first, then a fresh CP goes through a and onCreate in the same order as
        // the app's start.
        PermissionUtil.setUserAgree(app, true);

        CP next = new CP(app);
        next.a(app, app.getPackageName());
        next.onCreate(app);
        // Some setup is posted with a delay, so the clock is moved 1 s.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(Boolean.TRUE, BiReport.Companion.getAgreePrivcy());
    }

    @Test
    public void aStartAfterConsentHearsTheAppsInstalledAndRemoved() throws Exception {
        KXApplication app = (KXApplication) RuntimeEnvironment.getApplication();
        PermissionUtil.setUserAgree(app, true);
        CP next = new CP(app);
        next.a(app, app.getPackageName());
        next.onCreate(app);
        // The listener may be called off the test thread, so the list must tolerate concurrent
        // adds.
        List<String> heard = new CopyOnWriteArrayList<>();
        ReportReceiver.setListener((context, action, pkg) -> heard.add(action + " " + pkg));
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
            // Waits up to 100 × 20 ms = 2 s for both broadcasts.
            for (int i = 0; i < 100 && heard.size() < 2; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } finally {
            // The static listener is cleared even on failure so later tests do not feed it.
            ReportReceiver.setListener(null);
        }
        assertEquals(2, heard.size());
        assertTrue(heard.contains(Intent.ACTION_PACKAGE_ADDED + " com.example.chat"));
        assertTrue(heard.contains(Intent.ACTION_PACKAGE_REMOVED + " com.example.chat"));
    }
}
