// Stand-in for the app's wrapper around the Umeng analytics SDK (com.other3rd.module.umeng), which
// can't be had here: initialisation is accepted and dropped, and no OAID is fetched.
package com.other3rd.module.umeng.util;

import android.content.Context;

public final class UmengUtil {
    private UmengUtil() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel) {
    }

    public static void getUMmengOaid(Context context) {
    }
}
