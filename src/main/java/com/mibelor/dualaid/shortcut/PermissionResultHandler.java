package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The listener waiting for the result of a runtime permission request made from the launcher,
 * and the handling of refused permissions.
 */
public final class PermissionResultHandler {
    private static final String TAG = "PermissionResultHandler";

    public static Listener listener;

    private PermissionResultHandler() {
    }

    public interface Listener {
        void onGranted();

        void onDenied();
    }

    /**
     * Keeps, per permission, how many times it was refused.
     */
    public static void handlePermissionResult(Context context, String[] permissions, int[] grantResults, int requestCode) {
        if (permissions == null || grantResults == null) {
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("permission_file", Context.MODE_PRIVATE);
        // When the arrays differ in length, only the shorter length is walked.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String key = "denied_" + permissions[i];
                // Counts are kept per permission name in "permission_file": a second refusal of
                // the camera stores 2 under "denied_android.permission.CAMERA". Granted
                // permissions leave their counts as they are.
                prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
                Log.d(TAG, "denied: " + permissions[i] + ", requestCode = " + requestCode);
            }
        }
    }
}
