package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often the user opened each function of the app (by its number, e.g. 7 for "invite
 * and redeem" in the user centre), in the "function_record" preferences.
 */
public class FunctionRecorder {
    private static final String PREFS = "function_record";

    public static void record(Context context, int function) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "function_" + function;
        // The count starts from 0 and goes up by one per call. key_last holds the time of the
        // latest call, e.g. "function_7" and "function_7_last".
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).putLong(key + "_last", System.currentTimeMillis()).apply();
    }
}
