package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import com.mibelor.dualaid.R;

import java.util.Collections;

/**
 * The app's page shortcut on the launcher (long press on the app icon): created once on the first
 * run, and published again at every process start once created (a launcher drops dynamic
 * shortcuts when the app is updated).
 */
public class ShortcutHelper {

    private static final String TAG = "ShortcutHelper";
    static final String SHORTCUT_ID = "main_page";
    private static final String PREFS = "shortcut_helper";
    private static final String KEY_CREATED = "page_shortcut_created";

    public static void init(Context context) {
        // Republishes only after createShortcut once succeeded; a fresh install shows no shortcut
        // until then.
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CREATED, false)) {
            publish(context);
        }
    }

    public static void createShortcut(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (publish(context)) {
            // The flag is set only on success, so a failed first try waits for the next
            // createShortcut, not init.
            sp.edit().putBoolean(KEY_CREATED, true).apply();
        }
    }

    /** Publishes the shortcut that opens the launcher screen; false where the launcher has none. */
    static boolean publish(Context context) {
        // ShortcutManager exists from API 25 on.
        if (Build.VERSION.SDK_INT < 25) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Named by string, so renaming that activity breaks the shortcut without a compile error.
        intent.setClassName(context, "com.mibelor.dualaid.shortcut.HelloActivity");
        // CLEAR_TOP removes screens above an existing HelloActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String label = context.getString(R.string.app_name);
        ShortcutInfo info = new ShortcutInfo.Builder(context, SHORTCUT_ID)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(Icon.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(intent)
                .build();
        try {
            // Replaces all of the app's dynamic shortcuts with this one; false when rate-limited,
            // and a throw also reads as false.
            return manager.setDynamicShortcuts(Collections.singletonList(info));
        } catch (Exception e) {
            Log.w(TAG, "publish", e);
            return false;
        }
    }
}
