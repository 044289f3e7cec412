/*
 * Holds the process-wide logging switches and thin wrappers over android.util.Log. g sets the
 * switches, the one-letter methods check them before writing, and the named forms forward to the
 * one-letter ones. f writes only when verbose is set, and e and i write at error level whatever
 * the switches hold. Every other writer needs enabled.
 */
package com.mibelor.dualaid.util;

import android.util.Log;

public class LogUtil {

    public static boolean enabled;
    public static volatile boolean verbose;
    /**
     * Callers read these as "logging is on" switches (the ad layers and the logcat capture).
     */
    public static boolean DEBUG;
    public static boolean isOpen;
    public static volatile boolean capturing;

    /**
     * enabled and isOpen become true when either argument is true, while verbose and DEBUG follow
     * isDebug alone. g(true, false) lets b write but keeps f silent; g(false, true) turns all four
     * on.
     */
    public static void g(boolean debugOrLog, boolean isDebug) {
        enabled = debugOrLog || isDebug;
        verbose = isDebug;
        DEBUG = isDebug;
        isOpen = enabled;
    }

    @FunctionalInterface
    public interface MessageSupplier {

        String get();
    }

    /**
     * The supplier runs only when logging is on, so a costly message is never built otherwise;
     * String.valueOf turns a null result into the text "null".
     */
    public static void a(String tag, MessageSupplier supplier) {
        if (enabled && supplier != null) {
            Log.d(tag, String.valueOf(supplier.get()));
        }
    }

    public static void b(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void c(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.w(tag, String.valueOf(message), throwable);
        }
    }

    public static void c(String tag, String message) {
        c(tag, message, null);
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    /**
     * Writes even when enabled is false, so error reports reach logcat whatever g set.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * The only writer gated by verbose rather than enabled, so it needs g's second argument to be
     * true.
     */
    public static void f(String tag, String message) {
        if (verbose) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void h(String tag, String message) {
        if (enabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void j(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void k(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    // The named forms that the callers use; each writes through the level it names.

    public static void debug(String tag, String message) {
        b(tag, message);
    }

    /**
     * Mind the level: with a throwable, debug goes through c and writes at warn level, while the
     * two-argument debug writes at debug level.
     */
    public static void debug(String tag, String message, Throwable throwable) {
        c(tag, message, throwable);
    }

    public static void log(String tag, String message) {
        b(tag, message);
    }

    public static void logDebug(String tag, String message) {
        b(tag, message);
    }

    public static void logDetail(String tag, String message) {
        f(tag, message);
    }

    public static void logVerbose(String tag, String message) {
        f(tag, message);
    }

    /**
     * logTiming, info and logInfo all write at info level through d.
     */
    public static void logTiming(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        d(tag, message);
    }

    public static void warn(String tag, String message) {
        h(tag, message);
    }

    public static void warning(String tag, String message) {
        h(tag, message);
    }

    public static void logWarn(String tag, String message) {
        h(tag, message);
    }

    public static void error(String tag, String message) {
        i(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        i(tag, message);
    }

    /**
     * With a throwable, e goes to Log.e with the stack trace; this two-argument form goes through
     * i instead.
     */
    public static void e(String tag, String message) {
        i(tag, message);
    }
}
