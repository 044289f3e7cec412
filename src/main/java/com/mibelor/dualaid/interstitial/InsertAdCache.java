/*
 * Keeps one interstitial ad preloaded for later display, plus a second, pending manager that is
 * closed once the cached load reports its no-ad result. pullAdAtPosition accepts positions 5 and 6
 * and checks the ad interval. If enough time has passed, it runs the caller's callback and starts
 * loadInsertAd. loadInsertAd replaces any earlier cached manager with a new one that loads without
 * showing. Callers then read the best loaded ad through the getters and display it with
 * showCacheInsertAd. The resume, pause, stop and destroy methods forward the host's lifecycle to
 * the same static manager, so at most one cached manager exists at a time.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.splash.SplashManager;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

public class InsertAdCache {
    /**
     * Owned elsewhere and handed in through setPendingManager. It is closed and dropped when the
     * cached load reports onNoAdResult, and dropped without closing in destroyCacheAd.
     */
    private static InterstitialAdManager pendingManager;
    /**
     * The single preloaded manager. It is null until loadInsertAd runs and null again after
     * closeAdView or destroyCacheAd.
     */
    private static InterstitialAdManager cacheManager;
    private static String logTag = "InsertForCache";

    public static void setPendingManager(InterstitialAdManager pendingManager) {
        InsertAdCache.pendingManager = pendingManager;
    }

    public static void pullAdAtPosition(Activity activity, int pos, Runnable postRun) {
        Log.d(logTag, "pullSplashOrInsertAd: position = " + pos);
        // Runs before the position check, so it is counted even for positions that return early.
        SplashManager.addLaunchStatus();
        String posName;
        // Only positions 5 and 6 continue, and the name chosen here is used just for the log line.
        // Any other position returns without loading.
        switch (pos) {
            case 5:
                posName = "switch";
                break;
            case 6:
                posName = "cache";
                break;
            default: {
                return;
            }
        }
        boolean timeIsOk = false;
        boolean insertTimeIsOk = false;
        boolean isAdTime = false;
        //检测插屏广告间隔
        insertTimeIsOk = InterstitialAdManager.isInsertTimeOkForPosition((Context) activity, pos);
        if (insertTimeIsOk) {
            //超过插屏广告间隔
            if (postRun != null) {
                postRun.run();
            }
            isAdTime = true;
        }
        Log.d(logTag, "pullSplashOrInsertAd: timeIsOk = " + timeIsOk + ", insertTimeIsOk = " + insertTimeIsOk + ", isAdTime = " + isAdTime + ", positionName = " + posName);
        if (isAdTime) {
            loadInsertAd(activity, pos);
        }
    }


    public static void closeAdView() {
        Log.d(logTag, "closeAdView: ");
        if (cacheManager != null) {
            cacheManager.closeAdView();
            cacheManager.destroy();
            cacheManager = null;
        }
    }

    private static void loadInsertAd(Activity activity, int position) {
        Log.d(logTag, "loadInsert: " + activity + "," + position);
        // Closing first destroys any earlier cached manager, so a new load replaces the previous
        // one instead of sitting beside it.
        closeAdView();
        cacheManager = new InterstitialAdManager();
        // Loading with display turned off is what makes this a cache: the ad is fetched here and
        // shown later by showCacheInsertAd.
        cacheManager.setShowInterstitialAd(false);
        cacheManager.setAdListener(new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdReady(ParallelAdBean bannerBean, InterstitialAvd bean) {
                Log.d(logTag, "onInsertAdFinish: " + (cacheManager!=null?cacheManager.getInsertStatus():null) + ", " + bannerBean + ", " + bean);
                // Status 1 is only logged here, and no further action is taken when the load
                // completes.
                if(cacheManager != null && cacheManager.getInsertStatus() == 1) {
                    Log.d(logTag, "onInsertAdFinish: cache insert ad load all!!!");
                }
            }

            @Override
            public void onLoadComplete(Activity activity) {
                Log.d(logTag, "onResume: interstitialAdManager resume, " + activity.getComponentName().getClassName());
            }

            @Override
            public void onShowAd(Activity activity) {
                Log.d(logTag, "onPause: interstitialAdManager pause, " + activity.getComponentName().getClassName());
            }

            @Override
            public void onLoadStart(Activity activity, int adPlat) {
                Log.d(logTag, "onStop: interstitialAdManager adPlat = " + adPlat + ", " + activity.getComponentName().getClassName());
            }

            @Override
            public void onDismiss(Activity activity) {
                String pkn = activity.getComponentName().getClassName();
                Log.d(logTag, "onDestory: interstitialAdManager destory => " + pkn);
            }

            @Override
            public void onNoAdResult(ParallelAdBean banner, InterstitialAvd bean) {
                Log.d(logTag, "onAdShow: " + banner + ", " + bean);
                // The pending manager is released at most once, since it is set to null right
                // after closing.
                if(pendingManager != null){
                    pendingManager.closeAdView();
                    pendingManager = null;
                }
            }

            @Override
            public void onAdError(int code, String msg) {
                Log.d(logTag, "onAdClick: interstitialAdManager click: " + code + ", adId = " + msg);
            }

            @Override
            public void onAdStart() {
                long jumpTime = cacheManager.getInterstitialJumpTime();
                Log.d(logTag, "setInterstitialAdJumpTime: jumpTime = " + jumpTime);
            }

            @Override
            public void onAdClosed() {
                Log.d(logTag, "onClickToPay: ");
            }

        });
        // The load starts last, so the listener is already attached before any callback can fire.
        cacheManager.initInsertParallel(activity, position);
    }

    public static InterstitialAvd getCacheInsertAd(){
        InterstitialAvd bestInsertAd = null;
        // Returns null when nothing is cached or the manager has no best ad yet.
        if(cacheManager != null && cacheManager.getBestInsertAd() != null){
            bestInsertAd = cacheManager.getBestInsertAd();
        }
        LogUtil.debug(logTag, "getCacheInsertAd: " + bestInsertAd);
        return bestInsertAd;
    }

    public static ParallelAdBean getCacheParallelAdBean(){
        ParallelAdBean bestInsertAd = null;
        if(cacheManager != null && cacheManager.getBestParallelAd() != null){
            bestInsertAd = cacheManager.getBestParallelAd();
        }
        LogUtil.debug(logTag, "getCacheInsertParallelAdBean: " + bestInsertAd);
        return bestInsertAd;
    }

    public static void showCacheInsertAd(Activity activity){
        Log.d(logTag, "showCacheInsertAd: " + activity);
        if (cacheManager != null) {
            // Turning display back on and clearing the shown flag lets the same preloaded ad be
            // shown, always at position 6.
            cacheManager.setShowInterstitialAd(true);
            cacheManager.setHasShowAd(false);
            cacheManager.showInterstitialAd(activity, 6);
        }
    }

    public static void resumeCacheAd(Activity activity){
        Log.d(logTag, "onResume: ");
        if (cacheManager != null) {
            cacheManager.onResume();
            // A VIP, paid or ad-free user loses the cached ad on resume, so a status change made
            // while the host was away takes effect on return.
            if (VipChecker.isVip(activity) || PU.hasPaid(activity)
                    || VipChecker.isAdFree(activity)) {
                InsertAdCache.closeAdView();
            }
        }
    }

    public static void pauseCacheAd(){
        Log.d(logTag, "onPause: " + InsertAdCache.cacheManager);
        if (cacheManager != null) {
            // Display stays off after a pause until showCacheInsertAd turns it back on.
            cacheManager.setShowInterstitialAd(false);
            cacheManager.onPause();
        }
    }

    public static void stopCacheAd(){
        Log.d(logTag, "onStop: " + InsertAdCache.cacheManager);
        if (cacheManager != null) {
            cacheManager.onStop();
        }
    }

    public static void destroyCacheAd(){
        Log.d(logTag, "onDestroy: ");
        if (cacheManager != null) {
            cacheManager.destroy();
            cacheManager = null;
        }
        // Unlike closeAdView, this also forgets the pending manager, without closing it.
        pendingManager = null;
    }

}
