// Stand-in for the ByteDance APMPlus crash and performance SDK (com.apm.insight.log.VLog): the vendor's SDK is not to be had; only the members this app calls. Accepts and drops.
package com.apm.insight.log;

import android.content.Context;

public final class VLog {
    private VLog() {
    }

    public static void init(Context context, int maxSizeMb) {
    }
}
