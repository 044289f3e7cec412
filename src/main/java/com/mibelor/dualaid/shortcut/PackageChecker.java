package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Is a package installed on the device (and enabled)?
 */
public class PackageChecker {

    /**
     * flags go to getPackageInfo unchanged; a null or empty pkg gives false without asking the
     * package manager.
     */
    public static boolean isInstalled(Context context, String pkg, int flags) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPkgAlive(Context context, String pkg) {
        // A package that is installed but disabled does not count as alive.
        if (!isInstalled(context, pkg, 0)) {
            return false;
        }
        try {
            // A package removed between the two lookups also gives false.
            return context.getPackageManager().getApplicationInfo(pkg, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app of a clone can still be launched: its package is on the device. */
    public static boolean isPkgValid(Context context, String pkg, int uid) {
        return isInstalled(context, pkg, 0);
    }
}
