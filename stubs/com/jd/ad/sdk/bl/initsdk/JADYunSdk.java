// Stand-in for the JD ad SDK (com.jd.ad.sdk.bl.initsdk.JADYunSdk): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.bl.initsdk;

import android.app.Application;

public class JADYunSdk {
    private static JADYunSdkConfig config;

    public static void init(Application application, JADYunSdkConfig sdkConfig) {
        config = sdkConfig;
    }

    /**
     * A fixed text here, not the SDK's own version number.
     */
    public static String getSDKVersion() {
        return "stub";
    }
}
