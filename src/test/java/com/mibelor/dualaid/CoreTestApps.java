package com.mibelor.dualaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

/** Puts an app with a launcher activity onto the test device. */
final class CoreTestApps {
    static final String CHAT = "com.example.chat";
    static final String CHAT_MAIN = "com.example.chat.Main";

    static void installChat(Application app) {
        install(app, CHAT, "Chat");
    }

    /** Puts the app pkg (named label, with the launcher activity pkg.Main) onto the test device. */
    static void install(Application app, String pkg, String label) {
        // Robolectric's package manager starts empty. The shadow lets the test register packages
        // that PlatSdk and the grid can then find by name.
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(info);
        // The launcher activity is always pkg + ".Main", which is what CHAT_MAIN spells out for
        // CHAT.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        // Without this MAIN/LAUNCHER filter, a launcher-intent query for pkg finds no activity to
        // start.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }

    /** Clones pkg into space uid and lists it, as the add screen's pick does (MainFragment.addApp). */
    static void addClone(Application app, String pkg, int uid) {
        PlatSdk.getInstance().installPackage(app, null, pkg, uid);
        // VersionManager is a singleton, so its context is set before the list is written.
        VersionManager.getInstance().setContext(app);
        VersionManager.getInstance().addLocalPkg2(pkg, uid);
    }

    /**
     * Moves the list of space uid to the 64-bit list, where this 64-bit process keeps its clones
     * (a clone of the 32-bit list asks to be installed again before it starts).
     */
    static void moveListTo64Bit(int uid) {
        VersionManager vm = VersionManager.getInstance();
        java.io.File arm64List = new java.io.File(vm.getAppListFilePath(uid, true));
        // The 64-bit list's folder may not exist yet, and renameTo fails when the target's parent
        // is missing.
        arm64List.getParentFile().mkdirs();
        // renameTo answers false rather than throwing, e.g. when no list was written for uid. The
        // exception makes the test fail here instead of at launch.
        if (!new java.io.File(vm.getAppListFilePath(uid, false)).renameTo(arm64List)) {
            throw new IllegalStateException("no list of space " + uid);
        }
    }

    private CoreTestApps() {
    }
}
