package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/** Flags of the pay guide kept in the preferences. */
public class SpValueCache {
    private static final SpValueCache INSTANCE = new SpValueCache();

    public static SpValueCache getInstance() {
        return INSTANCE;
    }

    /** The free trial was granted by the trial server. */
    public void setFreeTrialGranted(Context context, boolean granted) {
        // Saved as "granted" in the "free_trial" file. Passing false takes the grant back.
        SpM.putBoolean(context, "free_trial", "granted", granted);
    }
}
