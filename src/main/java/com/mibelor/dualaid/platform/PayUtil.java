package com.mibelor.dualaid.platform;

import android.content.Context;

import java.io.File;

/**
 * Whether paying is offered: the payment SDK (or its downloaded dex) is present and the server has
 * not switched it off ("alipay" server_flag, default 1). The same rule as HelloActivity's.
 */
public class PayUtil {
    public static boolean isPayEnabled(Context context) {
        String payDexPath = context.getApplicationInfo().dataDir + File.separatorChar
                + ".platformcache" + File.separatorChar + "pay" + File.separatorChar + "pay.dex";
        try {
            // false means the class is only looked up and not initialised, so no SDK code runs for
            // the check.
            Class.forName("com.alipay.sdk.app.PayTask", false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Without the class, a pay.dex under <dataDir>/.platformcache/pay/ still counts.
            if (!new File(payDexPath).exists()) {
                return false;
            }
        }
        // Paying stays on until the server stores a flag of 0 or less.
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getInt("server_flag", 1) > 0;
    }
}
