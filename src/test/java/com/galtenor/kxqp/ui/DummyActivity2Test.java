package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mibelor.dualaid.PlatSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Job 5 (launch a clone): the invisible launch point starts the clone named in its extras in its
 * space and closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DummyActivity2Test {
    private static final String CLONE = "com.example.chat";

    @Test
    public void startsTheCloneOfItsExtrasAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = CLONE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CLONE;
        pm.installPackage(info);
        ComponentName main = new ComponentName(CLONE, CLONE + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The clone must exist on the device as a launchable package, with an activity answering
        // MAIN/LAUNCHER.
        pm.addIntentFilterForActivity(main, filter);
        // Cloned into space 2, matching the uid extra below.
        PlatSdk.getInstance().installPackage(app, null, CLONE, 2);

        Intent intent = new Intent(app, DummyActivity2.class).putExtra("pkgName", CLONE).putExtra("uid", 2);
        // Only create() runs. The launch and the finish must both have happened inside it.
        ActivityController<DummyActivity2> controller = Robolectric.buildActivity(DummyActivity2.class, intent).create();

        assertTrue(controller.get().isFinishing());
        // The start is read from the application's shadow, not the activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The launch may name its target by component or by package alone, so either one is
        // accepted.
        assertEquals(CLONE, started.getComponent() != null ? started.getComponent().getPackageName()
                : started.getPackage());
        // dualaid_uid carries the space, and it must match the uid extra.
        assertEquals(2, started.getIntExtra("dualaid_uid", -1));
        assertTrue(PlatSdk.getInstance().isAppRunning(app, CLONE, 2));
    }
}
