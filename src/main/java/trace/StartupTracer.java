package trace;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long the main process takes to start: start() and finish() bracket CP.onCreate and
 * the time between them is logged.
 */
public final class StartupTracer {
    private static final String TAG = "StartupTracer";
    private static final StartupTracer INSTANCE = new StartupTracer();

    private long startTime;

    private StartupTracer() {
    }

    public static StartupTracer getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        // elapsedRealtime is not changed by clock settings and keeps counting in deep sleep.
        startTime = SystemClock.elapsedRealtime();
    }

    public void finish() {
        // This measures from the last start(); without one, it gives the time since boot.
        Log.i(TAG, "startup took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
