package com.android.app.content.avds;

/**
 * 网页（Hybrid）广告回调
 */
public interface WebCallback {
    void onPageShow(Avds_TongjiData tongjiData);

    void onLoadFinished(Avds_TongjiData tongjiData);

    void onClose(Avds_TongjiData tongjiData);

    void onError(Avds_TongjiData tongjiData, int code, String msg);
}
