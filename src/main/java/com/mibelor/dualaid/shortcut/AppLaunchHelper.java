package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Records the launches of cloned apps (from the grid, the home-screen shortcut and the drag grid):
 * the apps started in this process, the last launch time and a launch count per app and user.
 */
public class AppLaunchHelper {

    private static final String PREFS = "app_launch_record";
    /**
     * In memory only, so it empties with the process, unlike the stored time and count. The set is
     * synchronized so adds from several threads are safe together.
     */
    static final Set<String> launchedKeys = Collections.synchronizedSet(new HashSet<>());

    /**
     * For example, package a.b with uid 10 gives "a.b_10".
     */
    static String key(AppInfo app) {
        return app.getAppPackageName() + "_" + app.getUid();
    }

    /** A launch of app; fromShortcut tells the home-screen shortcut from the grid. */
    public static void recordLaunch(Context context, AppInfo app, boolean fromShortcut) {
        // A null app or package records nothing. context must not be null.
        if (app == null || app.getAppPackageName() == null) {
            return;
        }
        String key = key(app);
        launchedKeys.add(key);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each launch overwrites the time and the shortcut flag and adds one to the count, so a
        // third launch stores 3.
        sp.edit().putLong(key + "_time", System.currentTimeMillis())
                .putInt(key + "_count", sp.getInt(key + "_count", 0) + 1)
                .putBoolean(key + "_shortcut", fromShortcut)
                .apply();
    }

    public static void onAppClick(Context context, AppInfo app, boolean fromShortcut) {
        recordLaunch(context, app, fromShortcut);
    }

    public static void prepareLaunch(Context context, AppInfo app, boolean fromShortcut) {
        recordLaunch(context, app, fromShortcut);
    }

    public static int getLaunchCount(Context context, AppInfo app) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key(app) + "_count", 0);
    }
}
