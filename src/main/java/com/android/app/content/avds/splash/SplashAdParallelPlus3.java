/*
 * Splash-ad role on the ParallelAdManager2 base. Shake settings are loaded once when an instance
 * is built. The base's Object-typed applyAd casts to SplashAvd and calls applyAvd, which schedules
 * those settings into the request map, tags the ad with its ParallelAdBean under "ad_info_key" and
 * starts the splash load. A callback relays dismiss and handle events back to the caller. The
 * inherited bestAvd holds the selected ad and bestAd its bean: onActivity rebinds the ad and
 * canShowInGroup reports and then shows it. Statistics go to SplashManager via
 * ThreadUtil.runAsync.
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
import com.android.app.content.avds.parallel4.ParallelAdManager2;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;
import java.util.Map;

public class SplashAdParallelPlus3 extends ParallelAdManager2<SplashAvd> {
    /**
     * Fetched once in the constructor and reused by each applyAvd call, so later config changes do
     * not reach this instance.
     */
    private Map<Integer, List<ShakeBean>> shakeBeanMap;

    /**
     * The shake map is read from GlobalConfig.getContext() here, so that context must exist before
     * construction.
     */
    public SplashAdParallelPlus3() {
        logTag = "SplashAdParallelPlus3";
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(GlobalConfig.getContext());
    }

    @Override
    protected String getAdTypeCode() {
        // In this base the string type is "splash" and the integer code 4 comes from
        // getAdType.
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
     * Returns the ad in bestAvd; the similarly named bestAd field is the bean used in reports.
     */
    @Override
    public SplashAvd getBestAd() {
        return getSplashAd();
    }


    public SplashAvd getSplashAd() {
        return bestAvd;
    }

    /**
     * Moves the selected ad onto the given activity for its later showAd. Without a selection,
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
     * Both the upload and the report precede showAd, so they are recorded even when showAd throws.
     * No selected ad, or a null ad context, gives false.
     */
    @Override
    public boolean canShowInGroup(ViewGroup container) {
        logDebug("showSplash: " + container + ", " + bestAvd);
        try {
            if (bestAvd != null) {
                AdStatisticUtil.INSTANCE.uploadSplashShow(bestAvd.context.getApplicationContext());
                // The bean in bestAd supplies the platform, id and price; the other fields are the
                // position, start mode, foreground state, tag, strategy type and two timing
                // values.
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
                // True after showing unless the platform is 50; a null bestAd throws in the
                // report above and gives false.
                return bestAd == null || bestAd.getAdPlat() != 50;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Base entry point: vad must be a SplashAvd, or this cast throws ClassCastException.
     */
    @Override
    public void applyAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map map, Object vad, ParallelAdBean parallelAdBean) {
        applyAvd(context, callBack, container, map, (SplashAvd) vad, parallelAdBean);
    }

    public void applyAvd(Context context, final AvdParallelCallBack callBack, ViewGroup container, Map<String,Object> map, SplashAvd ad, ParallelAdBean parallelAdBean) {
        // Filling map happens before logging and before applySplashAd, so the load receives the
        // scheduled settings.
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(parallelAdBean, position, shakeBeanMap, map);
        logDebug("applyAvd: adMap="  + map);
        // Bean stored on the ad under "ad_info_key".
        ad.putInfoMap("ad_info_key", parallelAdBean);
        ad.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                // A dismissal without a code reaches the callback as code 0.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int code) {
                // The superclass runs first; when callBack is null, nothing further happens.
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
        // Passed to ThreadUtil.runAsync rather than run inline; status is received as the
        // parameter named adPlat.
        ThreadUtil.runAsync(() -> dispatchParallelAction(context, price, adMap, status, isTriggered));
    }

    /**
     * Static, so the task holds only its captured parameters.
     */
    private static void dispatchParallelAction(Context context, int price, Map adMap, int adPlat, boolean isTriggered) {
        SplashManager.getInstance().reportSplashEvent(context, price, adMap, adPlat, isTriggered);
    }

    /**
     * Null-safe; the ad's destory method tears it down.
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
