// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (com.bytedance.sdk.openadsdk.TTAdSdk): the vendor's SDK is not to be had; only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import stub.ads.StubAds;

/** {@link #init} makes the manager, {@link #start} reports success on the main thread. */
public class TTAdSdk {
    private static TTAdManager manager;
    private static boolean initSuccess;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, String appId) {
        if (manager == null) {
            manager = new TTAdManager(appId);
        }
    }

    public static void start(Callback callback) {
        StubAds.post(() -> {
            if (manager == null) {
                callback.fail(4000, "not initialized");
                return;
            }
            initSuccess = true;
            callback.success();
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Null until {@link #init} has run. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
