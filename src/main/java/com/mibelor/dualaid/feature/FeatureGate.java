package com.mibelor.dualaid.feature;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/**
 * Switches of features that the server config turns on or off ("feature_all").
 */
public class FeatureGate {
    /**
     * Every switch is read from this preference file and falls back to its default when the config
     * never set it.
     */
    private static final String SP = "feature_all";

    /** The special-device handling (recommendations kept, black list widened, basic reports). */
    public static boolean isEnabled(Context context) {
        return SpM.getBoolean(context, SP, "enabled", false);
    }

    /** Signing in is asked for before the feature is used. */
    public static boolean isLoginRequired(Context context) {
        return SpM.getBoolean(context, SP, "login_required", false);
    }

    public static boolean isCustomerServiceEnabled(Context context) {
        // Unlike the other switches, this one is on unless the config turns it off.
        return SpM.getBoolean(context, SP, "customer_service", true);
    }

    /** Apps without 64-bit code are left out of the recommendations (with the 64-bit engine). */
    public static boolean isHide32BitEnabled(Context context) {
        return SpM.getBoolean(context, SP, "hide_32bit", false);
    }
}
