package com.mibelor.dualaid.shortcut.style;

import android.content.Context;
import android.content.Intent;

/** Tells the app's screens that the user chose another colour theme. */
public class StyleNotifier {

    /** The broadcast's action: the package name and ".action.style.changed". */
    public static String action(Context context) {
        return context.getPackageName() + ".action.style.changed";
    }

    public static void notifyStyleChanged(Context context) {
        Intent intent = new Intent(action(context));
        // Limiting the broadcast to the own package keeps it inside the app. A screen receives it
        // only if it registered for action(context).
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
