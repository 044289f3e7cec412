package com.mibelor.dualaid.interstitial;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.spush.NotificationChannels;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.WebViewActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.CommonData;

/**
 * The app's notification switches: whether notifications are (partly) off, the system pages that
 * turn them on, the guide page on how to do it, and the tip sent when some are off.
 */
public class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    /** The system's notification settings of this app. */
    public static void openSettings(Context context) {
        openSystemNotificationSetting(context);
    }

    /** The system's notification settings of this app. */
    public static void openSystemNotificationSetting(Context context) {
        openAppNotificationSettings(context, context.getPackageName());
    }

    /**
     * The system's notification settings of the package; where that page is missing (before
     * Android O, or on systems without it) its app details page.
     */
    public static void openAppNotificationSettings(Context context, String pkg) {
        Intent intent;
        // From Android O the app's own notification page exists, and it takes the package as an
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            intent = detailsIntent(pkg);
        }
        // NEW_TASK lets a non-activity context start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Where the notification page can't be opened, the app details page is tried instead.
            LogUtil.d(TAG, "openAppNotificationSettings: " + e);
            Intent details = detailsIntent(pkg);
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    private static Intent detailsIntent(String pkg) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
    }

    /** The guide page on turning the app's messages on. */
    public static void showSettingCourse(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The guide opens in the app's own web view.
        intent.putExtra(WebViewActivity.EXTRA_URL, CommonData.NEWS_PUSH_SETTING_URL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The tip's details: the guide page on turning messages on. */
    public static void showTipDetail(Context context) {
        showSettingCourse(context);
    }

    /** The tip is due when the app's notifications are off, or one of its channels is. */
    public static boolean needShowTip(Context context) {
        // Notifications turned off for the whole app always call for the tip.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, any channel set to IMPORTANCE_NONE also counts, whichever channel it is.
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            for (NotificationChannel channel : manager.getNotificationChannels()) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the tip (a message of the given message-centre type, under that id) in the default
     * channel; a tap opens the app's notification settings. The system drops it while the app's
     * notifications are off.
     */
    public static void sendTipNotification(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // From O on, a notification for a channel that doesn't exist is not shown, so the
            // default channel is made here when missing.
            if (manager.getNotificationChannel(NotificationChannels.DEFAULT_CHANNEL) == null) {
                manager.createNotificationChannel(new NotificationChannel(NotificationChannels.DEFAULT_CHANNEL,
                        context.getString(R.string.message_setting), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // Before O the tap opens the app details page. From O on it opens the notification page
        // instead.
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The type is the request code, so each type keeps its own pending intent. FLAG_IMMUTABLE
        // is needed from Android 12 on.
        PendingIntent pending = PendingIntent.getActivity(context, type, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The small icon is the app's own launcher icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.DEFAULT_CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_tip_text))
                .setContentIntent(pending)
                .setAutoCancel(true);
        try {
            // The type is also the id, so a new tip of the same type replaces the old one.
            NotificationManagerCompat.from(context).notify(type, builder.build());
        } catch (SecurityException e) {
            // A refused post is only logged, and the tip is dropped.
            LogUtil.d(TAG, "sendTipNotification: " + e);
        }
    }
}
