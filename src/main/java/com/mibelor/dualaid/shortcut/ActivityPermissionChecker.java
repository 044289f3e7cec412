package com.mibelor.dualaid.shortcut;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the storage permission before a clone starts: true when it had to ask (the tap goes no
 * further), false when the permission is there.
 */
public class ActivityPermissionChecker {
    public static final int REQUEST_CODE = 1001;

    public static boolean handlePermission(Activity activity) {
        // Below API 23 the permission is granted at install, so there is nothing to ask. A null
        // activity also lets the tap go on.
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The user's answer arrives in the activity's onRequestPermissionsResult with
        // REQUEST_CODE. The tap that triggered the request is not retried here.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        return true;
    }
}
