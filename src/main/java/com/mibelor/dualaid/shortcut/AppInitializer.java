package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one-time set-up of the main process that the launcher must wait for: MainProcess runs it
 * with init; a launcher that finds it not done yet runs it and then goes on.
 */
public final class AppInitializer {
    private static volatile boolean initialized;

    private AppInitializer() {
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // apply writes asynchronously, so initialized is set without waiting for the disk write.
        context.getApplicationContext().getSharedPreferences("hello", Context.MODE_PRIVATE)
                .edit().putLong("init_time", System.currentTimeMillis()).apply();
        initialized = true;
    }

    /**
     * Returns false when the set-up is done (the caller goes on at once); otherwise runs it and
     * returns true, and next runs on the main thread afterwards.
     */
    public static boolean runIfNeeded(Context context, Runnable next) {
        if (initialized) {
            return false;
        }
        // Posted, not run here. A second call before the post runs queues again: init does the
        // set-up once, but every next still runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            init(context);
            next.run();
        });
        return true;
    }
}
