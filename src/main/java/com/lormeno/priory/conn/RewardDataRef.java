package com.lormeno.priory.conn;

import android.content.Context;
import android.text.TextUtils;

import app.common.AdLogger;
import app.common.AdUrlSender;

import model.AdCardInfo;

/**
 * The type Reward material information client.
 * 激励视频信息获取客户端
 */
public class RewardDataRef {
    private final Context mContext;

    private final AdCardInfo mAdData;

    /**
     * Instantiates a new Reward material information client.
     *
     * @param context  the context
     * @param mAdData  the AdCardInfo data
     */
    public RewardDataRef(Context context, AdCardInfo mAdData) {
        this.mContext = context;
        this.mAdData = mAdData;
    }

    /**
     * Gain bidding price.
     *
     * @return the double: bidding price
     * 获取竞价时的出价
     */
    public double getPrice() {
        // Unlike the notice methods, this does not check for null ad data.
        return mAdData.price;
    }

    /**
     * Bidding failed.
     *
     * @param type:   竞败类型
     * @param reason: 竞败原因
     * ADN竞败时调用该方法，回传竞败通知
     */
    public void onBiddingFailure(int type, String reason) {
        if (null == mAdData) {
            return;
        }
        if (TextUtils.isEmpty(mAdData.noticeUrl)) {
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            // An empty or null reason falls back to a fixed placeholder, so __REASON__ never stays
            // unfilled.
            reason = "unkonwn";
        }
        // Placeholders are filled by plain string substitution with no URL encoding, so the reason
        // text goes into the URL exactly as given. Type 0 is what the success path sends.
        String url = mAdData.noticeUrl.replace("__TYPE__", Integer.toString(type)).replace("__REASON__", reason);
        AdLogger.log("IFLY_AD_SDK", "竞价成功");
        AdUrlSender.send(url, mContext, 1);
    }

    /**
     * Bidding success.
     * ADN竞价成功时调用该方法，回传竞胜通知
     */
    public void onBiddingSuccess() {
        if (null == mAdData) {
            return;
        }
        if (TextUtils.isEmpty(mAdData.noticeUrl)) {
            return;
        }
        AdLogger.log("IFLY_AD_SDK", "竞价成功");
        // Only __TYPE__ is replaced here, with 0 marking a win; any __REASON__ placeholder stays
        // in the URL as is.
        String url = mAdData.noticeUrl.replace("__TYPE__", "0");
        AdUrlSender.send(url, mContext, 1);
    }
}
