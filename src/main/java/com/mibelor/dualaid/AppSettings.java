package com.mibelor.dualaid;

/**
 * Process-wide settings of the statistics tasks: debug mode, the device's android id and whether
 * the control info is asked for a new user.
 */
public class AppSettings {
    public static boolean sDebugMode = false;
    public static String sAndroidId;
    /**
     * False by default: no control info is asked for a new user.
     */
    public static boolean isNewCtrol = false;
}
