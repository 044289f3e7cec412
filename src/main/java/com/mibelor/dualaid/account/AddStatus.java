package com.mibelor.dualaid.account;

import android.content.Context;

/** State of the "add app" flow: whether an app was just added, and the last clone launched. */
public class AddStatus {

    private static boolean added;
    private static String lastLaunchPkg;
    private static int lastLaunchCloneId;

    public static void reset() {
        added = false;
    }

    public static void setAdded(boolean value) {
        added = value;
    }

    public static boolean isAdded() {
        return added;
    }

    /**
     * Both methods only clear the added flag; context and kind are not read.
     */
    public static void clearState(Context context) {
        added = false;
    }

    /** Stops the "adding" animation of the given kind (1 icon, 2 list). */
    public static void stopAnimation(Context context, int kind) {
        added = false;
    }

    /**
     * Only the last launch is kept; each call overwrites the one before.
     */
    public static void recordLaunch(String pkg, int cloneId) {
        lastLaunchPkg = pkg;
        lastLaunchCloneId = cloneId;
    }

    public static String getLastLaunchPkg() {
        return lastLaunchPkg;
    }
}
