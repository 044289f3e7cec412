package com.android.app.content.avds;

import android.view.ViewGroup;

import java.util.Map;

/**
 * {@link AvdCallBack} 的空实现，另带 {@link #onHandle} 接收广告事件（请求、展示、错误...）。
 */
public class AvdCallBackImp implements AvdCallBack {
    @Override
    public void onAdLoaded(ViewGroup adView, Avds_TongjiData tongjiData) {
    }

    @Override
    public void onAdclick(Avds_TongjiData tongjiData) {
    }

    @Override
    public void onError(String msg, int code) {
    }

    /**
     * This is not part of AvdCallBack, so it is only reached through this type. By default it does
     * nothing.
     */
    public void onHandle(int type, Map<String, Object> map) {
    }
}
