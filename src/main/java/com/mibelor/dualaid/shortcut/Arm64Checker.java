package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;

/**
 * ABI questions of the shortcut start: which list (64-bit or 32-bit) a clone is looked up in.
 * Clones run in this app's own process ABI, so an app counts as 64-bit when the app runs as one.
 */
public class Arm64Checker {
    /** Whether the clone gamelib is started as a 64-bit app (its own or one that belongs to 64). */
    public static boolean isRalArm64(Context context, String gamelib) {
        // Neither gamelib nor context is read. The answer depends only on this process's ABI.
        return AbiChecker.checkIsAbi64();
    }

    /** Whether the plugin that starts a clone may skip its own ABI check: it may not. */
    public static boolean isDontCheck() {
        return false;
    }

    /** Whether compatibility mode refuses the 32-bit clone gamelib: only when this app cannot run 32-bit code. */
    public static boolean isNotUsable(String gamelib) {
        // gamelib is not read. This is true only on a device with no 32-bit ABI at all.
        return android.os.Build.SUPPORTED_32_BIT_ABIS.length == 0;
    }

    /** Nothing ABI-related is held across a pause: the lookups above read the state afresh. */
    public static void onPauseCheck() {
    }

    /**
     * Does nothing, like onPauseCheck.
     */
    public static void onResumeCheck(Activity activity) {
    }
}
