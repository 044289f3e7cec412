package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Build;

/**
 * The ABIs that apps added on this device may use.
 */
public class AbiHelper {
    private static final AbiHelper INSTANCE = new AbiHelper();

    public static AbiHelper getInstance() {
        return INSTANCE;
    }

    /** The device's ABIs, most preferred first. */
    public String[] getSupportedAbis(Context context) {
        // The context is not used; every caller gets the same list.
        return Build.SUPPORTED_ABIS;
    }
}
