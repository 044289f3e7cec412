// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers.GDTAdSdk): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.comm.managers;

import android.content.Context;

import stub.ads.StubAds;

public class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        StubAds.post(listener::onStartSuccess);
    }
}
