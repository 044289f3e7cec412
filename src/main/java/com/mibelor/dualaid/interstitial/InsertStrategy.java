/*
 * Applies the interstitial variant of the inherited parallel-ad machinery. applyAd casts each
 * candidate and hands it to applyInterstitialAd, which writes shake and close-button-area settings
 * into otherConfig and tags the ad with its ParallelAdBean before loading. canHandleActivity
 * reports a show event and then displays bestAvd, pre-rendering it against the Activity when the
 * ad supports that. sendAdEvent posts statistics through ThreadUtil to a per-position
 * InsertAdStatistic; action 1004 generates the request id that getUniqueId later returns.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel3.ParallelAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;
import java.util.Map;

/**
 * Interstitial strategy on ParallelAdManager; bestAvd is always handled as InterstitialAvd.
 */
public class InsertStrategy extends ParallelAdManager<InterstitialAvd> {
    /**
     * Null until the first action-1004 event has been dispatched. It is written inside the posted
     * task and read by getUniqueId.
     */
    private String requestId;
    private boolean cacheable;

    /**
     * 竞价失败的广告：记下来，随最优广告的竞败通知一起回传给它的平台
     */
    public void reportBidFailure(ParallelAdBean bean, String tips) {
        LogUtil.log(logTag, "reportBidFailure: " + tips + ", " + bean);
        addLossCandidate(bean);
    }

    @Override
    public String getUniqueId() {
        return requestId;
    }

    @Override
    public int getAdType() {
        // Type code 2, the same value InsertAdHelper2 passes to getAdTypeName for its interstitial
        // reports.
        return 2;
    }

    @Override
    public String getAdTypeName() {
        return "<插屏>";
    }

    @Override
    protected String getAdTypeCode() {
        return "insert";
    }

    {
        // Set in an instance initializer, which runs after the superclass constructor. Every
        // constructor of this class therefore ends up with this tag.
        logTag = "InsertParallelStrategyPlus2";
    }

    @Override
    public InterstitialAvd getBestAd() {
        return getInterstitialAvd();
    }

    @Override
    public boolean isPreloadable() {
        return cacheable;
    }

    @Override
    protected void applyAd(Context destContext, AvdParallelCallBack callBack, ViewGroup parent, Map otherConfig, Object ad, ParallelAdBean adBean) {
        // Passing anything other than an InterstitialAvd throws ClassCastException here.
        applyInterstitialAd(destContext, callBack, parent, otherConfig, (InterstitialAvd) ad, adBean);
    }

    @Override
    public void destroyAd(Object ad) {
        // A null ad passes the cast, and destroyInterstitial then ignores it.
        destroyInterstitial((InterstitialAvd) ad);
    }

    @Override
    public void setRefreshMode(int position) {

    }

    @Override
    public void release() {

    }

    public InterstitialAvd getInterstitialAvd() {
        return bestAvd;
    }

    @Override
    public boolean canHandleActivity(Activity pActivity) {
        LogUtil.log(logTag, "showAd2: " + pActivity + ", " + bestAvd + ", pos = " + position);

        boolean result = false;
        try {
            // Returns false when no best ad has been chosen.
            if (bestAvd != null) {
                // The report reads the bean fields from bestAd, while the ad object itself comes
                // from bestAvd. Both must be set for the show to go ahead.
                BiReport
                        .builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", bestAd.getAdPlat())
                        .putKey("da_ad_id", bestAd.getAdId())
                        .putKey("da_ad_price", bestAd.getPrice())
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", getCachedValue())
                        .putKey("da_ad_diff_success_time", getElapsedSinceBest())
                        .apply("da_ad_event_show");
                AdStatisticUtil.INSTANCE.uploadInsertShow(bestAvd.context);
                // Ads that support pre-rendering are rendered against the Activity and shown with
                // showAd2. Others are shown through showAd with a null argument.
                if (bestAvd.supportPreRender) {
                    bestAvd.renderAd(pActivity);
                    bestAvd.showAd2(pActivity);
                } else {
                    bestAvd.showAd(null);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onActivity(Activity pActivity) {
        // empty
    }

    protected void applyInterstitialAd(Context context, AvdParallelCallBack callBack, ViewGroup
            parent, Map<String, Object> otherConfig, InterstitialAvd ad, ParallelAdBean adBean) {

        // The shake map is re-read from config on every request, so each load sees current
        // settings.
        final Map<Integer, List<ShakeBean>> shakeBeanMap = AdConfigUtil.getShakeBeanMap(context);
        AdConfigUtil.scheduleInsertAdMapWithShakeBean(adBean, position, shakeBeanMap, otherConfig);


        // A second map, read under the close-click-area key, sizes the close button. Both schedule
        // calls must write into otherConfig before applyInterstitialAvd reads it.
        final Map<Integer, List<ShakeBean>> btnSizeBeanMap = AdConfigUtil.getShakeBeanMap(context, "insert_close_click_area");
        AdConfigUtil.scheduleInsertAdMapWithBtnSize(adBean, position, btnSizeBeanMap, otherConfig);

        // The bean is stored before loading so later callbacks can find it under this key.
        ad.putInfoMap("ad_info_key", adBean);
        ad.applyInterstitialAvd(context, callBack, parent, otherConfig);
    }

    @Override
    public void sendAdEvent(Context context, int action, Map config, int position, boolean isMidas) {
        // The statistic is posted through ThreadUtil rather than run inline. Note that the
        // argument order differs in loadAndDispatch.
        ThreadUtil.post(() -> loadAndDispatch(position, action, context, config, isMidas));
    }

    private void loadAndDispatch(int pAdPosition, int pAction, Context pContext, Map pConfig, boolean pIsMidas) {
        // Looked up by position, so position 5 uses "insert_5". A null bean drops the event.
        InsertAdStatistic bean = AdControlManager.INSTANCE.getInsertStaticBean("insert_" + pAdPosition);
        if (bean != null) {
            if (pAction == 1004) {
                // Each 1004 event creates a new id from the device id, an underscore and the
                // current milliseconds. It is set on the bean before posting so this event carries
                // it.
                requestId = DeviceIdProvider.getDeviceId(pContext) + "_" + System.currentTimeMillis();
                bean.setUniqueId(requestId);
            }
            bean.postStatistic(pContext, pAction, pConfig, pAdPosition, pIsMidas);
        }
    }

    public void destroyInterstitial(InterstitialAvd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }
}
