package com.mibelor.permissions.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

/**
 * Permission checks. "android.permission.NOTIFICATION_SERVICE" stands for the app's notifications
 * being switched on.
 */
public class PermissionUtils {

    public static final String NOTIFICATION = "android.permission.NOTIFICATION_SERVICE";

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // Notifications are not a runtime permission, so this name is answered by the notification
        // switch.
        if (NOTIFICATION.equals(permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        // Context.checkSelfPermission exists only from API 23 on.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
