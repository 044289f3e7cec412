package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells a splash page when the user leaves it through the home key or the recent apps (the
 * system's close-system-dialogs broadcast with reason "homekey", "recentapps" or "fs_gesture").
 */
public class SplashLifecycleHelper {

    private static final Map<Activity, BroadcastReceiver> RECEIVERS = new WeakHashMap<>();

    public static void register(Activity activity, Runnable onHomeOrRecent) {
        unregister(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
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
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
        }
    }
}
