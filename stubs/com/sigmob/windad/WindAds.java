// Stand-in for the Sigmob ad SDK (com.sigmob.windad.WindAds): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad;

import android.content.Context;

/** Keeps the options and answers init and start at once; nothing is sent anywhere. */
public class WindAds {
    private static final WindAds INSTANCE = new WindAds();
    private WindAdOptions options;
    private boolean personalized = true;

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "stub-1.0";
    }

    public void init(Context context, WindAdOptions options, OnInitializationListener listener) {
        this.options = options;
        if (listener != null) {
            listener.onInitializationSuccess();
        }
    }

    public void start(OnStartListener listener) {
        if (listener == null) {
            return;
        }
        if (options != null) {
            listener.onStartSuccess();
        } else {
            listener.onStartFail("not initialized");
        }
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        personalized = on;
    }
}
