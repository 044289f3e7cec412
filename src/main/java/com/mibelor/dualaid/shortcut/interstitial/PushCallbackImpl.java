package com.mibelor.dualaid.shortcut.interstitial;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.mibelor.dualaid.shortcut.NotificationHelper;
import com.mibelor.dualaid.shortcut.PushClient;

import org.json.JSONObject;

/**
 * Shows each pulled push message as a notification. Tapping it sends the service the
 * notification-statistics action with the message type and id, which the service reports.
 */
public class PushCallbackImpl {

    public PushClient.Callback create(Context context, Handler handler) {
        final Context appContext = context.getApplicationContext();
        return message -> handler.post(() -> show(appContext, message));
    }

    private void show(Context context, JSONObject message) {
        int id = message.optInt("id");
        Intent intent = new Intent("com.galtenor.kxqp.action.notification.statistics");
        intent.setComponent(new ComponentName(context.getPackageName(),
            "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("notification", message.optString("type", "push"));
        intent.putExtra("index", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, flags);
        new NotificationHelper.Builder()
            .setTitle(message.optString("title"))
            .setText(message.optString("content"))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setNotificationId(id)
            .show(context);
    }
}
