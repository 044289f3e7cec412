package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.SystemClock;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.util.AvdLogUtil;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the Pangle SDK for the jrttnew ads: initSdk sets it up once with the app id of platform 31
 * and starts it; the ads ask getAdManager, which stays null until then, and wait while it is null.
 */
public class JrttNewAdManagerHolder {
    private static final String TAG = "JrttNewAdManagerHolder";
    private static boolean sInit;

    public static synchronized void initSdk(Context context) {
        if (sInit) {
            return;
        }
        // The flag is set before the SDK calls, so any later call returns at once even if this one
        // throws.
        sInit = true;
        String appId = AvdIdManager.getAppId(context, 31, "");
        AvdLogUtil.logd(TAG, "initSdk: appId = " + appId);
        final long startTime = SystemClock.elapsedRealtime();
        // The application context is passed so the SDK never holds the caller's context.
        TTAdSdk.init(context.getApplicationContext(), appId);
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                long diffTime = SystemClock.elapsedRealtime() - startTime;
                AvdLogUtil.logd(TAG, "start success: " + diffTime);
                AvdLogUtil.reportInitDiffTime(31, diffTime);
            }

            @Override
            public void fail(int code, String msg) {
                AvdLogUtil.logd(TAG, "start fail: " + code + ", " + msg);
            }
        });
        // Measures only init and the start call up to its return. success() reports the time until
        // its callback separately.
        AvdLogUtil.reportInitTime(31, SystemClock.elapsedRealtime() - startTime);
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
