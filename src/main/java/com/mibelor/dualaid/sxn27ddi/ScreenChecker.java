package com.mibelor.dualaid.sxn27ddi;

import android.os.Build;

/** Screens whose status bar the pages colour themselves (a translucent bar is drawn over). */
public class ScreenChecker {

    /** The translucent status bar pages draw below: Android 4.4 (API 19) and later. */
    public static boolean isSpecialScreen() {
        // API 19 is the level that added FLAG_TRANSLUCENT_STATUS.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
