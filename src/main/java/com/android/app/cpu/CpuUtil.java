package com.android.app.cpu;

import android.os.Build;

/** The processor of the phone. */
public class CpuUtil {

    /** The phone's first (preferred) ABI, e.g. "arm64-v8a"; "" when the system names none. */
    public static String getCpuAbi() {
        // SUPPORTED_ABIS exists from API level 21.
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }
}
