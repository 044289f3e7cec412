package com.mibelor.dualaid.util.log;

public class LogUtil {

    /**
     * A plain static flag. The first parameter of every method is named channelNumber.
     */
    public static boolean enabled;

    public static native void a(String channelNumber, String message);

    public static native void b(String channelNumber, String message);

    public static native void c(String channelNumber, String message);

    public static native void d(String channelNumber, String message);
}
