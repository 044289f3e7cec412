package com.android.app.content.avds;

import android.view.ViewGroup;

/**
 * 广告加载回调
 */
public interface AvdCallBack {
    void onAdLoaded(ViewGroup adView, Avds_TongjiData tongjiData);

    void onAdclick(Avds_TongjiData tongjiData);

    /**
     * Reports a failed load with the platform's message and code.
     */
    void onError(String msg, int code);
}
