package com.mibelor.dualaid.shortcut;

import android.app.Activity;

/** Holds the screen that asks the app's server about the user (ShortCutActivity). */
public class ServerHelper {
    /**
     * Held strongly; a helper kept longer than the activity keeps the activity in memory.
     */
    private final Activity activity;

    public ServerHelper(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
