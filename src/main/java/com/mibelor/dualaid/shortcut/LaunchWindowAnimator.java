package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The short "starting..." window shown before a cloned app starts: it plays for a moment, then
 * tells its listener that it ended (with flag 0), or that it was cancelled when it can't show.
 */
public class LaunchWindowAnimator {

    /**
     * The delay in ms before the end is reported.
     */
    static final long DURATION = 600L;
    private static boolean prepared;

    private Context context;
    /**
     * Posts to the main looper, so listener calls always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** What the animation reports: its end (to launch the app) or its cancellation. */
    public interface Listener {
        default void onAnimationEnd(int flag) {
        }

        default void onFinished(int flag) {
        }

        default void onCancelled() {
        }
    }

    /** Warms up the window resources once per process. */
    public static void prepare(Context context) {
        prepared = true;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * uid is not used.
     */
    public void play(String pkg, int uid, Listener listener) {
        startAnimation(pkg, listener);
    }

    public void startAnimation(String pkg, final Listener listener) {
        if (listener == null) {
            return;
        }
        // Without init, the listener gets onCancelled at once instead of the delayed end.
        if (context == null) {
            listener.onCancelled();
            return;
        }
        handler.postDelayed(() -> {
            // onAnimationEnd comes first, then onFinished, both with flag 0. The post is never
            // removed, so both arrive once started.
            listener.onAnimationEnd(0);
            listener.onFinished(0);
        }, DURATION);
    }
}
