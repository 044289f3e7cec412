// Stand-in for the vivo push SDK's client (com.vivo.push.PushClient), which can't be had here. It
// keeps no connection: push counts as supported, and turning it on answers success (state 0).
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;

    private PushConfig config;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize(PushConfig config) {
        this.config = config;
    }

    public boolean isSupport() {
        return true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(config != null ? 0 : 1);
        }
    }
}
