// Stand-in for Huawei's split-package channel SDK (com.android.huaweisplitpackage), which reads
// the track id that the Huawei store writes into an installed APK. Here no store wrote one, so
// the track id is always absent.
package com.android.huaweisplitpackage;

import android.content.Context;

public class a {
    /** The track id of the package's install source, or null when it has none. */
    public static String a(Context context, String packageName) {
        return null;
    }
}
