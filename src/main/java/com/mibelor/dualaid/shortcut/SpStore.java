package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/**
 * Values of the install that the app keeps in its preferences ("app_info").
 */
public class SpStore {

    private static final SpStore INSTANCE = new SpStore();

    public static SpStore getInstance() {
        return INSTANCE;
    }

    /** Where the install came from (a number as text), "" when it is not known. */
    public String getSfrom(Context context) {
        // "" is passed for an install whose source was never stored. Callers treat it as unknown.
        return SpM.getString(context, "app_info", "sfrom", "");
    }
}
