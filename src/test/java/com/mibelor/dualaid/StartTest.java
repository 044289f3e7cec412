package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.util.PermissionUtil;
import com.mibelor.dualaid.process.CP;
import com.mibelor.dualaid.shortcut.GuideActivity;
import com.mibelor.dualaid.shortcut.HelloActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's start: KXApplication runs its main-process initializer, the launcher asks for the
 * privacy consent on a first run, and the answer decides whether the app goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A device with 2 GB free on /data (Robolectric reports none by default). */
    @Before
    public void freeStorage() {
        // 500,000 free and available blocks of the shadow's 4,096 bytes each: 500,000 x 4,096 =
        // 2,048,000,000 bytes.
        ShadowStatFs.registerStats("/data", 1_000_000, 500_000, 500_000);
    }

    @Test
    public void firstRunAsksForConsentAndAgreeingOpensTheNextScreen() {
        // There is no @Config(application=...) here, so the manifest's KXApplication is created
        // and its initializer has run before the test.
        KXApplication app = (KXApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.initialized);
        assertTrue(app.bootstrap instanceof CP);
        assertTrue(((CP) app.bootstrap).mainProcess);

        HelloActivity launcher = Robolectric.buildActivity(HelloActivity.class).setup().get();
        // On a first run the consent dialog is shown during setup().
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(PermissionUtil.isUserAgree(app));

        // btn_right agrees; btn_left, used in the next test, declines.
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PermissionUtil.isUserAgree(app));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // With consent given, the launcher asks the main service to initialise.
        assertTrue(initServiceStarted(app));
    }

    @Test
    public void decliningClosesTheLauncherWithoutConsent() {
        KXApplication app = (KXApplication) RuntimeEnvironment.getApplication();
        HelloActivity launcher = Robolectric.buildActivity(HelloActivity.class).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PermissionUtil.isUserAgree(app));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
        assertFalse(initServiceStarted(app));
    }

    /**
     * Drains the started-service queue up to the first init request; services read here are
     * consumed.
     */
    private static boolean initServiceStarted(KXApplication app) {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if ("com.galtenor.kxqp.action.init".equals(service.getAction())) {
                return true;
            }
        }
        return false;
    }
}
