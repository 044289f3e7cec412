package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.PermissionUtil;
import com.mibelor.dualaid.process.CP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: KXApplication runs its main-process initializer, CP, with the Application.
 * Moves to src/test/java once KXApplication is in the build (CP waits for ModuleEntry and
 * HeaderInterceptor).
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @After
    public void reset() {
        BiReport.Companion.setAgreePrivcy(null);
    }

    @Test
    public void aFirstStartRunsTheMainProcessInitializerAndSendsNothing() {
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
        PermissionUtil.setUserAgree(app, true);

        CP next = new CP(app);
        next.a(app, app.getPackageName());
        next.onCreate(app);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(Boolean.TRUE, BiReport.Companion.getAgreePrivcy());
    }
}
