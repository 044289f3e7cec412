package com.mibelor.dualaid.shortcut;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.util.AppDetailsIntents;

/**
 * Gets the app the grants that its settings hold: asks the system for the permissions (the
 * storage permission when none are given), whose answer comes back to the activity's
 * onRequestPermissionsResult with requestCode; without an activity it opens the app's details page.
 */
public class SettingsHelper {

    public static void openAppSettings(Context context, int requestCode, String[] permissions) {
        if (context instanceof Activity) {
            // Null asks for storage; an empty array is passed on as it is.
            String[] asked = permissions != null ? permissions
                    : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions((Activity) context, asked, requestCode);
            return;
        }
        // Without an activity there is no result callback, so the details page opens; NEW_TASK is
        // needed to start it from a non-activity context.
        Intent intent = AppDetailsIntents.forPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
