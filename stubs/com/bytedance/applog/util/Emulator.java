// Stand-in for the emulator check of the ByteDance analytics SDK (com.bytedance.applog), which
// cannot be had: it tells an emulator from the build properties.
package com.bytedance.applog.util;

import android.os.Build;

public class Emulator {

    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
