package com.mibelor.dualaid.account;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether one of the app's screens is in front (ads are only shown then) and starts the
 * channel's ad set-up.
 */
public class AdTaskRunner {

    private static int started;
    private static boolean registered;
    private static String channel;

    /**
     * The callbacks are registered only once per process; later calls and a null application are
     * ignored.
     */
    public static void register(Application application) {
        if (registered || application == null) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            // started counts the activities between onStart and onStop, and the app is in front
            // while it is above 0. The floor at 0 keeps a stop whose start was not counted from
            // pushing it negative.
            @Override public void onActivityStarted(Activity a) { started++; }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { if (started > 0) { started--; } }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * This only stores the channel for getChannel.
     */
    public static void run(String adChannel) {
        channel = adChannel;
    }

    public static String getChannel() {
        return channel;
    }

    public static boolean isAppForeground() {
        return started > 0;
    }

    public static boolean isForeground() {
        return isAppForeground();
    }
}
