package com.android.push.core;

import android.app.Activity;
import android.content.Context;

/** What the push module tells the app: the registration result and a tapped push message. */
public interface PushCallback {
    /**
     * Called on the registration thread, not the main thread.
     */
    void onRegisterResult(Context context, PushInitResult result);

    /**
     * Called from DeeplinkActivity.onCreate on the main thread, just before that activity
     * finishes.
     */
    void onDeeplinkReceived(Activity activity, DeeplinkInfo deeplinkInfo);
}
