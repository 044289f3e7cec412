package task;

import android.content.Context;

/**
 * A step, run on the main thread, that takes down a dialog shown over the screen of context.
 */
public abstract class DismissTask implements Runnable {
    /**
     * This is kept for the subclasses, which run later on the main thread.
     */
    protected final Context context;

    public DismissTask(Context context) {
        this.context = context;
    }
}
