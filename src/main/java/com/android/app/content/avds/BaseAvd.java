package com.android.app.content.avds;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 各类广告（开屏、插屏、激励、信息流）的共同基类：保存从工厂带来的平台数据、本次请求的信息，
 * 以及缓存和竞价用的状态。
 */
public abstract class BaseAvd {

    public int ad_flag_upload;
    public String ad_bid;
    public int ad_source;
    public String ad_request_id;
    public String ad_title;
    public String ad_body;
    protected int adPlat = -1;

    /** 已渲染成功 */
    protected boolean mRenderSuccess;
    /** 加载完成后需要展示 */
    protected boolean mNeedShowAd;
    /** 展示"摇一摇/热区"提示 */
    protected boolean mShowHot;
    /** 摇一摇的灵敏度设置（"shake_range"），至少 3 项时才注册摇一摇 */
    protected int[] mShakeRange;
    /** 是否支持预渲染 */
    public boolean supportPreRender = false;
    /** 是否支持新的回调 */
    public boolean isSupportNewCallBack = false;
    /** 是否支持并行 */
    public boolean supportParallel = false;
    /** 是否下载类广告 */
    public boolean isApp;
    /** 是否激励 */
    public boolean isAward;
    /** 是否带券 */
    public boolean hasAdTicket;
    /** 竞价通知是否已发 */
    public boolean sendBiddingNotification;
    /** 上报胜出价格的比例（百分比），0 为原价 */
    public int winRatio;

    /** 加载成功的时间，用于判断缓存是否可用 */
    private long loadSuccessTime;

    /**
     * This is a HashMap, so null keys and values are allowed and it is not thread-safe.
     */
    private final Map<String, Object> infoMap = new HashMap<>();

    /**
     * 从工厂复制平台号和上报数据
     */
    public void cloneBaseData(AvdsFactory factory) {
        // A null factory leaves the defaults in place, for example adPlat stays -1.
        if (factory == null) {
            return;
        }
        this.ad_flag_upload = factory.ad_flag_upload;
        this.ad_bid = factory.ad_bid;
        this.ad_source = factory.ad_source;
        this.adPlat = factory.getAdPlatId();
    }

    public int getAdPlat() {
        return adPlat;
    }

    public void setAdPlat(int adPlat) {
        this.adPlat = adPlat;
    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_body() {
        return ad_body;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_request_id() {
        return ad_request_id;
    }

    public void setAd_request_id(String ad_request_id) {
        this.ad_request_id = ad_request_id;
    }

    public void putInfoMap(String key, Object obj) {
        infoMap.put(key, obj);
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    /**
     * 记录加载成功的时间
     */
    public void setLoadSuccessTime() {
        // elapsedRealtime counts from boot, including sleep, and ignores wall-clock changes. It is
        // always above 0, so 0 means never loaded.
        loadSuccessTime = SystemClock.elapsedRealtime();
    }

    /**
     * 距加载成功的时长（毫秒），未加载成功时为 Long.MAX_VALUE
     */
    public long cacheDiffTime() {
        // An ad that never loaded gives Long.MAX_VALUE, so any maximum-age check fails for it.
        if (loadSuccessTime <= 0) {
            return Long.MAX_VALUE;
        }
        return SystemClock.elapsedRealtime() - loadSuccessTime;
    }

    /**
     * 缓存的广告是否还能展示，由各平台判断
     */
    public boolean cacheCanUse() {
        // Defaults to false, so a platform that does not override this is never shown from cache.
        return false;
    }

    /**
     * 竞败通知
     */
    public void sendLossNotification(int price, int reason, String adnId) {
    }

    /**
     * 竞胜通知
     */
    public void sendWinNotification(int price) {
    }
}
