// Stand-in for the TopOn ad SDK (com.anythink.core.api.ATSDK): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.core.api;

import android.content.Context;

/** Keeps the init settings; nothing is sent anywhere. */
public final class ATSDK {
    private static String appId;
    private static boolean started;
    private static int personalizedAdStatus;

    private ATSDK() {
    }

    /**
     * A fixed string in this stub; the real SDK returns its own version name.
     */
    public static String getSDKVersionName() {
        return "stub-1.0";
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void setPersonalizedAdStatus(int status) {
        personalizedAdStatus = status;
    }

    public static void init(Context context, String id, String key) {
        appId = id;
    }

    public static void start() {
        started = appId != null;
    }

    public static boolean isStarted() {
        return started;
    }
}
