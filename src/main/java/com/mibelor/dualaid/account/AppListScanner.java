package com.mibelor.dualaid.account;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the apps installed on the device for the "add app" list, and the small flags that go
 * with the scan (first source, permission flags).
 */
public class AppListScanner {

    /** The ABIs this device runs, most preferred first. */
    public static final String[] ABI_LIST = Build.SUPPORTED_ABIS;

    /** Packages that are never listed: the app itself and its helper packages. */
    public static final String[] scannerPackages = {
            "com.mibelor.dualaid", "com.mibelor.dualaid.arm64", "com.mibelor.dualaid.helper"
    };

    /**
     * One preferences file holds the first source and the "enabled" switch that checkEnabled
     * reads.
     */
    private static final String PREFS = "app_list_scanner";
    private static final String KEY_FIRST_SOURCE = "first_source";

    /**
     * Reaches the process's Application through ActivityThread.currentApplication, so callers need
     * no Context; any reflective failure yields null.
     */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Whether the scan may run (it always may, unless the settings switch it off). */
    public static boolean checkEnabled(Context context, Boolean force, Object unused) {
        // A null context gives false; a TRUE force skips the setting, while a null or FALSE force
        // reads it. The third argument is not read.
        return context != null && (Boolean.TRUE.equals(force)
                || context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", true));
    }

    public static boolean hasReadStoragePermission(Context context) {
        // checkCallingOrSelfPermission checks the caller's grant while serving an IPC call,
        // otherwise this app's own.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The fingerprint of the first list source still to be read, or "". */
    public static String getFirstSource(Context context) {
        // "" also when nothing was ever stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_FIRST_SOURCE, "");
    }

    public static void clearFirstSource(Context context) {
        // apply writes to disk later, but a getFirstSource right after already sees the key gone.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_FIRST_SOURCE).apply();
    }

    /** The app's package name with the suffix, e.g. "com.mibelor.dualaid_applist". */
    public static String getNameWithSuffix(Context context, String suffix) {
        // Plain concatenation with no separator added; a null suffix gives the package name
        // followed by "null".
        return context.getPackageName() + suffix;
    }

    public static boolean readFlag(Context context, String prefsName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing file or key reads as false.
        return prefs.getBoolean(key, false);
    }

    public static List<PackageInfo> getInstalledPackages() {
        Application app = application();
        if (app == null) {
            // Without an Application the list is empty rather than null, so callers can iterate it
            // directly.
            return new ArrayList<>();
        }
        // Flags 0: only the basic package fields are filled, no activities or permissions.
        return app.getPackageManager().getInstalledPackages(0);
    }

    public static PackageInfo getPackageInfo(String packageName) {
        Application app = application();
        // Null for a null name, no Application, or a package that is not installed.
        if (app == null || packageName == null) {
            return null;
        }
        try {
            return app.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo findInstalledPackage(String packageName) {
        // The same lookup as getPackageInfo, with the same null cases.
        return getPackageInfo(packageName);
    }

    /** System apps (unless updated by the user, when allowUpdated) and the app's own packages are left out. */
    public static boolean isExcludedApp(ApplicationInfo info, boolean allowUpdated) {
        if (info == null) {
            // Null info counts as excluded, so callers can drop it without a check.
            return true;
        }
        for (String p : scannerPackages) {
            if (p.equals(info.packageName)) {
                return true;
            }
        }
        boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean updated = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        // Example: a system app with FLAG_UPDATED_SYSTEM_APP is listed only when allowUpdated is
        // true; a non-system app is always listed.
        return system && !(allowUpdated && updated);
    }
}
