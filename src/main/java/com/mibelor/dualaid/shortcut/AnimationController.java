package com.mibelor.dualaid.shortcut;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the grid's add and launch animations: whether the add animation runs, which kinds are
 * stopped, and the last launch time of each app (package key and user).
 */
public class AnimationController {

    private static boolean running;
    /**
     * Indexed by kind. Only 1 (add) and 2 (launch) are used; kinds outside 0..2 are ignored by
     * stop and isStopped.
     */
    private static final boolean[] stopped = new boolean[3];
    private static final Map<String, Long> launches = new HashMap<>();

    public static void reset() {
        running = false;
        for (int i = 0; i < stopped.length; i++) {
            stopped[i] = false;
        }
    }

    public static void setRunning(boolean value) {
        running = value;
    }

    public static boolean isRunning() {
        return running;
    }

    /** Stops one kind of animation: 1 the add animation, 2 the launch animation. */
    public static void stop(Context context, int kind) {
        if (kind >= 0 && kind < stopped.length) {
            stopped[kind] = true;
        }
        // Stopping the add animation also clears its running flag.
        if (kind == 1) {
            running = false;
        }
    }

    public static void stopAll(Context context) {
        for (int i = 0; i < stopped.length; i++) {
            stopped[i] = true;
        }
        running = false;
    }

    public static boolean isStopped(int kind) {
        return kind >= 0 && kind < stopped.length && stopped[kind];
    }

    public static synchronized void recordLaunch(String packageKey, int uid) {
        // The key joins package key and user with "_", e.g. "pkg" and 10 give "pkg_10". The value
        // is wall-clock milliseconds.
        launches.put(packageKey + "_" + uid, System.currentTimeMillis());
    }

    public static synchronized long getLastLaunch(String packageKey, int uid) {
        Long t = launches.get(packageKey + "_" + uid);
        // 0 means no launch was recorded.
        return t == null ? 0L : t;
    }
}
