package com.mibelor.dualaid.util;

public class LogUtil {

    /**
     * enabled is a plain static and verbose is volatile. Only writes to verbose are guaranteed to
     * be seen across threads without other synchronization.
     */
    public static boolean enabled;
    public static volatile boolean verbose;

    public static native void g(boolean debugOrLog, boolean isDebug);

    /**
     * Passed to a so the message text is produced by the supplier instead of being built by the
     * caller up front.
     */
    @FunctionalInterface
    public interface MessageSupplier {

        String get();
    }

    public static native void a(String tag, MessageSupplier supplier);

    public static native void b(String tag, String message);

    public static native void c(String tag, String message, Throwable throwable);

    public static native void d(String tag, String message);

    public static native void e(String tag, String message, Throwable throwable);

    public static native void f(String tag, String message);

    public static native void h(String tag, String message);

    public static native void i(String tag, String message);

    public static native void j(String tag, String message);

    public static native void k(String tag, String message);
}
