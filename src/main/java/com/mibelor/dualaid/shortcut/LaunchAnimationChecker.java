package com.mibelor.dualaid.shortcut;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether a cloned app's launch goes through the launch window animation: only its first launch
 * in this run does; later launches start it directly.
 */
public class LaunchAnimationChecker {

    private static final LaunchAnimationChecker INSTANCE = new LaunchAnimationChecker();
    /**
     * Guarded by the synchronized methods; forgotten when the process ends.
     */
    private final Set<String> launched = new HashSet<>();

    public static LaunchAnimationChecker getInstance() {
        return INSTANCE;
    }

    private static String key(AppInfo app) {
        // One entry per package and user: the same package in users 0 and 1 gives "pkg_0" and
        // "pkg_1".
        return app.getAppPackageName() + "_" + app.getUid();
    }

    /** True when the app was launched before in this run, so it starts without the window. */
    public synchronized boolean check(Context context, AppInfo app) {
        // Only reads; handleAnimation is what records a launch.
        return app != null && launched.contains(key(app));
    }

    /**
     * True when no launch window is needed (launched before); otherwise records the launch and
     * answers false so that the caller shows the window.
     */
    public synchronized boolean handleAnimation(Context context, AppInfo app) {
        if (app == null) {
            return true;
        }
        // Set.add returns false when the key was already there, which becomes true here.
        return !launched.add(key(app));
    }

    /** True when the app can be started with its direct launch animation. */
    public synchronized boolean canPlayAnimation(Context context, AppInfo app) {
        return app != null && app.getPath() != null;
    }

    /** Adverts open their own page; a cloned app is never launched from an ad. */
    public boolean isFromAd(Context context, AppInfo app) {
        return false;
    }

    /**
     * A removed and re-added clone gets the launch window again.
     */
    public synchronized void onAppRemoved(Context context, AppInfo app) {
        if (app != null) {
            launched.remove(key(app));
        }
    }
}
