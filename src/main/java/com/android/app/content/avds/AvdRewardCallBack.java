package com.android.app.content.avds;

import java.util.Map;

/**
 * 激励广告回调
 */
public interface AvdRewardCallBack extends AvdCallBack {
    /**
     * This overload of onError also carries the statistics data of the failed ad.
     */
    void onError(Avds_TongjiData tongjiData, String msg, int code);

    void onAdShow();

    void onComplete();

    void onAdClose();

    void onAdHandle(int type, Map<String, Object> map);
}
