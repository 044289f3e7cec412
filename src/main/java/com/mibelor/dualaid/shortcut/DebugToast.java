package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.Log;

/**
 * Ad debugging text: logged (a toast only in debug builds, which this is not).
 */
public class DebugToast {

    /**
     * Logs at debug level only; no toast is shown and the context is not read.
     */
    public static void show(Context context, String text) {
        Log.d("DebugToast", text);
    }
}
