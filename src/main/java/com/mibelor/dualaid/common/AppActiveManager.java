package com.mibelor.dualaid.common;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.galtenor.kxqp.PackageAuthority;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.PackageUtil;

/**
 * Switches the automatic activation of the cloned apps on and off. The switch of each app lives in
 * the plugin provider's switch table, whose changes the cloned apps' plugin observes.
 */
public class AppActiveManager {
    private static final String TAG = "AppActiveManager";

    private static Uri switchUri(Context context) {
        // The authority is built from this app's package name, so the switches go to this
        // install's provider.
        return Uri.parse("content://" + PackageAuthority.getAuthority(context.getPackageName()) + "/plugin/switch");
    }

    /** Switches activation on for every app that it keeps awake. */
    public static void startActive(Context context) {
        setStatus(context, 1);
    }

    /**
     * Switches activation off; clear removes the apps' switches altogether instead of setting them
     * off.
     */
    public static void stopActive(Context context, boolean clear) {
        if (clear) {
            // Deletes every row of the switch table, not only those of the active packages.
            int removed = context.getContentResolver().delete(switchUri(context), null, null);
            LogUtil.log(TAG, "stopActive: removed " + removed);
        } else {
            setStatus(context, 0);
        }
    }

    private static void setStatus(Context context, int status) {
        Uri uri = switchUri(context);
        // Only apps on the active list are touched; an app no longer on it keeps its last status.
        for (String pkg : PackageUtil.getActivePackageList(context)) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            // No row updated means the app has no switch yet; it is then inserted with its pkg, so
            // each app keeps one row.
            if (context.getContentResolver().update(uri, values, "pkg=?", new String[]{pkg}) == 0) {
                values.put("pkg", pkg);
                context.getContentResolver().insert(uri, values);
            }
        }
        LogUtil.log(TAG, "setStatus: " + status);
    }
}
