package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.Log;

/**
 * 广告调试信息：打开广告调试时记下各广告位的平台、id、价格等
 */
public class DebugReporter {
    private static final String TAG = "AdDebug";

    /**
     * Writes to the log only, at info level; the context is not read.
     */
    public static void log(Context context, String msg) {
        Log.i(TAG, msg);
    }
}
