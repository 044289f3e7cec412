package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.mibelor.dualaid.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells a splash page when the user leaves it through the home key or the recent apps (the
 * system's close-system-dialogs broadcast with reason "homekey", "recentapps" or "fs_gesture").
 */
public class SplashLifecycleHelper {

    /**
     * Weak keys let the entry of a destroyed activity drop out. Only unregister takes the receiver
     * off the system.
     */
    private static final Map<Activity, BroadcastReceiver> RECEIVERS = new WeakHashMap<>();

    public static void register(Activity activity, Runnable onHomeOrRecent) {
        // Drops any earlier receiver of this activity, so a second register never makes the
        // callback run twice.
        unregister(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other reason, or no reason, leaves the callback unrun.
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey") || TextUtils.equals(reason, "recentapps")
                        || TextUtils.equals(reason, "fs_gesture")) {
                    onHomeOrRecent.run();
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        RECEIVERS.put(activity, receiver);
    }

    public static void unregister(Activity activity) {
        BroadcastReceiver receiver = RECEIVERS.remove(activity);
        if (receiver != null) {
            // The system throws for a receiver that is not registered. Catching it lets unregister
            // be called more than once.
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
        }
    }

    /**
     * Shows a step of the guide to the launcher's shortcut permission after a shortcut was added:
     * step 1 says that the permission may be needed and opens the app's system settings.
     */
    public static void showStep(Context context, int step) {
        // Only step 1 shows a dialog. Every other step returns without doing anything.
        if (step != 1) {
            return;
        }
        DialogHelper.showDialog(context, context.getString(R.string.grid_shortcut_permission_hint), true,
                context.getString(R.string.dialog_cancel), context.getString(R.string.go_setting),
                dialog -> openAppSettings(context, dialog));
    }

    private static void openAppSettings(Context context, android.app.Dialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.parse("package:" + context.getPackageName()));
        // Needed because the context given may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A device without this settings screen throws. Nothing opens then, and no error
            // reaches the caller.
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
            // no settings screen
        }
    }
}
