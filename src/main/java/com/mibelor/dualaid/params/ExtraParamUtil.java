package com.mibelor.dualaid.params;

import android.content.Context;

/** The install's extra parameters (JSON text) that go along with the user query; "" when none. */
public final class ExtraParamUtil {

    private ExtraParamUtil() {
    }

    public static String getExtraParam(Context context) {
        // Private prefs "extra_param"; a missing key gives "".
        return context.getSharedPreferences("extra_param", Context.MODE_PRIVATE).getString("extra", "");
    }
}
