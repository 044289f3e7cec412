/*
 * Splash-ad role for the ParallelAdManager bidding flow. The constructor loads shake settings
 * once. applyAd, reached through the Object-typed override, fills the request map with those
 * settings and stores the ParallelAdBean on the SplashAvd under "ad_info_key". It then starts the
 * splash load with a callback that relays dismiss and handle events to the caller. The selected ad
 * lives in the inherited bestAvd field and its bean in bestAd: getBestAd returns the ad,
 * onActivity rebinds its context, and canShowInGroup reports and then shows it. Statistics go to
 * SplashManager through ThreadUtil.runAsync.
 */
package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel3.ParallelAdManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;
import java.util.Map;

public class SplashAdParallelPlus extends ParallelAdManager<SplashAvd> {
    /**
     * Loaded once at construction and reused by every applyAd, so this instance does not pick up
     * later config changes.
     */
    private Map<Integer, List<ShakeBean>> shakeBeanMap;

    /**
     * GlobalConfig.getContext() is read here, so it must be usable before the first instance is
     * built.
     */
    public SplashAdParallelPlus() {
        logTag = "SplashAdParallelPlus";
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(GlobalConfig.getContext());
    }

    /**
     * String code "splash", kept apart from the integer code in getAdType and the display name in
     * getAdTypeName.
     */
    @Override
    protected String getAdTypeCode() {
        return "splash";
    }

    @Override
    public int getAdType() {
        return 4;
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    public void setRefreshMode(int refreshMode) {
        // default do nothing
    }

    @Override
    public void release() {
        // default do nothing
    }

    @Override
    public boolean isPreloadable() {
        return false;
    }

    /**
     * Returns the ad object held in bestAvd, not the bean held in the bestAd field.
     */
    @Override
    public SplashAvd getBestAd() {
        return getSplashAd();
    }


    public SplashAvd getSplashAd() {
        return bestAvd;
    }

    /**
     * Rebinds the selected ad to the new activity for its later showAd. When nothing is selected,
     * only the log runs.
     */
    @Override
    public void onActivity(Activity activity) {
        logDebug("updateContext: " + activity + ", " + bestAvd);
        if (bestAvd != null) {
            bestAvd.setContext(activity);
        }
    }

    /**
     * The statistic upload and the report both happen before showAd, so they are recorded even if
     * showAd then throws. A null bestAvd, or a null ad context, ends as false.
     */
    @Override
    public boolean canShowInGroup(ViewGroup container) {
        logDebug("showSplash: " + container + ", " + bestAvd);
        try {
            if (bestAvd != null) {
                AdStatisticUtil.INSTANCE.uploadSplashShow(bestAvd.context.getApplicationContext());
                // Report fields come from bestAd, the selected bean, plus the position, tag,
                // strategy type and the two inherited timing getters.
                BiReport.builder()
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
                bestAvd.showAd(container);
                // True after showing unless the bean's platform is 50. Because bestAd is
                // already used in the report, a null bean throws and returns false rather than
                // reaching this check.
                return bestAd == null || bestAd.getAdPlat() != 50;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills map with the shake settings before logging it and before the load, so the SplashAvd
     * receives the scheduled map.
     */
    public void applyAd(Context context, final AvdParallelCallBack callBack, ViewGroup container, Map<String,Object> map, SplashAvd ad, ParallelAdBean parallelAdBean) {
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(parallelAdBean, position, shakeBeanMap, map);
        logDebug("applyAd: adMap="  + map);
        // The "ad_info_key" entry ties the bean to this ad instance.
        ad.putInfoMap("ad_info_key", parallelAdBean);
        ad.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                // A dismissal without a code is relayed as code 0.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int code) {
                // Base handling runs first; with a null callBack the event stops here.
                super.onAdDismissed(code);
                if (callBack != null) {
                    callBack.onAdDismissed(code);
                }
            }

            @Override
            public void onAdHandle(int action, Map<String, Object> rtMap) {
                if (callBack != null) {
                    callBack.onAdHandle(action, rtMap);
                }
            }
        }, container, map);
    }

    /**
     * Entry point from the base, with untyped arguments. vad must be a SplashAvd, or the cast
     * throws ClassCastException.
     */
    @Override
    public void applyAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map map, Object vad, ParallelAdBean parallelAdBean) {
        applyAd(context, callBack, container, map, (SplashAvd) vad, parallelAdBean);
    }

    @Override
    public void sendAdEvent(Context context, int price, Map adMap, int status, boolean isTriggered) {
        // Work is handed to ThreadUtil.runAsync instead of running inline. status becomes the
        // argument named adPlat.
        ThreadUtil.runAsync(() -> dispatchParallelAction(context, price, adMap, status, isTriggered));
    }

    /**
     * Static, so the lambda captures only its parameters, not the manager.
     */
    private static void dispatchParallelAction(Context context, int price, Map adMap, int adPlat, boolean isTriggered) {
        SplashManager.getInstance().reportSplashEvent(context, price, adMap, adPlat, isTriggered);
    }

    /**
     * Null-safe; the ad's destory method does the teardown.
     */
    public void destroyAd(SplashAvd avd) {
        logDebug("destroyAd: " + avd);
        if (avd != null) {
            avd.destory();
        }
    }

    @Override
    public void destroyAd(Object vad) {
        destroyAd((SplashAvd) vad);
    }

}
