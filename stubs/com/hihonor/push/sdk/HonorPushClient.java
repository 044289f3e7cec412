// Stand-in for the Honor push SDK's client (com.hihonor.push.sdk.HonorPushClient), which can't be
// had here. Push counts as supported and init only records that it ran.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private volatile boolean initialized;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return true;
    }

    public void init(Context context, boolean autoInitToken) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
