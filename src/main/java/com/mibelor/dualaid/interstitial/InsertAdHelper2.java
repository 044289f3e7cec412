/*
 * Drives interstitial ads for two positions through static state shared by all callers: the
 * current InterstitialAdManager, the last ad fetched from InsertAdCache, and a pending manager to
 * close. showAd checks per-position timing, runs the caller's runnable and reports a chain of BI
 * events. It then either shows the cached ad when it can still be used, or falls back to pullAd,
 * which releases any previous manager and creates and initialises a new one. The Activity
 * lifecycle methods forward to the cached ad (only once one has been fetched) and to the current
 * manager.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.util.Log;

import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

public class InsertAdHelper2 {

    private static final String TAG = "InsertForSwitch";
    /**
     * At most one manager is held. loadInsert replaces it, while release and onDestroy null it
     * out.
     */
    private static InterstitialAdManager manager;
    /**
     * Set only in showAd from InsertAdCache. The lifecycle methods forward to the cache only when
     * it is non-null.
     */
    private static InterstitialAvd cachedAd;
    /**
     * Closed by the next load's onNoAdResult when that result carries a non-null ad.
     */
    private static InterstitialAdManager pendingCallback;

    public static void setPendingCallback(InterstitialAdManager callback) {
        pendingCallback = callback;
        // The same manager is also given to InsertAdCache, so both sides refer to one object.
        InsertAdCache.setPendingManager(callback);
    }

    public static void pullAd(Activity activity, int position, Runnable then) {
        Log.d(TAG, "pullSplashOrInsertAd: position = " + position);
        // Always starts a fresh load, passing the position through unchanged.
        InsertAdHelper2.loadInsert(activity, position);
    }

    public static void release() {
        // Null-checked, so repeated calls are harmless. The view is closed before destroy, and the
        // field is nulled so the next loadInsert starts from scratch.
        if (manager != null) {
            manager.closeAdView();
            manager.destroy();
            manager = null;
        }
    }

    private static void loadInsert(Activity activity, int position) {
        Log.d(TAG, "loadInsert: " + activity + "," + position);

        // The previous manager is released first so it is not left running once the field is
        // overwritten.
        release();
        manager = new InterstitialAdManager();
        // do pre config before init
        manager.setShowInterstitialAd(true);
        manager.setAdListener(new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onNoAdResult(ParallelAdBean parallelAdBean, InterstitialAvd interstitialAvd) {
                Log.d(TAG, "onAdShow: " + parallelAdBean + ", " + interstitialAvd);
                // The pending manager is closed only when a no-ad result still carries an
                // InterstitialAvd. It is then cleared so it is closed only once.
                if (pendingCallback != null) {
                    if (interstitialAvd != null) {
                        pendingCallback.closeAdView();
                        pendingCallback = null;
                    }
                }
            }

            @Override
            public void onAdError(int i, String s) {
                Log.d(TAG, "onAdClick: interstitialAdManager click: " + i + ", adId = " + s);
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onClickToPay: ");
            }

            @Override
            public void onAdStart() {
                // Reads the static field, meaning whichever manager is current when the callback
                // fires.
                long jumpTime = manager.getInterstitialJumpTime();
                Log.d(TAG, "setInterstitialAdJumpTime: jumpTime = " + jumpTime);
            }

            @Override
            public void onLoadStart(Activity activity, int i) {
                Log.d(TAG, "onStop: interstitialAdManager adPlat = " + i + ", " + activity.getComponentName().getClassName());
            }

            @Override
            public void onLoadComplete(Activity activity) {
                Log.d(TAG, "onResume: interstitialAdManager resume, " + activity.getComponentName().getClassName());
            }

            @Override
            public void onShowAd(Activity activity) {
                Log.d(TAG, "onPause: interstitialAdManager pause, " + activity.getComponentName().getClassName());
            }

            @Override
            public void onDismiss(Activity activity) {
                String className = activity.getComponentName().getClassName();
                Log.d(TAG, "onDestory: interstitialAdManager destory => " + className);
            }

            @Override
            public void onAdReady(ParallelAdBean parallelAdBean, InterstitialAvd interstitialAvd) {
                // Null-checked because release or onDestroy may already have cleared the manager
                // by the time this callback arrives.
                Log.d(TAG, "onInsertAdFinish: " + (manager != null ? manager.getInsertStatus() : null) + ", " + parallelAdBean + ", " + interstitialAvd);
            }
        });
        // Initialisation comes last, after the show flag and listener are set, so early callbacks
        // already reach the listener.
        manager.initInsertParallel(activity, position);
    }


    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume: cacheInsertAd = " + cachedAd);
        // The cache is resumed only after showAd has fetched a cached ad at least once.
        if (cachedAd != null) {
            InsertAdCache.resumeCacheAd(activity);
        }
        if (manager != null) {
            manager.onResume();
        }

        // For VIP, paid or ad-free users the manager is released right after being resumed, so no
        // interstitial remains live for them.
        if (VipChecker.isVip(activity) || PU.isPaidUser(activity) || VipChecker.isAdFree(activity)) {
            release();
        }
    }


    public static void onPause() {
        Log.d(TAG, "onPause: cacheInsertAd = " + cachedAd);
        if (cachedAd != null) {
            InsertAdCache.pauseCacheAd();
        }
        Log.d(TAG, "onPause: " + manager);
        if (manager != null) {
            manager.onPause();
        }
    }

    public static void onStop() {
        Log.d(TAG, "onStop: " + manager);
        if (cachedAd != null) {
            InsertAdCache.stopCacheAd();
        }
        if (manager != null) {
            manager.onStop();
        }
    }

    public static void onDestroy() {
        // Unlike pause and stop, this destroys the cache without checking cachedAd first.
        InsertAdCache.destroyCacheAd();
        Log.d(TAG, "onDestroy: ");
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
        // Cleared so a later load cannot close a manager from before this destroy.
        pendingCallback = null;
    }

    public static void showAd(Activity activity, int position, Runnable runnable) {
        Log.d(TAG, "showAd: " + activity + ", " + position);
        // The launch status is counted for every call, including positions that the switch below
        // rejects.
        SplashManager.addLaunchStatus();


        String positionName = null;

        // Only position 5 ("switch") and 6 ("cache") continue. For example, position 3 returns
        // here without running the runnable or logging anything more.
        switch (position) {
            case 6:
                positionName = "cache";
                break;
            case 5:
                positionName = "switch";
                break;
            default:
                return;
        }

        boolean insertTimeIsOk = InterstitialAdManager.isInsertTimeOkForPosition(activity, position);
        boolean timeIsOk = false;
        // The runnable runs only when the timing check passes, and it runs before any cache lookup
        // or load.
        if (insertTimeIsOk) {
            if (runnable != null) {
                runnable.run();
            }
            timeIsOk = true;
        }
        Log.d(TAG, "showAd: timeIsOk = false" +
                ", insertTimeIsOk = " + insertTimeIsOk +
                ", isAdTime = " + timeIsOk +
                ", positionName = " + positionName);


        if (!timeIsOk) {
            // When the timing check fails, the cached ad is destroyed so a stale ad is not shown
            // on a later call.
            InsertAdCache.destroyCacheAd();
            return;
        }

        // The first event in the chain marks the start of the cache check. Each later event
        // reports which branch was taken.
        BiReport
                .builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "开始判断缓存")
                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                .apply("da_ad_event_show");

        // Both the ad and its bean must be present. If either is missing, the call takes the
        // no-cache branch.
        cachedAd = InsertAdCache.getCacheInsertAd();
        ParallelAdBean bean = InsertAdCache.getCacheParallelAdBean();

        if (cachedAd != null && bean!=null) {
            BiReport
                    .builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "有缓存广告")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_plat", bean.getAdPlat())
                    .putKey("da_ad_id", bean.getAdId())
                    .putKey("da_ad_price", bean.getPrice())
                    .putKey("da_tag", bean.getTag())
                    .apply("da_ad_event_show");
            // A usable cached ad is shown and the method returns, so no new load starts. Otherwise
            // control falls through to pullAd.
            if (cachedAd.cacheCanUse()) {
                Log.d(TAG, "showAd: cache insert ad exits");
                BiReport
                        .builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "缓存广告有效")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", bean.getAdPlat())
                        .putKey("da_ad_id", bean.getAdId())
                        .putKey("da_ad_price", bean.getPrice())
                        .putKey("da_tag", bean.getTag())
                        .putKey("da_ad_cache_time", cachedAd.cacheDiffTime() / 1000L)
                        .apply("da_ad_event_show");
                InsertAdCache.showCacheInsertAd(activity);
                return;
            } else {
                BiReport
                        .builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "缓存广告无效")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", bean.getAdPlat())
                        .putKey("da_ad_id", bean.getAdId())
                        .putKey("da_ad_price", bean.getPrice())
                        .putKey("da_tag", bean.getTag())
                        .putKey("da_ad_cache_time", cachedAd.cacheDiffTime() / 1000L)
                        .apply("da_ad_event_show");
            }
        } else {

            BiReport
                    .builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "没有缓存广告")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .apply("da_ad_event_show");
        }

        // Reached when there is no cached ad or it cannot be used. A fresh load starts for the
        // same position.
        pullAd(activity, position, runnable);

    }
}
