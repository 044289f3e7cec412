/*
 * Splash-ad role on the ParallelAdManager base. Shake settings are read once in the constructor.
 * The Object-typed applyAd casts to SplashAvd and delegates to the typed applyAd, which schedules
 * those settings into the request map, tags the ad with its ParallelAdBean under "ad_info_key" and
 * starts the splash load. The callback for that load forwards dismiss and handle events to the
 * caller. The inherited bestAvd field holds the selected ad and bestAd holds its bean: getBestAd
 * and getSplashAd return the ad, onActivity rebinds it, and canShowInGroup reports and displays
 * it. sendAdEvent logs, then queues the report to SplashManager.
 */
package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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

/**
 * 描述: 开屏角色2
 */
public class SplashAdParallelPlus2 extends ParallelAdManager<SplashAvd> {
    /**
     * Read once in the constructor and shared by every applyAd call, so config edits after
     * construction are not seen here.
     */
    private Map<Integer, List<ShakeBean>> shakeBeanMap;

    /**
     * Needs GlobalConfig.getContext() to be available at construction time, because the shake map
     * is loaded here.
     */
    public SplashAdParallelPlus2() {
        logTag = "SplashAdParallelPlus2";
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(GlobalConfig.getContext());
    }

    /**
     * Returns the string code "splash"; the integer code and the display name come from the two
     * methods below.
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
     * Gives back the ad object in bestAvd, not the bean stored in the bestAd field.
     */
    @Override
    public SplashAvd getBestAd() {
        return getSplashAd();
    }


    public SplashAvd getSplashAd() {
        return bestAvd;
    }

    /**
     * Lets the selected ad show with the current activity. When no ad is selected, only the log
     * runs.
     */
    @Override
    public void onActivity(Activity activity) {
        logDebug("updateContext: " + activity + ", " + bestAvd);
        if (bestAvd != null) {
            bestAvd.setContext(activity);
        }
    }

    /**
     * The statistic upload and the report both come before showAd, so they stand even if showAd
     * throws. With no selected ad, or a null ad context, the result is false.
     */
    @Override
    public boolean canShowInGroup(ViewGroup container) {
        logDebug("showSplash: " + container + ", " + bestAvd);
        try {
            if (bestAvd != null) {
                AdStatisticUtil.INSTANCE.uploadSplashShow(bestAvd.context.getApplicationContext());
                // Fields come from the bean in bestAd (platform, id, price) plus the position,
                // start mode, foreground state, tag, strategy type and the two timing values.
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
                // True after showing unless the platform is 50. A null bestAd throws in the
                // report above and ends as false.
                return bestAd == null || bestAd.getAdPlat() != 50;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Base entry with untyped arguments. A vad that is not a SplashAvd throws ClassCastException
     * at this cast.
     */
    @Override
    public void applyAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map map, Object vad, ParallelAdBean parallelAdBean) {
        applyAd(context, callBack, container, map, (SplashAvd) vad, parallelAdBean);
    }

    public void applyAd(Context context, final AvdParallelCallBack callBack, ViewGroup container, Map<String,Object> map, SplashAvd ad, ParallelAdBean parallelAdBean) {
        // The scheduling runs before the log and before applySplashAd, so both see the filled map.
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(parallelAdBean, position, shakeBeanMap, map);
        logDebug("applyAd: adMap="  + map);
        // Binds the bean to this ad under "ad_info_key".
        ad.putInfoMap("ad_info_key", parallelAdBean);
        ad.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                // Routes the no-code dismissal through the coded variant with 0.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int code) {
                // Base behaviour runs before forwarding; a null callBack ends the event here.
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

    @Override
    public void sendAdEvent(Context context, int price, Map adMap, int status, boolean isTriggered) {
        // The price value is logged under the label "action" before the report is queued.
        Log.d(logTag, "handleParallelAdStatistic: action = " + price);
        ThreadUtil.runAsync(() -> dispatchParallelAction(context, price, adMap, status, isTriggered));
    }

    /**
     * Static, so the queued task keeps no reference to this manager.
     */
    private static void dispatchParallelAction(Context context, int price, Map adMap, int adPlat, boolean isTriggered) {
        SplashManager.getInstance().reportSplashEvent(context, price, adMap, adPlat, isTriggered);
    }

    /**
     * Null-safe; teardown is done by the ad's destory method.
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
