package com.android.app.content.avds.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器下发的广告公共配置
 */
public class AdPubConfig {

    /** 开屏结束后进入主界面的方式，1 为先进主界面再展示开屏 */
    @SerializedName("start_main_type")
    private int startMainType;

    /** 上报胜出价格的平台 */
    @SerializedName("win_price_plat")
    private List<Integer> winPricePlatList;

    /** 支持竞价回传的平台 */
    @SerializedName("support_plat")
    private List<Integer> supportPlatIds;

    /** 上报胜出价格的比例 */
    @SerializedName("win_price_ratio")
    private float winPriceRatio = 1f;

    /**
     * 0 when the JSON leaves the field out.
     */
    public int getStartMainType() {
        return startMainType;
    }

    /**
     * Null when the server leaves the list out; the same holds for supportPlatIds.
     */
    public List<Integer> getWinPricePlatList() {
        return winPricePlatList;
    }

    public List<Integer> getSupportPlatIds() {
        return supportPlatIds;
    }

    /**
     * Stays 1 when the JSON omits it, because Gson builds the object through the default
     * constructor, which runs the field initializer.
     */
    public float getWinPriceRatio() {
        return winPriceRatio;
    }

    @Override
    public String toString() {
        return "AdPubConfig{startMainType=" + startMainType + ", winPricePlatList=" + winPricePlatList
                + ", supportPlatIds=" + supportPlatIds + ", winPriceRatio=" + winPriceRatio + '}';
    }
}
