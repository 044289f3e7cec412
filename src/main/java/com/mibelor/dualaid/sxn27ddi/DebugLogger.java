package com.mibelor.dualaid.sxn27ddi;

import android.util.Log;

/** Debug lines of the ticket and pay pages. */
public class DebugLogger {

    public static void debug(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(tag, String.valueOf(msg));
    }
}
