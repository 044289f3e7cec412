package com.android.h;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package look-ups on the device's package manager that answer null for a package that is not
 * installed. The boolean overloads take the look-up straight to the system's package manager;
 * the callers use them as the retry when the plain look-up found nothing.
 */
public class a {

    /** The package's info with its signatures, or null. */
    public static PackageInfo a(Context context, String packageName) {
        return a(context, packageName, false);
    }

    /**
     * When system is true, the look-up goes through the application context's package manager
     * instead of this context's own. A missing package throws NameNotFoundException, which the
     * catch turns into null like every other failure.
     */
    public static PackageInfo a(Context context, String packageName, boolean system) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            PackageManager pm = system ? context.getApplicationContext().getPackageManager() : context.getPackageManager();
            return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            return null;
        }
    }

    /** The package's application info, or null. */
    public static ApplicationInfo b(Context context, String packageName) {
        return b(context, packageName, false);
    }

    public static ApplicationInfo b(Context context, String packageName, boolean system) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            PackageManager pm = system ? context.getApplicationContext().getPackageManager() : context.getPackageManager();
            // Flags are 0: plain application info without extra data.
            return pm.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
