package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * A clone can belong to an "ffh" package: a separate host app installed on the device that runs
 * it. Such clones are started through that package (AppProxy), not in this app.
 */
public class FfhPkgChecker {
    public static boolean isFfhPkg(Context context, String ffhPkg) {
        if (context == null || TextUtils.isEmpty(ffhPkg)) {
            return false;
        }
        try {
            // Flags 0: this only asks whether the package is installed.
            context.getPackageManager().getPackageInfo(ffhPkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
