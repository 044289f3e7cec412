package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.PlatSdk;

/**
 * The state of an app inside the cloning engine.
 */
public class AppStateHelper {

    /** Whether pkg is already set up in the engine's first space. */
    public static boolean isPackageReady(Context context, String pkg) {
        // The answer comes straight from PlatSdk each call; nothing is cached here.
        return PlatSdk.getInstance().isInstalled(context, pkg, 0);
    }
}
