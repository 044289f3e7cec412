package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;

/**
 * A dialog bound to a screen: when that screen is destroyed, LifeCycleUtil closes the dialog
 * (dismiss) and drops the task (cancel).
 */
public abstract class ActivityTask {

    final Context context;
    final Activity activity;
    private boolean cancelled;

    protected ActivityTask(Context context) {
        this.context = context;
        // activity is null when the task was built with a non-activity context.
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    /** Closes the dialog of the task. */
    public abstract void closeDialog();

    /**
     * Once cancel has run, dismiss never closes the dialog again.
     */
    public void dismiss() {
        if (!cancelled) {
            closeDialog();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
