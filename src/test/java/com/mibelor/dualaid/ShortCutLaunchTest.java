package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.galtenor.kxqp.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;

/**
 * A home-screen shortcut of a clone (as GameUtil puts it, with extras gamelib, user, gameid; here as
 * the splash page hands it back) opens ShortCutActivity, which starts that clone through the engine (the PlatSdk stand-in
 * starts the app's own launch intent, marked with its space as "dualaid_uid").
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutLaunchTest {
    /**
     * Installed in the package manager with a launcher activity and cloned into space 1.
     */
    private static final String CLONE = "com.example.clone";

    @Test
    public void shortcutStartsTheClone() throws Exception {
        // The launch window's arrow animation repeats without end; frames then only run as the
        // test's clock moves on, or an idle looper would never become idle.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Consent and both permissions are granted first, so the launch path runs without stopping
        // to ask.
        PermissionUtil.setUserAgree(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        installApp(app);
        PlatSdk.getInstance().installPackage(app, null, CLONE, 1);
        VersionManager.getInstance().setContext(app);
        VersionManager vm = VersionManager.getInstance();
        vm.addLocalPkg2(CLONE, 1);
        // The clone's home-screen shortcut, as the long-press menu's "add to desktop" puts it.
        GameUtil.getInstance().saveAppInfo(app, vm.parseAppInfo(CLONE, CLONE, 1, false));
        // saveAppInfo just pinned the only shortcut; its intent carries the clone's extras.
        Intent pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // A clone of the 64-bit list, as this process is 64-bit (a 32-bit one asks to be installed again).
        File arm64List = new File(vm.getAppListFilePath(1, true));
        arm64List.getParentFile().mkdirs();
        // renameTo returns false when the list written by addLocalPkg2 is not at the 32-bit path,
        // which fails the test here.
        assertTrue(new File(vm.getAppListFilePath(1, false)).renameTo(arm64List));

        Intent shortcut = new Intent(pinned)
                // as the splash page hands the shortcut back once its ad is done
                .putExtra("from", "SplashActivity");
        ActivityController<ShortCutActivity> controller =
                Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup();

        Intent started = null;
        // Up to 40 rounds, each moving the looper on 500 ms (20 s in all) and sleeping 50 ms of
        // real time for background threads.
        for (int i = 0; i < 40 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            Intent next;
            // Drains every start of the round, skipping those that are neither the clone nor the
            // shortcut page.
            while ((next = shadowOf(app).getNextStartedActivity()) != null && started == null) {
                ComponentName target = next.getComponent();
                if (target != null && CLONE.equals(target.getPackageName())) {
                    started = next;
                } else if (target != null && ShortCutActivity.class.getName().equals(target.getClassName())) {
                    // On a cold process the shortcut reopens itself once the app's set-up has run.
                    controller = Robolectric.buildActivity(ShortCutActivity.class, next).setup();
                }
            }
        }
        assertNotNull(started);
        assertEquals(1, started.getIntExtra("dualaid_uid", -1));
    }

    /**
     * A MAIN/LAUNCHER activity gives the clone a launch intent to be started with.
     */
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
