package com.android.spush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mibelor.dualaid.shortcut.NotificationHelper;

/**
 * Shows a pushed message (VIP reminder, update, official push) as a notification whose tap starts
 * the given activity intent. A later message with the same id replaces the earlier one. The
 * channel names the kind of message; all kinds are shown on the app's notification channel.
 */
public class NotificationSender {

    public static void send(Context context, String channel, String title, String content, Intent intent,
                            int notifyId, boolean silent) {
        // autoCancel defaults to true, so a tap removes the notification.
        send(context, channel, title, content, intent, notifyId, silent, true);
    }

    public static void send(Context context, String channel, String title, String content, Intent intent,
                            int notifyId, boolean silent, boolean autoCancel) {
        // UPDATE_CURRENT gives a repeated notifyId the latest intent's extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23. Android 12 and later require mutability to be stated.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // notifyId as request code keeps the pending intents of different notifications apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, flags);
        new NotificationHelper.Builder()
                .setTitle(title)
                .setText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setSilent(silent)
                .setNotificationId(notifyId)
                .show(context);
    }
}
