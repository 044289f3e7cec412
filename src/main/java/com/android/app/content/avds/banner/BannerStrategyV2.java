/*
 * Runs the banner placement on top of the generic parallel ad manager, which holds the winning ad
 * in bestAvd. Each candidate NativeAvd is bound with a BannerCallBack that gets the shake
 * configuration loaded once in the constructor and the shared NativeAdParallelManager helper. Once
 * a winner exists, prepareShow renders it, and canShowInGroup sends show statistics before
 * displaying it. Of the events routed through sendAdEvent, only the timeout code reaches
 * BannerStatistic.
 */
package com.android.app.content.avds.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel3.ParallelAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.interstitial.NativeAdParallelManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import java.util.List;
import java.util.Map;

public class BannerStrategyV2 extends ParallelAdManager<NativeAvd> {

    /**
     * Loaded once per instance and shared by every BannerCallBack created in bindNativeAd.
     */
    private final Map<Integer, List<ShakeBean>> shakeBeanMap;

    /**
     * Set through setRefreshMode and only read as the refresh mode label in the show report.
     */
    private int winIndex;

    public BannerStrategyV2(Context context, NativeAdParallelManager adStatusHelper) {
        logTag = "BannerStrategyPlus2";
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(context);
        this.adStatusHelper = adStatusHelper;
    }

    @Override
    public void setRefreshMode(int winIndex) {
        this.winIndex = winIndex;
    }

    /**
     * Renders the winner without showing it, and leaves display to canShowInGroup. Any exception
     * is printed and swallowed.
     */
    @Override
    public void prepareShow() {
        try {
            if (bestAvd != null) {
                bestAvd.renderAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivity(Activity activity) { //do nothing
    }

    /**
     * Type 1 is the same value BannerStatistic passes to getPositionName and getAdTypeName for its
     * fill report.
     */
    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    protected String getAdTypeCode() {
        return "banner";
    }

    public NativeAvd getNativeAd() {
        return bestAvd;
    }

    /**
     * Returns true only when a winner exists and neither reporting nor showAd throws. If showAd
     * throws, both show reports have already been sent, yet the result is false.
     */
    @Override
    public boolean canShowInGroup(ViewGroup adContainer) {
        LogUtil.debug(logTag, "showAd: " + adContainer + ", " + bestAvd);
        try {
            if (bestAvd != null) {
                AdStatisticUtil.INSTANCE.uploadBannerShow(bestAvd.context, AdStatisticUtil.AD_POSITION.MAIN);
                BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(winIndex))
                        .putKey("da_ad_plat", bestAd.getAdPlat())
                        .putKey("da_ad_id", bestAd.getAdId())
                        .putKey("da_ad_price", bestAd.getPrice())
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", getCachedValue())
                        .putKey("da_ad_diff_success_time", getElapsedSinceBest())
                        .apply("da_ad_event_show");
                bestAvd.showAd();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * @param adContainer 广告容器
     * @param map         相关广告信息
     * @param ad1         广告数据
     * @param bean        广告点位平台、序号等信息
     */
    protected void bindNativeAd(Context context, AvdParallelCallBack callBack, ViewGroup
            adContainer, Map<String, Object> map, NativeAvd ad1, ParallelAdBean bean) {
        // The bean is attached and the shake setup prepared before the load starts, so both are in
        // place before applyNativeAd receives the callback.
        ad1.putInfoMap("ad_info_key", bean);
        BannerCallBack bannerCallBack = new BannerCallBack(context, bean, callBack, position, ad1, adStatusHelper);
        bannerCallBack.prepareShake(shakeBeanMap, map);
        ad1.applyNativeAd(context, bannerCallBack, map);
    }

    @Override
    protected void applyAd(Context context, AvdParallelCallBack callBack, ViewGroup
            adContainer, Map<String, Object> map, Object ad1, ParallelAdBean bean) {
        // The parent passes ads as Object, so this cast throws ClassCastException for anything
        // other than a NativeAvd.
        bindNativeAd(context, callBack, adContainer, map, (NativeAvd) ad1, bean);
    }

    /**
     * 广告回传
     *
     * @param page      位置
     * @param realtime  是否实时
     */
    @Override
    public void sendAdEvent(Context context, int code, Map<String, Object> params, int page, boolean realtime) {
        // Code 1003 is the only one forwarded here; BannerStatistic maps it to handle 3 with
        // tracker action 108. Every other code, and a null map, is dropped.
        if (params != null && code == 1003) {
            BannerStatistic.handleBannerStatistic(context, code, params, page, realtime);
        }
    }

    @Override
    public boolean isPreloadable() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void destroyAd(Object ad1) {
        // Applies the same cast as applyAd, then delegates to the null-safe destroyNativeAd.
        destroyNativeAd((NativeAvd) ad1);
    }

    @Override
    public NativeAvd getBestAd() {
        // Returns the same bestAvd the parent picked, so the generic getter and the
        // banner-specific getter always agree.
        return getNativeAd();
    }

    public void destroyNativeAd(NativeAvd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }

    /**
     * Set in the constructor and passed to every BannerCallBack.
     */
    NativeAdParallelManager adStatusHelper;

}
