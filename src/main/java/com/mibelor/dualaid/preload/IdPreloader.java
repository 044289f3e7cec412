package com.mibelor.dualaid.preload;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

/**
 * Reads the device's ids early in the start (MainProcess, landing-page installs), so that the
 * first requests find them at hand.
 */
public final class IdPreloader {

    private IdPreloader() {
    }

    public static void preload(Context context) {
        // The return values are dropped. The calls only read the ids early.
        PhoneInfoUser.getPhoneAid(context);
        DualaidApkInfoUser.getOAID(context);
    }
}
