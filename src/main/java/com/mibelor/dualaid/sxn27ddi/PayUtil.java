package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;

import com.mibelor.dualaid.swipe.GlobalConfig;

/** Which pay page a ticket opens. */
public class PayUtil {

    /** This build's main screen has no pay tab, so the pay page is always a page of its own. */
    public static boolean isPayInMainTab(Context context) {
        return false;
    }

    /** The new pay page is used when the server switched it on. */
    public static boolean useNewPayPage(Context context) {
        // GlobalConfig is asked on every call; this class caches nothing.
        return GlobalConfig.isNewPayEnabled(context);
    }
}
