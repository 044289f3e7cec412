package com.android.pkglist;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Before the ads load, fills PkgListManager's cache of installed packages (the list, the map by
 * name and the names), which the ad code asks instead of the package manager. Runs once per
 * process, off the calling thread.
 */
public class AdInitializer {

    private static volatile boolean started;

    private AdInitializer() {
    }

    public static void init(Context context) {
        // started is set before the thread runs, so a later call returns at once even while the
        // first load is still going.
        if (started || context == null) {
            return;
        }
        started = true;
        // The thread keeps the application context where there is one, not an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            List<PackageInfo> packages = app.getPackageManager().getInstalledPackages(0);
            Map<String, PackageInfo> byName = new HashMap<>();
            List<String> names = new ArrayList<>();
            for (PackageInfo info : packages) {
                // For a repeated name the map keeps the last entry, while names lists it each
                // time.
                byName.put(info.packageName, info);
                names.add(info.packageName);
            }
            PkgListManager.updatePackageInfoMap(app, packages, byName, names);
        }, "AdInitializer").start();
    }
}
