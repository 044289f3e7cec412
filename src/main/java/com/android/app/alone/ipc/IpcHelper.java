package com.android.app.alone.ipc;

import android.content.Context;
import android.content.Intent;

/** Hands an action to an activity of the main app (from a clone's process too). */
public class IpcHelper {
    /** Starts activityClass with the action package + actionSuffix. */
    public static void sendToActivity(Context context, String activityClass, String actionSuffix) {
        // The action starts with the app's package name, so the action string differs from one
        // package to another.
        Intent intent = new Intent(context.getPackageName() + actionSuffix);
        intent.setClassName(context.getPackageName(), activityClass);
        // NEW_TASK lets a non-activity context start the activity. SINGLE_TOP hands the intent to
        // onNewIntent when the activity is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
