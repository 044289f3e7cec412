package com.mibelor.dualaid.shortcut;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Builds the app's notifications (service, push messages): icon by drawable name, title, text,
 * tap intent, and shows them on the app's channel.
 */
public class NotificationHelper {

    /**
     * One channel for all of the app's notifications.
     */
    static final String CHANNEL_ID = "dualaid_default";

    public static class Builder {
        private String iconName = "icon";
        private CharSequence title;
        private CharSequence text;
        private PendingIntent contentIntent;
        /**
         * Defaults: auto-cancel and timestamp on, id 1. Notifications without their own id
         * therefore replace each other.
         */
        private boolean autoCancel = true;
        /**
         * Used by the builder on every version; from Android 8 on, the channel's importance
         * governs instead.
         */
        private int priority = Notification.PRIORITY_DEFAULT;
        private boolean showWhen = true;
        private int notificationId = 1;
        /**
         * Used only when the channel is first created; an existing channel keeps the importance it
         * was created with.
         */
        private int importance = NotificationManager.IMPORTANCE_DEFAULT;
        private boolean silent;
        private int defaults;
        private int color;
        private boolean fullScreen;

        public Builder setIcon(String name) {
            this.iconName = name;
            return this;
        }

        /**
         * The same as setIcon.
         */
        public Builder setIconName(String name) {
            return setIcon(name);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * The same as setText.
         */
        public Builder setContent(CharSequence text) {
            return setText(text);
        }

        public Builder setContentIntent(PendingIntent intent) {
            this.contentIntent = intent;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setShowWhen(boolean showWhen) {
            this.showWhen = showWhen;
            return this;
        }

        public Builder setNotificationId(int id) {
            this.notificationId = id;
            return this;
        }

        public Builder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder setDefaults(int defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Notification build(Context context) {
            Notification.Builder b;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Created only when missing, named after the app's label.
                if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()), importance));
                }
                // Android 8 and later require a channel for every notification.
                b = new Notification.Builder(context, CHANNEL_ID);
            } else {
                b = new Notification.Builder(context);
            }
            // An unknown drawable name gives 0; the app's own icon is used then.
            int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            b.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(autoCancel)
                    .setPriority(priority)
                    .setShowWhen(showWhen);
            if (contentIntent != null) {
                // Full-screen drops the tap intent and fires the same intent as a high-priority
                // full-screen intent instead.
                b.setContentIntent(fullScreen ? null : contentIntent);
                if (fullScreen) {
                    b.setFullScreenIntent(contentIntent, true);
                }
            }
            // Color 0 leaves the system's color.
            if (color != 0) {
                b.setColor(color);
            }
            // Silent takes precedence over defaults: no sound, vibration or lights are set, and
            // updates alert only once.
            if (!silent && defaults != 0) {
                b.setDefaults(defaults);
            }
            if (silent) {
                b.setOnlyAlertOnce(true);
            }
            return b.build();
        }

        public void show(Context context) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Showing again with the same id replaces the notification already shown.
                nm.notify(notificationId, build(context));
            }
        }
    }
}
