package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the app may read the list of installed apps, and whether the hot-app list is offered.
 * Systems that guard the app list with their own permission grant it like a runtime permission;
 * elsewhere the list is readable.
 */
public class AppConfigChecker {

    /** The permission by which some systems guard the list of installed apps. */
    public static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    /** Told when the permission to read the app list was asked for. */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static boolean hasReadAppListPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Looking up the permission only tells whether this system defines it; the info itself
            // is not used.
            pm.getPermissionInfo(GET_INSTALLED_APPS, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The system has no such permission: the list is readable.
            return true;
        }
        // Where the system defines it, the grant is checked like any runtime permission.
        return ContextCompat.checkSelfPermission(context, GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context) {
        // Gives the same answer as hasReadAppListPermission.
        return hasReadAppListPermission(context);
    }

    public static boolean isReadAppListAllowed(Context context) {
        return hasReadAppListPermission(context);
    }

    /** The hot-app list is offered once the server has given one. */
    public static boolean isHotListEnabled(Context context) {
        // Reads the saved list, so this stays false until pullHotPackages has stored a list with
        // at least one non-empty name.
        return AppListProvider.getInstance().getHotList(context).length > 0;
    }
}
