package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.util.PermissionUtil;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A later start of the launcher (consent given, guide passed) opens the main screen.
 * Moves to src/test/java once HelloActivity is in the build (start cycle). Not yet seen passing:
 * its last scratch run stopped at the native DualaidApkInfoUser.checkIsNewUser (written since).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLaterStartTest {

    @Test
    public void aLaterStartOpensTheMainScreen() {
        ShadowStatFs.registerStats("/data", 1_000_000, 500_000, 500_000);
        Application app = RuntimeEnvironment.getApplication();
        PermissionUtil.setUserAgree(app, true);
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("nav", true).commit();

        HelloActivity launcher = Robolectric.buildActivity(HelloActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
