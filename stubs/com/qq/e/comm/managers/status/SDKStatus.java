// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers.status.SDKStatus): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getIntegrationSDKVersion() {
        return "stub";
    }

    public static int getPluginVersion() {
        return 0;
    }
}
