// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.MobAdManager): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInitListener;

import stub.ads.StubAds;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        // Always succeeds, whereas the SDK can also report onFailed.
        StubAds.post(listener::onSuccess);
    }

    public int getSdkVerCode() {
        return 0;
    }

    public String getSdkVerName() {
        return "stub";
    }
}
