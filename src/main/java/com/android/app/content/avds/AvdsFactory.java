package com.android.app.content.avds;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * 广告平台工厂的基类：每个平台（广点通、穿山甲、京东...）一个子类，由 {@link InitFactory} 按平台号创建，
 * 按广告类型号生成广告对象（{@link #getAD(int)}）。
 */
public abstract class AvdsFactory {

    /** 广点通 */
    private static final int[] GDT_PLATS = {17, 33, 36};
    /** 穿山甲（今日头条） */
    private static final int[] JRTT_PLATS = {31, 71, 85, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 49};
    /** 快手 */
    private static final int[] KS_PLATS = {48, 76};
    /** 京东插屏 */
    private static final int[] JD_INSERT_PLATS = {70, 72, 79, 88, 89, 90};
    /** 可进入高价缓存的平台 */
    private static final int[] CACHEABLE_PLATS = {17, 33, 36, 31, 85, 48, 76};

    protected Context mContext;
    /** 应用的 context（工厂创建时的） */
    protected Context applictionContext;
    protected Application application;
    /**
     * Stays -1 until setAdPlatId is called. BaseAvd.cloneBaseData copies this value.
     */
    protected int adPlatId = -1;
    /** 广告来源平台，由调用方指定，为 0 时取 adPlatId */
    public int ad_source;
    public String ad_bid;
    public int ad_flag_upload;
    protected boolean personalStatus = true;
    protected AvdsFactory nextFactory;
    /** 平台插件（jar）的版本 */
    protected String version = "0";

    public AvdsFactory(Context context) {
        // Only the application context is kept, so a factory never holds an Activity. A null
        // context leaves both fields null.
        this.mContext = context == null ? null : context.getApplicationContext();
        this.applictionContext = mContext;
    }

    /**
     * 初始化平台SDK，由各平台实现
     */
    public void initSdk(Context context) {
    }

    public abstract <T> T getAD(int adType);

    public <T> T getAD(int adType, Map<String, Object> params) {
        // The default ignores params. Platforms that need them must override this.
        return getAD(adType);
    }

    public void destory() {
    }

    public void resumAd() {
    }

    /**
     * 个性化推荐开关，返回当前是否允许个性化广告
     */
    public boolean setPersonalStatus(boolean status) {
        // The base version only stores the value and returns it unchanged.
        this.personalStatus = status;
        return status;
    }

    public String getJarVersion() {
        return version;
    }

    public int getAdPlatId() {
        return adPlatId;
    }

    public void setAdPlatId(int adPlatId) {
        this.adPlatId = adPlatId;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Prefers the Application set through setApplication over the stored context. May return null
     * if neither is set.
     */
    public Context getApplictionContext() {
        if (application != null) {
            return application;
        }
        return mContext;
    }

    public AvdsFactory getNextFactory() {
        return nextFactory;
    }

    private static boolean in(int[] plats, int plat) {
        for (int p : plats) {
            if (p == plat) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGdtPlat(int plat) {
        return in(GDT_PLATS, plat);
    }

    public static boolean isJrttPlat(int plat) {
        return in(JRTT_PLATS, plat);
    }

    public static boolean isKSPlat(int plat) {
        return in(KS_PLATS, plat);
    }

    public static boolean isJDInsertPlat(int plat) {
        return in(JD_INSERT_PLATS, plat);
    }

    /** 爱奇艺 */
    public static boolean isIQYPlat(int plat) {
        // Only 131 and 132 count.
        return plat == 131 || plat == 132;
    }

    public static boolean isCacheableAdPlat(int plat) {
        return in(CACHEABLE_PLATS, plat);
    }

    /**
     * 竞败回传里胜出方的平台编码（ZM_AUCTION_CP_ID）：1 穿山甲，2 广点通，3 快手，4 其他
     */
    public static int checkHWBiddingLoss(int winPlat) {
        // No number appears in more than one of these lists, so the order of checks does not
        // change the result. For example, 85 gives 1, 33 gives 2, 76 gives 3 and 70 gives 4.
        if (isJrttPlat(winPlat)) {
            return 1;
        }
        if (isGdtPlat(winPlat)) {
            return 2;
        }
        if (isKSPlat(winPlat)) {
            return 3;
        }
        return 4;
    }
}
