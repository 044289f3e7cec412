/*
 * Loads an interstitial ad for the main screen through a single static InterstitialAdManager.
 * pullSplashOrInsertAd records a launch with SplashManager and calls loadInsert with load source
 * 7. loadInsert first tears down any previous manager through closeAdView, so only one manager is
 * held at a time. It then configures a new manager not to show the ad and starts it with
 * initInsertParallel. Every listener callback only logs.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.util.Log;

import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.splash.SplashManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

public class InsertAdHelper {

    /**
     * Shared by all calls. It is null before the first load and after closeAdView.
     */
    private static InterstitialAdManager insertAd;
    private static String logTag = "InsertForPool";


    /**
     * 主页面 拉去闪屏和插屏
     */
    public static void pullSplashOrInsertAd(final Activity activity, int price) {
        Log.d(logTag, "pullSplashOrInsertAd:" + activity + ", price = " + price);
        SplashManager.addLaunchStatus();
        loadInsert(activity, 7, price);
    }

    /**
     * Closes and destroys the manager before clearing the field. Calling it when nothing is loaded
     * does nothing.
     */
    public static void closeAdView() {
        Log.d(logTag, "closeAdView: ");
        if (null != insertAd) {
            insertAd.closeAdView();
            insertAd.destroy();
            insertAd = null;
        }
    }

    private static void loadInsert(final Activity activity, int loadFrom, int price) {
        Log.d(logTag, "loadInsert: " + activity + "," + loadFrom + ", " + price);

        // Dropping the previous manager here means a second pull replaces the first instead of
        // running alongside it.
        closeAdView();

        insertAd = new InterstitialAdManager();
        // The price argument is passed through unchanged as the load type id.
        insertAd.setLoadTypeId(price);
        insertAd.setShowInterstitialAd(false);
        insertAd.setAdListener(new InterstitialAdManager.InterstitialAdListener() {

            @Override
            public void onAdReady(ParallelAdBean body, InterstitialAvd insertAvd) {
                Log.d(logTag, "onInsertAdFinish: " + ((null != insertAd) ? insertAd.getInsertStatus() : null)
                        + ", " + body + ", " + insertAvd);
                // Reads the static field rather than a captured manager, so a callback arriving
                // after closeAdView sees null and skips the check. A status of 1 is only logged.
                if (null != insertAd && insertAd.getInsertStatus() == 1) {
                    Log.d(logTag, "onInsertAdFinish: cache insert ad load all!!!");
                }
            }

            @Override
            public void onNoAdResult(ParallelAdBean body, InterstitialAvd insertAvd) {
                Log.d(logTag, "onAdShow: " + body + ", " + insertAvd);
            }

            @Override
            public void onAdStart() {
                // The jump time is read from the current manager and only logged.
                long interstitialJumpTime = insertAd.getInterstitialJumpTime();
                Log.d(logTag, "setInterstitialAdJumpTime: jumpTime = " + interstitialJumpTime);
            }

            @Override
            public void onAdError(int code, String adId) {
                Log.d(logTag, "onAdClick: interstitialAdManager click: " + code + ", " + "adId = " + adId);
            }

            @Override
            public void onAdClosed() {
                Log.d(logTag, "onClickToPay: ");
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
            public void onDismiss(Activity activity) {
                String className = activity.getComponentName().getClassName();
                Log.d(logTag, "onDestory: interstitialAdManager destory => " + className);
            }

            @Override
            public void onLoadStart(Activity activity, int adPlat) {
                Log.d(logTag, "onStop: interstitialAdManager adPlat = "
                        + adPlat + ", " + activity.getComponentName().getClassName());

            }
        });

        // Called last, after the load type, the show flag and the listener are in place.
        insertAd.initInsertParallel(activity, loadFrom);
    }
}
