package com.mibelor.dualaid;

import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;

/**
 * The app's current network state, read through the application context.
 */
public class NetworkState {

    /** Whether the device is connected through Wi-Fi now. */
    public static boolean isWifi() {
        // Reads false while no context has been set, instead of failing.
        return GlobalConfig.getContext() != null && DeviceIdProvider.isWifiConnected(GlobalConfig.getContext());
    }
}
