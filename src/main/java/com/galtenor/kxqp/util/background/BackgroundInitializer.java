package com.galtenor.kxqp.util.background;

import android.content.Context;

import com.mibelor.dualaid.shortcut.AppInitializer;

/**
 * The set-up that a screen opened from outside the launcher (a home-screen shortcut) runs in the
 * background: the main process's one-time set-up, which the launcher would otherwise have run.
 */
public class BackgroundInitializer {
    public static void init(Context context) {
        // Runs on the calling thread; this does not switch threads itself.
        AppInitializer.init(context);
    }
}
