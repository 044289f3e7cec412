/*
 * Drives splash ads through the shared parallel-loading machinery of ParallelAdController.
 * prepareAds records load statistics for the current position. Each loadAds call creates a
 * ParallelStrategyLoader and registers it in adItems and logicPlatItems. The loader's callbacks
 * are re-posted to mainHandler, so handleAdListResult, handleStrategyComplete and postBestAd run
 * on that handler's thread whichever thread the loader reports from. Once the base class has
 * settled on bestAvd and bestAdItem, show() reports a BI event and displays that ad in the given
 * container. The shake configuration read in the constructor is merged into the ad's parameter map
 * before each display.
 */
package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel.AdListCallback;
import com.android.app.content.avds.parallel.ParallelAdController;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;
import java.util.Map;

public class SplashParallelManager extends ParallelAdController {

    /**
     * Shake configuration read once at construction; showSplashAd passes it to AdConfigUtil
     * together with the current position.
     */
    private Map<Integer, List<ShakeBean>> shakeBeans;

    @Override
    protected void applyAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map map, Object ad, ParallelAdBean bestAd) {
        // The cast requires every ad object the base class hands over to be a SplashAvd; any other
        // type throws ClassCastException here.
        showSplashAd(context, callBack, container, map, (SplashAvd) ad, bestAd);
    }

    @Override
    public void destroyAd(Object bestSplash) {
        // Same cast rule as applyAd; destroySplashAd ignores a null ad.
        destroySplashAd((SplashAvd) bestSplash);
    }

    public SplashParallelManager(Context context) {
        logTag = "SplashAdParallerManager";
        // 广告摇一摇配置
        shakeBeans = AdConfigUtil.getShakeBeanMap(context);
    }

    @Override
    public void prepareAds(Context context) {
        // Statistics are recorded only when logicPlatCount is positive. Positions 1 to 5 map to
        // MAIN, APP, SHORT, HOME and SWITCH, and anything else maps to OTHER, which is skipped.
        // Example: position 3 gives SHORT, so the load time is stamped and action 1 is uploaded
        // for SHORT.
        logDebug("handleStatistic: logicPlatCount = " + logicPlatCount + ", position = " + position);
        AdStatisticUtil.AD_POSITION adPos = null;
        if (logicPlatCount > 0) {
            switch (position) {
                case 1:
                    adPos = AdStatisticUtil.AD_POSITION.MAIN;
                    break;
                case 2:
                    adPos = AdStatisticUtil.AD_POSITION.APP;
                    break;
                case 3:
                    adPos = AdStatisticUtil.AD_POSITION.SHORT;
                    break;
                case 4:
                    adPos = AdStatisticUtil.AD_POSITION.HOME;
                    break;
                case 5:
                    adPos = AdStatisticUtil.AD_POSITION.SWITCH;
                    break;
                default:
                    adPos = AdStatisticUtil.AD_POSITION.OTHER;
                    break;
            }
            // adPos cannot be null after the switch, so this test only filters out OTHER.
            if (adPos != null && adPos != AdStatisticUtil.AD_POSITION.OTHER) {
                // This overwrites the controller's tag field rather than a local, so the later
                // show() report also carries "X".
                if (TextUtils.isEmpty(tag))
                    tag = "X";
                AdStatisticUtil.INSTANCE.setSplashLoadTime(adPos, tag);
                AdStatisticUtil.INSTANCE.uploadSplashAction(context, adPos, tag, 1);
            }
        }

    }

    @Override
    protected void loadAds(Context context, int lastLogicPlat, List adList, String tag, ParellelAdLevelResultBean levelResultBean, int parallel_num) {
        // A new loader is created per call and kept in both base-class collections, so later
        // lookup by logic plat finds this loader.
        final ParallelStrategyLoader loader = new ParallelStrategyLoader(context);
        logDebug("loadAd: " + context + ", " + lastLogicPlat + ", " + (adList != null && !adList.isEmpty() ? ((ParallelAdBean) adList.get(0)).getLogicPlat() + ", size = " + adList.size() : 0) + ", strategy = " + tag + ", parallel_num = " + parallel_num);
        adItems.add(loader);
        // Requires adList to be non-empty: the first entry's logic plat is the map key. The log
        // line above tolerates null or empty, but this line does not.
        logicPlatItems.put(((ParallelAdBean) adList.get(0)).getLogicPlat(), loader);
        final ParellelAdLevelResultBean resultBean = levelResultBean;
        loader.load(context, lastLogicPlat, adList, tag, levelResultBean, new AdListCallback() {
            @Override
            public void onAdListReady(String type, int plat, List<ParallelAdBean> adInfos) {
                // Re-posting keeps the base-class handling on mainHandler's thread whichever
                // thread the loader calls back on.
                mainHandler.post(() -> {
                    deliverAdListResult(type, plat, adInfos);
                });
            }

            private void deliverAdListResult(String type, int plat, List<ParallelAdBean> adInfos) {
                SplashParallelManager.this.handleAdListResult(type, plat, adInfos);
            }

            @Override
            public void onAdListOver(String strategyType) {
                mainHandler.post(() -> {
                    deliverStrategyComplete(strategyType);
                });
            }

            private void deliverStrategyComplete(String strategyType) {
                SplashParallelManager.this.handleStrategyComplete(strategyType);
            }

            @Override
            public void onAdLoadFinish() {
                logDebug("loadAd: postBestAd " + loader);
                // The best ad is resolved with this specific loader and the result bean captured
                // when loading started.
                mainHandler.post(() -> {
                    deliverBestAd(context, loader, resultBean);
                });
            }

            private void deliverBestAd(Context context, ParallelStrategyLoader loader, ParellelAdLevelResultBean resultBean) {
                postBestAd(context, loader, resultBean);
            }
        }, parallel_num);
    }

    /**
     * Returns true only when a best ad was shown and its item is null or has a plat other than 50.
     * It returns false when there is no best ad, or when any exception is thrown in the report or
     * the display, since that is caught.
     */
    public boolean show(Activity activity, ViewGroup container) {
        logDebug("show: " + activity + ", " + Thread.currentThread().getName() + ", " + loadingStatus + ", " + bestAvd + ", " + bestAdItem);
        boolean resetLoadAdd = false;
        try {
            if (bestAvd != null) {
                AdStatisticUtil.INSTANCE.uploadSplashShow(activity.getApplicationContext());
                // The report reads bestAdItem before the null check below, so a null item ends in
                // the catch without the ad being shown. setContext must precede showAd so the ad
                // renders against the activity.
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", bestAdItem.getAdPlat())
                        .putKey("da_ad_id", bestAdItem.getAdId())
                        .putKey("da_ad_price", bestAdItem.getPrice())
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", getInitElapsedTime())
                        .putKey("da_ad_diff_success_time", getBestElapsedTime())
                        .apply("da_ad_event_show");
                ((SplashAvd) bestAvd).setContext(activity);
                ((SplashAvd) bestAvd).showAd(container);
                if (bestAdItem == null || bestAdItem.getAdPlat() != 50) {
                    resetLoadAdd = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resetLoadAdd;
    }

    protected void showSplashAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> map, SplashAvd splashAdImp, ParallelAdBean bestAd) {
        // 摇一摇参数
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(bestAd, position, shakeBeans, map);
        // The wrapper callback forwards dismiss and handle events to the caller's callBack, and a
        // null callBack is tolerated.
        splashAdImp.applySplashAd(context, new AvdSplashCallBackImp() {

            @Override
            public void onAdDismissed() {
                // A dismissal without a shake selection is forwarded as selectShake 0.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int selectShake) {
                // The parent implementation runs before the caller is notified.
                super.onAdDismissed(selectShake);
                if (callBack != null) {
                    callBack.onAdDismissed(selectShake);
                }
            }

            @Override
            public void onAdHandle(int type, Map<String, Object> shakeMap) {
                if (callBack != null) {
                    callBack.onAdHandle(type, shakeMap);
                }
            }
        }, container, map);
    }

    @Override
    public void sendAdEvent(Context context, int lastLogicPlat, Map map, int parallel_tag, boolean canShowSsp) {
        // Moves the event report off the calling thread; sendAdEvent returns before reporting
        // finishes.
        ThreadUtil.runInBackground(() -> {
            doPreload(context, lastLogicPlat, map, parallel_tag, canShowSsp);
        });
    }

    private static void doPreload(Context context, int lastLogicPlat, Map map, int parallel_tag, boolean canShowSsp) {
        // Delegates to the SplashManager singleton with the arguments unchanged.
        SplashManager.getInstance().reportSplashEvent(context, lastLogicPlat, map, parallel_tag, canShowSsp);
    }

    protected void destroySplashAd(SplashAvd splashAdImp) {
        if (splashAdImp != null) {
            splashAdImp.destory();
        }
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    public int getAdType() {
        // Passed to AdControlManager.getAdTypeName when show() builds its report.
        return 4;
    }

    @Override
    public String getAdTypeCode() {
        return "splash";
    }
}
