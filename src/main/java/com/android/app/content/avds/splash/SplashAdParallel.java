/*
 * Splash-ad strategy for the ParallelStrategy bidding flow. requestAd fills the request map with
 * shake settings and stores the ParallelAdBean on the SplashAvd under "ad_info_key", where
 * getAdObject reads it back. It then starts the splash load with a callback that relays dismiss
 * and handle events to the caller's AvdParallelCallBack. The selected ad and its bean sit in the
 * inherited bestAd and bestAdBean fields: onActivity rebinds the ad's context, and canShowInGroup
 * reports a show event and then displays the ad. sendAdEvent passes statistics to SplashManager
 * through ThreadUtil.runAsync.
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
import com.android.app.content.avds.parallel2.ParallelStrategy;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;
import java.util.Map;

/**
 * 开屏角色
 */
public class SplashAdParallel extends ParallelStrategy<SplashAvd> {
    /**
     * Shake settings keyed by integer. They are re-read from AdConfigUtil at the start of every
     * requestAd, so config changes reach the next request.
     */
    private Map<Integer, List<ShakeBean>> shakeBeanMap;

    /**
     * Points the selected ad at the new activity so that its later showAd uses it. With no ad
     * selected yet, this only logs.
     */
    @Override
    public void onActivity(Activity activity) {
        Log.d("SplashAdParallel", "updateContext: " + activity + ", " + bestAd);
        if (bestAd != null) {
            bestAd.setContext(activity);
        }
    }

    @Override
    public void loadAd(Context context, ParallelAdBean parallelAdBean) {
        LogUtil.logVerbose("SplashAdParallel", "postAdPrice: " + parallelAdBean);
    }

    /**
     * Uploads the show statistic, sends the report, then shows bestAd in container. Returns false
     * when no ad is selected or when any step throws, including a null bestAdBean or a null ad
     * context.
     */
    @Override
    public boolean canShowInGroup(ViewGroup container) {
        LogUtil.logVerbose("SplashAdParallel", "showSplash: " + container + ", " + bestAd);
        try {
            if (bestAd != null) {
                AdStatisticUtil.INSTANCE.uploadSplashShow(bestAd.context.getApplicationContext());
                // The show event records the position and type names, cold or hot start from
                // SplashManager, and whether an activity is resumed. It also records the bean's
                // platform, id and price, the tag, the strategy type and both timing values.
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", bestAdBean.getAdPlat())
                        .putKey("da_ad_id", bestAdBean.getAdId())
                        .putKey("da_ad_price", bestAdBean.getPrice())
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", getCacheDuration())
                        .putKey("da_ad_diff_success_time", getElapsedTime())
                        .apply("da_ad_event_show");
                bestAd.showAd(container);
                // True after showing unless the bean's platform is 50. A null bestAdBean never
                // reaches this check, because the report above has already thrown.
                return bestAdBean == null || bestAdBean.getAdPlat() != 50;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Object getAdObject(SplashAvd avd) {
        return avd.getValueFromInfoMap("ad_info_key");
    }

    @Override
    public void requestAd(Context context, final AvdParallelCallBack callBack, ViewGroup container, Map<String,Object> map, SplashAvd ad, ParallelAdBean parallelAdBean) {
        // The map is filled before logging and before applySplashAd, so the ad load sees the shake
        // settings.
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(context);
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(parallelAdBean, adPosition, shakeBeanMap, map);
        Log.d("SplashAdParallel", "applyAvd: adMap="  + map);
        // Stored so getAdObject can return this bean for this avd.
        ad.putInfoMap("ad_info_key", parallelAdBean);
        ad.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                // A dismissal without a code is relayed as code 0, so the callback always receives
                // a code.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int code) {
                // Base handling runs first; a null callBack drops the event here.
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
    public void sendAdEvent(Context context, int price, Map<String, Object> adMap, int status, boolean isTriggered) {
        // Handed to ThreadUtil.runAsync instead of running inline. The status argument arrives as
        // the parameter named adPlat.
        ThreadUtil.runAsync(() -> dispatchParallelAction(context, price, adMap, status, isTriggered));
    }

    /**
     * Static, so the queued lambda holds only its captured arguments and not this strategy.
     */
    private static void dispatchParallelAction(Context context, int price, Map adMap, int adPlat, boolean isTriggered) {
        SplashManager.getInstance().reportSplashEvent(context, price, adMap, adPlat, isTriggered);
    }

    @Override
    public void destroyAd(SplashAvd avd) {
        Log.d("SplashAdParallel", "destroyAd: " + avd);
        if (avd != null) {
            avd.destory();
        }
    }

    /**
     * Integer code that canShowInGroup passes to AdControlManager to get the report's type name.
     */
    @Override
    protected int getAdType() {
        return 4;
    }

    @Override
    protected String getAdTypeName() {
        return "splash";
    }

    @Override
    public String getStrategyName() {
        return "<开屏>";
    }

    @Override
    public boolean isPreloadable() {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public void setRefreshMode(int refreshMode) {
        // do nothing
    }
}
