package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Job 22: sharing the app to a messaging app finds the installed share screens of WeChat and QQ
 * (others are left out) and opens the chosen one with the share text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareManagerTest {

    private static void addShareScreen(ShadowPackageManager pm, String pkg, String activity) {
        ComponentName cn = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void sharesToTheInstalledMessagingAppOnly() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        addShareScreen(pm, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // This app has a matching filter, but it is neither WeChat nor QQ, so it must be left out.
        addShareScreen(pm, "com.other.app", "com.other.app.ShareActivity");

        ShareManager manager = ShareManager.getInstance();
        manager.initShareTargets(app);

        // Share targets are looked up by the end of the activity name.
        assertTrue(manager.launchShareTarget(app, ".ShareImgUI"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        // Found on the device but left out, so launching it fails.
        assertFalse(manager.launchShareTarget(app, ".ShareActivity"));
        // No screen with this name is registered here, so launching it fails.
        assertFalse(manager.launchShareTarget(app, ".JumpActivity"));
    }
}
