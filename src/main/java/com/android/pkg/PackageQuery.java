package com.android.pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Asks the system's package manager about an installed package; a package that is not installed
 * gives null.
 */
public class PackageQuery {

    private PackageQuery() {
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return getPackageInfo(context, packageName, false);
    }

    /** withSignatures: also read the package's signatures. */
    public static PackageInfo getPackageInfo(Context context, String packageName, boolean withSignatures) {
        // A null context or a null or empty name gives null without asking the package manager.
        if (context == null || packageName == null || packageName.isEmpty()) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName,
                    withSignatures ? PackageManager.GET_SIGNATURES : 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Same result as getPackageInfo with the same arguments.
     */
    public static PackageInfo queryPackageInfo(Context context, String packageName, boolean withSignatures) {
        return getPackageInfo(context, packageName, withSignatures);
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, false);
        return info == null ? null : info.applicationInfo;
    }
}
