package com.android.app.cloud.zmcaplayer.client;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

/** Running work on a handler's thread and waiting for it. */
public final class HandlerUtils {

    private HandlerUtils() {
    }

    /**
     * Runs the task on the handler's thread and returns once it has run: at once when already on
     * that thread, otherwise after posting it (false when the handler's looper has quit).
     */
    public static boolean runOnHandler(Handler handler, Runnable task) {
        // On the handler's own thread the task runs inline; posting and blocking here would wait
        // for itself forever.
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
            return true;
        }
        final ConditionVariable done = new ConditionVariable();
        boolean posted = handler.post(() -> {
            try {
                task.run();
            } finally {
                // The finally block opens the gate even if the task throws, so the caller never
                // stays blocked.
                done.open();
            }
        });
        if (posted) {
            // This waits with no timeout, as long as the task takes.
            done.block();
        }
        return posted;
    }
}
