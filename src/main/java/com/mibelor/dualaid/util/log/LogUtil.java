/*
 * A second, separate logging switch. a, b and c write at debug, info and warn level only when this
 * class's own enabled is set, d always writes errors, and the named forms forward to them. The g
 * in util.LogUtil does not set this field.
 */
package com.mibelor.dualaid.util.log;

import android.util.Log;

public class LogUtil {

    public static boolean enabled;

    public static void a(String channelNumber, String message) {
        if (enabled) {
            Log.d(channelNumber, String.valueOf(message));
        }
    }

    public static void b(String channelNumber, String message) {
        if (enabled) {
            Log.i(channelNumber, String.valueOf(message));
        }
    }

    public static void c(String channelNumber, String message) {
        if (enabled) {
            Log.w(channelNumber, String.valueOf(message));
        }
    }

    public static void d(String channelNumber, String message) {
        Log.e(channelNumber, String.valueOf(message));
    }

    public static void debug(String channelNumber, String message) {
        a(channelNumber, message);
    }

    /**
     * log writes at info level here, while util.LogUtil.log writes at debug level.
     */
    public static void log(String channelNumber, String message) {
        b(channelNumber, message);
    }

    public static void error(String channelNumber, String message) {
        d(channelNumber, message);
    }

    public static void logError(String channelNumber, String message) {
        d(channelNumber, message);
    }
}
