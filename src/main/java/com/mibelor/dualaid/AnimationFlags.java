package com.mibelor.dualaid;

/**
 * Process-wide flags of the main screen's icon animations and drag state. uid/dragUid -2 means
 * "every space", -1 "none".
 */
public class AnimationFlags {
    /**
     * Starts as every space (-2), while dragUid starts as none (-1).
     */
    public static int uid = -2;
    public static int dragUid = -1;
    public static boolean dragActive;
    public static boolean running;
    public static boolean animating;
    /**
     * Both animation switches start on.
     */
    public static boolean animEnabled = true;
    public static boolean enabled = true;
    public static boolean animationReady;
    public static int animationType;
    public static boolean skipNextPause;
    public static boolean refreshStreamOnHome;
    public static boolean pending;
    public static boolean lastUseAnimStarted;
    public static boolean homeKeyPressed;
    public static int flag = -1;
}
