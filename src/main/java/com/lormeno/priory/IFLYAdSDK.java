package com.lormeno.priory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormeno.priory.config.AdError;

import common.ManifestChecker;

/**
 * The own ad library's entry: init keeps the app's context, start checks that ads can be
 * requested (the internet permission) and answers the listener on the main thread; the
 * personalised-ads state (1 off, 0 on) goes with each request's parameters.
 */
public final class IFLYAdSDK {

    /** Told whether the library started. */
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(int code, String msg);
    }

    private static Context appContext;
    private static boolean started;
    private static int personalizedState;

    private IFLYAdSDK() {
    }

    public static void initWithoutStart(Context context) {
        // Only the application context goes into the static field, so no activity is held.
        appContext = context.getApplicationContext();
    }

    /**
     * The listener is always called later on the main thread, never from inside start, even when
     * start fails at once.
     */
    public static void start(final OnStartListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Calling start before initWithoutStart fails with 71001.
        if (appContext == null) {
            main.post(() -> listener.onStartFailed(71001, "init not called"));
            return;
        }
        // Without the needed permissions, start fails with 71004 and that error's description.
        if (!ManifestChecker.hasRequiredPermissions(appContext)) {
            main.post(() -> listener.onStartFailed(71004, new AdError(71004).getErrorDescription()));
            return;
        }
        started = true;
        main.post(listener::onStartSuccess);
    }

    /**
     * 1 turns personalised ads off and 0 on; the value is not checked.
     */
    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }

    public static int getPersonalizedState() {
        return personalizedState;
    }
}
