package com.galtenor.kxqp.util;

import android.os.Build;

/**
 * The device's name and the flag file of a delayed launch.
 */
public class DeviceUtil {

    private static final DeviceUtil INSTANCE = new DeviceUtil();

    public static DeviceUtil getInstance() {
        return INSTANCE;
    }

    /** The maker and model, such as "nubia NX669J". */
    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getFlagFileName() {
        // Taken from DataFileNameProvider, so the launcher and the service name the same flag
        // file.
        return DataFileNameProvider.getInstance().getFileName();
    }
}
