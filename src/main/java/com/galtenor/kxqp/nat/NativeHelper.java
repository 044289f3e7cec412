package com.galtenor.kxqp.nat;

import android.content.Context;

/**
 * Hook that KXApplication calls first in attachBaseContext, before the base context is installed.
 * It prepared the app's native library, which is not part of this build (its methods are written
 * in Java in place), so there is nothing left to prepare here.
 */
public final class NativeHelper {

    private NativeHelper() {
    }

    /**
     * Kept empty so that callers can go on calling it before the base context is attached.
     */
    public static void onAttachBaseContext(Context base) {
    }
}
