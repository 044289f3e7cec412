package com.mibelor.dualaid.account;

import android.os.Handler;
import android.os.Looper;

/**
 * Asks for a permission that a screen needs before it goes on, and answers on the main thread.
 */
public class PermissionRequester {

    /** A screen that shows its content again once the permission state has changed. */
    public interface Callback {
        void onRefresh();
    }

    /** Told when the permission is there. */
    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * The permission asked for here (the charge reminder) needs no system grant, so the callback
     * is told on the main thread that it may go on.
     */
    public static void request(PermissionCallback callback) {
        // A null callback gets nothing posted and the call does nothing.
        if (callback == null) {
            return;
        }
        // Posting means onGranted never runs inside this call, even when called on the main
        // thread; it runs after the caller's current main-thread work.
        new Handler(Looper.getMainLooper()).post(callback::onGranted);
    }
}
