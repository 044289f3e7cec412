package com.mibelor.dualaid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Questions about the apps installed on the device.
 */
public class PackageHelper {

    public static boolean isInstalled(Context context, String packageName) {
        // A null or empty name counts as not installed, without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0: only whether the package exists is asked for. On Android 11 and later, a
            // package hidden from this app by package visibility also reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The device's package info of the app, with its signatures when withSignatures is set, or
     * null when it is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName,
        boolean withSignatures) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName,
                withSignatures ? PackageManager.GET_SIGNATURES : 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
