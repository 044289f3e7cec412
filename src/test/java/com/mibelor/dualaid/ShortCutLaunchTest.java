package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtenor.kxqp.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * A home-screen shortcut of a clone (extras gamelib, user, gameid) opens ShortCutActivity, which
 * starts that clone through the engine (the PlatSdk stand-in starts the app's own launch intent,
 * marked with its space as "dualaid_uid").
 * Moves to src/test/java once the start cycle compiles. Not yet seen passing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutLaunchTest {
    private static final String CLONE = "com.example.clone";

    @Test
    public void shortcutStartsTheClone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PermissionUtil.setUserAgree(app, true);
        installApp(app);
        PlatSdk.getInstance().installPackage(app, null, CLONE, 1);
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(CLONE, 1);

        Intent shortcut = new Intent(app, ShortCutActivity.class)
                .putExtra("gamelib", CLONE)
                .putExtra("user", 1)
                .putExtra("gameid", CLONE);
        ActivityController<ShortCutActivity> controller =
                Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup();

        Intent started = null;
        for (int i = 0; i < 40 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null && started == null) {
                if (next.getComponent() != null && CLONE.equals(next.getComponent().getPackageName())) {
                    started = next;
                }
            }
            while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null && started == null) {
                if (next.getComponent() != null && CLONE.equals(next.getComponent().getPackageName())) {
                    started = next;
                } else if (next.getComponent() != null
                        && ShortCutActivity.class.getName().equals(next.getComponent().getClassName())) {
                    // On a cold process the shortcut reopens itself once the app's set-up has run.
                    controller = Robolectric.buildActivity(ShortCutActivity.class, next).setup();
                }
            }
        }
        assertNotNull(started);
        assertEquals(1, started.getIntExtra("dualaid_uid", -1));
    }

    private static void installApp(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = CLONE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CLONE;
        info.applicationInfo.sourceDir = "/data/app/" + CLONE + "/base.apk";
        pm.installPackage(info);
        ComponentName main = new ComponentName(CLONE, CLONE + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
