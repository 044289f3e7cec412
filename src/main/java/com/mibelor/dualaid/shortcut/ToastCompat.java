package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * A toast by string id.
 */
public class ToastCompat {

    public static void show(Context context, int msgId) {
        // Same rules as ToastHelper: nothing is shown for a null context, and it works from any
        // thread.
        ToastHelper.show(context, msgId);
    }
}
