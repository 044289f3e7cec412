package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.PermissionUtil;
import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The launcher (HelloActivity): on a first run it asks for the privacy consent; agreeing hands
 * over to the next screen and asks the main service to initialise, declining closes it; with
 * too little free storage it only says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Registers /data as 1,000,000 blocks with the given count both free and available. At 4 KB
     * per block, 500_000 blocks is about 2 GB, far above the launcher's need.
     */
    private static void freeStorage(int availableBlocks) {
        ShadowStatFs.registerStats("/data", 1_000_000, availableBlocks, availableBlocks);
    }

    @Test
    public void agreeingToTheConsentOpensTheGuideAndInitialisesTheService() {
        freeStorage(500_000);
        Application app = RuntimeEnvironment.getApplication();
        HelloActivity launcher = Robolectric.buildActivity(HelloActivity.class).setup().get();
        // The consent is the most recent dialog that setup showed.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // A fresh application has no stored consent until the button is clicked.
        assertFalse(PermissionUtil.isUserAgree(app));

        consent.findViewById(R.id.btn_right).performClick();
        // Runs the work the click posted to the main thread before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PermissionUtil.isUserAgree(app));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The app may start other services first, so skip ahead to the one with the init action.
        // If none comes, service ends up null and the next assertion fails.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !"com.galtenor.kxqp.action.init".equals(service.getAction())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals(SmtServService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void decliningTheConsentClosesTheLauncher() {
        freeStorage(500_000);
        HelloActivity launcher = Robolectric.buildActivity(HelloActivity.class).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PermissionUtil.isUserAgree(RuntimeEnvironment.getApplication()));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void lowStorageShowsTheNoticeInsteadOfTheConsent() {
        freeStorage(100); // 100 blocks of 4 KB, under the 50 MB the launcher needs
        HelloActivity launcher = Robolectric.buildActivity(HelloActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        // Having no btn_right is what tells the low-storage notice apart from the consent dialog.
        assertNull(notice.findViewById(R.id.btn_right));

        // Closing the notice ends the launcher without starting any next screen.
        notice.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
