/*
 * Loads, picks and shows one interstitial ad per placement position, and decides whether an
 * interstitial may be shown at all. initInsertParallel resets the per-load flags and opens an
 * AdSocketClient on a worker thread. Its callbacks post back to the main thread to load SDK
 * candidates through a parallel strategy and to build the highest-priced API ad. checkAdResult
 * compares once the SDK side has finished and the API side has answered or timed out. It weighs
 * the SDK winner against the better of the API bid and a cached ad, reports the result, and then
 * hands it to the listener or shows it if a show is pending. showInterstitialAd, the float button
 * helpers, handleJumpAd and the lifecycle hooks show, close and clean up that winner, while static
 * helpers gate display by user status, old-user checks, blacklists and time rules kept in
 * SharedPreferences.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import com.mibelor.dualaid.R;
import android.view.WindowManager;

import com.android.abtest.AbTestManager;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.apps.AdConfigCache;
import com.android.app.content.avds.apps.AdResultPostManager;
import com.android.app.content.avds.apps.AdSocketClient;
import com.android.app.content.avds.apps.EntryType;
import com.android.app.content.avds.bean.AdBean;
import com.android.app.content.avds.bean.AdLoadStatusBean;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.cache.AdCacheManager;
import com.android.app.content.avds.cache.AdHighCacheManager;
import com.android.app.content.avds.parallel2.AdCallback;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.test.AdTestReporter2;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.LifeCycleUtil;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdManager {

    /**
     * Tag for the static frequency-control helpers; instance methods log under logTag instead,
     * which onSessionParsed extends with the session details.
     */
    private static String TAG = "InterstitialAdManager-time";
    /**
     * Ad reported as dismissed when handleJumpAd finishes the rewarded-video activity for source
     * 112; nothing in this class assigns it, so that report is skipped while it is null.
     */
    AdBean closeAdBean;
    private final boolean disabled = false;
    /**
     * Session id from the socket client's getAdTag; it is tagged onto every BI report, the saved
     * ad result and the API ad events.
     */
    String sessionId = "";
    /**
     * View that createFloatAdBtn adds as its own window and resetFloatAdBtn removes;
     * resetFloatAdBtn does nothing while it is null.
     */
    ViewGroup floatAdView;
    WindowManager windowManager;
    /**
     * apiDone, timeOutFinished and sdkLoadFinished are the conditions checkAdResult waits for;
     * initInsertParallel clears all of them at the start of each load.
     */
    private boolean apiDone = false;
    /**
     * Set together with timeOutFinished in onPullTimeout, but only this one is sent to
     * AdResultPostManager and cleared again by destroy().
     */
    private boolean timedOut;
    private boolean sdkLoadFinished = false;
    private boolean timeOutFinished = false;
    /**
     * Winner of the last comparison; closeAdView, onResume and onPause act on it, and destroy()
     * sets it to null.
     */
    InterstitialAvd bestInsertAd;
    /**
     * The SDK winner and its bean come from the parallel manager or strategy callback in
     * loadSdkAd; apiBestAd is the ad that loadApiInsertAd built from an API or cached bean.
     */
    private InterstitialAvd sdkBestAd;
    private InterstitialAvd apiBestAd;
    /**
     * No-ads button config for the current server position, loaded in initInsertParallel;
     * addNoAdBtnView does nothing while it is null.
     */
    ToNoAdBtnBean noAdBtnBean;
    /**
     * True when the winner is the API bid or a cached ad; showInterstitialAd then shows
     * bestInsertAd directly instead of going through the strategy or parallel manager. Nothing in
     * this class sets it back to false.
     */
    private boolean showApiAd = false;
    /**
     * Pending show request: it is set when a show is asked for before an ad is ready, so
     * checkAdResult shows the winner as soon as it is chosen.
     */
    private boolean showInterstitialAd = false;
    /**
     * True once an ad has actually been shown; it blocks a second show and lets onStop record that
     * the app left while an ad was on screen.
     */
    private boolean hasShowAd = false;

    /**
     * Bean of the winning ad (price, platform, id, cache origin); its getFromCache decides
     * callback routing and cache refills in showInterstitialAd.
     */
    ParallelAdBean bestParallelAd;
    private ParallelAdBean sdkBestParallelAd;
    /**
     * Old-policy strategy, either InsertParallelStrategy or InsertStrategy depending on
     * strategyType; it is replaced on each old-policy SDK load and destroyed by destroy().
     */
    AdCallback<InterstitialAvd> insertStrategy;
    private boolean isNewPolicy = false;
    private InterstitialParallelAdManager insertParallelManager;
    /**
     * Makes checkAdResult compare at most once; only destroy() clears it, so a second
     * initInsertParallel without destroy() produces no new result.
     */
    boolean adResultChecked = false;

    /**
     * Remembers which WindowManager holds the float button for each ad, so resetFloatAdBtn removes
     * the view through the same manager that added it.
     */
    private final Map<InterstitialAvd, WindowManager> windowManagers = new HashMap<>();
    //初始化插屏广告状态 0未开始，1加载完毕，2加载失败
    int insertStatus = 0;
    /**
     * Created anew by each connectInsertServer call; checkAdResult and loadApiInsertAd read its
     * prices, win ratio and probe id from it.
     */
    private AdSocketClient socketClient;
    boolean closeAdRequested;
    private boolean paused;
    /**
     * Set by onStop only while an ad has been shown; onResume reads and clears it to decide
     * whether to close the ad after the user returns.
     */
    private boolean stoppedWhileShown;
    /**
     * When true, onResume skips its close check once; onResume and initInsertParallel clear it.
     */
    boolean skipResumeCheck;
    /**
     * For ad sources other than 116 and 117, onResume closes the ad only if this flag and
     * stoppedWhileShown are both set.
     */
    boolean resumeCloseFlag;
    /**
     * Strategy version from the socket; a "v0" prefix picks InsertParallelStrategy in loadSdkAd,
     * and the value is sent with the BI reports.
     */
    private String strategyType;
    //广告位id
    int adPosition;
    /**
     * Set when checkAdResult consulted the high-price cache pool; if the cached ad then lost,
     * showInterstitialAd triggers a refill.
     */
    private boolean fromHighPriceCachePool;

    /**
     * Runs on the main thread; a message with what == 1 marks the close as requested and closes
     * the current ad view.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                closeAdRequested = true;
                closeAdView();
            }
        }
    };
    String logTag = "InterstitialAdManager";
    /**
     * Ad action callback (an InsertAdListener) built per load; it receives dismiss and handle
     * events from the API ad, the strategy, the parallel manager and the cache managers.
     */
    CallBackForAdAction callback = null;
    InterstitialAdListener listener;
    Runnable closeListener;
    /**
     * Start of the config pull, used by reportLoadEnd to report how long the pull took.
     */
    private long loadStartTime;
    /**
     * Time the API or cache winner was picked; getSuccessElapsed measures from it.
     */
    private long successTimeMillis;

    /**
     * 0 while loading, 1 after a comparison has run, 2 when a load found no network.
     */
    public int getInsertStatus() {
        return insertStatus;
    }

    public InterstitialAvd getBestInsertAd() {
        return bestInsertAd;
    }

    public ParallelAdBean getBestParallelAd() {
        return bestParallelAd;
    }

    public void setHasShowAd(boolean hasShowAd) {
        this.hasShowAd = hasShowAd;
    }

    /**
     * Also closes the current ad view when the user is VIP, paying or ad-free, so a caller that
     * only asks about the state ends the ad for those users.
     */
    public boolean isAdShown() {
        Log.d(logTag, "hasSHowAd: " + hasShowAd);
        Application application = GlobalConfig.getApplication();
        if (VipChecker.isVipUser(application)
                || PU.isPayUser(application)
                || VipChecker.isAdFreeUser(application)) {
            closeAdView();
        }
        return hasShowAd;
    }

    public boolean isShowInterstitialAd() {
        Log.d(logTag, "isShowInterstitialAd: " + showInterstitialAd);
        return showInterstitialAd;
    }

    public void setShowInterstitialAd(boolean showInterstitialAd) {
        Log.d(logTag, "setShowInterstitialAd: " + showInterstitialAd);
        this.showInterstitialAd = showInterstitialAd;
    }

    public void setCloseAdRequested(boolean closeAdRequested) {
        this.closeAdRequested = closeAdRequested;
    }

    /**
     * State is cleared through destroy() only when handleJumpAd reports the ad closed; the float
     * button is removed in either case, because handleJumpAd resets it first.
     */
    public void closeAdView() {
        Log.d(logTag, "closeAdView: " + bestInsertAd);
        if (handleJumpAd(bestInsertAd)) {
            destroy();
        }
    }

    /**
     * Puts the ad's floating "no ads" button over the activity that came back to the front.
     */
    static void showFloatAd(InterstitialAdManager manager, Activity activity, ViewGroup floatAdView) {
        // A null manager is ignored.
        if (manager != null) {
            manager.createFloatAdBtn(activity, floatAdView);
        }
    }

    /**
     * Adds the button as its own window over the given context; the WindowManager used is stored
     * against the current winner so that resetFloatAdBtn can remove the button later.
     */
    private void createFloatAdBtn(Context context, View floatAdBtnView) {
        Log.d(logTag, "createFloatAdBtn: " + floatAdBtnView);
        if (floatAdBtnView == null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (bestInsertAd != null) {
            windowManagers.put(bestInsertAd, windowManager);
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;//默认初始值为0,设置成透明
        // Position type and style are the values that initInsertParallel copied from the no-ads
        // button config into ObtainData.
        int noAdBtnInsertPositionType = ObtainData.getNoAdBtnInsertPosType();
        Log.d(logTag, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPositionType);

        int x = 0;
        int y = 0;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int styleType = ObtainData.getNoAdStyle();
        // Combinations not handled below keep the default gravity, zero offsets and wrap-content
        // size. With Gravity.BOTTOM the y offset counts up from the bottom edge. For type 3, a
        // 48px navigation bar and a 50dp that dp2px turns into 150px give y = 198px.
        if (styleType == 1) {
            if (noAdBtnInsertPositionType == 3) {
                //右下角
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                int navigationBarHeight = DensityUtil2.getNavigationBarHeight(context);
                y = DensityUtil2.dp2px(context, 50) + navigationBarHeight;
            } else if (noAdBtnInsertPositionType == 4) {
                //屏幕顶部
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            } else if (noAdBtnInsertPositionType == 5) {
                //右上角
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                x = DensityUtil2.dp2px(context, 50);
            }
        } else if (styleType == 2) {
            if (noAdBtnInsertPositionType == 3) {
                //顶部居中
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // Width leaves 75dp on each side; on a 1080px screen where 75dp is 225px, the
                // button is 1080 - 450 = 630px wide.
                width = DensityUtil2.getScreenWidth(context) - DensityUtil2.dp2px(context, 75) * 2;
            }
        }
        Log.d(logTag, "createFloatAdBtn: getNavigationBarHeight=" +
                DensityUtil2.getNavigationBarHeight(context) + ", " +
                DensityUtil2.dp2px(context, 10));

        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width;
        layoutParams.height = height;
        // The window is not focusable and not touch-modal, so keys and touches outside the button
        // still reach the activity below; the no-limits flag lets the window extend beyond the
        // screen bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // A failed addView is only logged, and the manager stays recorded in windowManagers.
        try {
            windowManager.addView(floatAdBtnView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the float button through the WindowManager recorded for this ad and forgets the
     * entry; with no recorded manager or no view, nothing happens and the entry stays.
     */
    private void resetFloatAdBtn(InterstitialAvd avd) {
        LogUtil.debug(logTag, "resetFloatAdBtn: " + avd);
        if (avd != null) {
            try {
                WindowManager remove = windowManagers.get(avd);
                LogUtil.debug(logTag, "resetFloatAdBtn: windowManager=" + remove);
                if (remove != null & floatAdView != null) {
                    remove.removeViewImmediate(floatAdView);
                    windowManagers.remove(avd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Passed to the socket client as its minimum price on the next connect.
     */
    private int loadTypeId = 0;

    public void setLoadTypeId(int loadTypeId) {
        this.loadTypeId = loadTypeId;
    }

    /**
     * 并行加载插屏逻辑
     */


    public boolean initInsertParallel(final Activity activity, final int position) {
        // Starts one load for a position and returns false only when there is no network; the
        // actual result arrives later through checkAdResult. Without a network, the listener (if
        // set) gets onAdReady(null, null) at once and the status becomes 2.
        boolean netAvailable = PhoneInfoUser.isNetworkConnected(activity);
        Log.d(logTag, "initInsertParallel: loadSdkFinish = " + sdkLoadFinished + ", networkConnected = " + netAvailable + ", = " + position);

        if (!netAvailable) {
            Log.e(logTag, "initInsertParallel: no network");
            if (listener != null) {
                insertStatus = 2;
                listener.onAdReady(null, null);
            }
            return false;
        }
        // Per-load flags go back to their start values; adResultChecked, hasShowAd and the
        // previous winner are left alone, so destroy() must run between loads for a new
        // comparison.
        sdkLoadFinished = false;
        timeOutFinished = false;
        apiDone = false;
        timedOut = false;
        closeAdRequested = false;
        skipResumeCheck = false;
        resumeCloseFlag = false;
        adPosition = position;
        insertStatus = 0;
        // The button config is written into ObtainData so that createFloatAdBtn later places and
        // styles the button for this position.
        noAdBtnBean = AdConfigUtil.getNoAdBtnBean(AdConfigUtil.getServerInsertPosition(position));
        if (noAdBtnBean != null) {
            ObtainData.setNoAdBtnInsertPosType(noAdBtnBean.getInsertPos());
            ObtainData.setNoAdStyle(noAdBtnBean.getBtnStyle());
        }
        // The callback must exist before the worker thread starts, because a failed connect calls
        // its onAdDismiss from that thread.
        callback = new InsertAdListener(this, activity, position);
        // The "insert_<position>" key ties together the load-time, tag and status records that
        // loadSdkAd, checkAdResult and showInterstitialAd read later.
        AdControlManager.INSTANCE.initInsertStaticBean("insert_" + position);
        reportLoadStart();
        AdControlManager.INSTANCE.createAdBean("insert_" + position);
        // The socket connect runs off the main thread; the listener callbacks post ad loading and
        // checkAdResult back to the main thread.
        new Thread(() -> connectInsertServer(position, activity)).start();
        return true;
    }

    /**
     * Configures the socket for interstitial ads at this position and connects; the listener below
     * drives the rest of the load.
     */
    private void connectInsertServer(int position, Activity activity) {
        socketClient = new AdSocketClient();
        socketClient.setMinPrice(loadTypeId);
        socketClient.setAdType("insert");
        socketClient.setAdTypeValue(2);
        socketClient.setAdPosition(EntryType.codeToType(position));
        socketClient.setAdSocketListener(new AdSocketClient.AdSocketListener() {
            @Override
            public void onConnected() {
                LogUtil.debug(logTag, "OnSocketClientListener onConnectServerSuccess: ");
            }

            @Override
            public void onSessionParsed() {
                LogUtil.debug(logTag, "OnSocketClientListener onGetSessionId: ");
                // Session id and strategy version must arrive before SDK loading, because
                // loadSdkAd picks the strategy class from strategyType.
                sessionId = socketClient.getAdTag();
                strategyType = socketClient.strategyVersion;
                AdControlManager.INSTANCE.setAdTagBean("insert_" + position, sessionId, strategyType);
                // From here on, every instance log line carries the ad type, position, session and
                // strategy.
                logTag = logTag + "-" + socketClient.getAdType() + "-" + socketClient.getAdPosition() + "-" + sessionId + "-" + strategyType;
            }

            //sdk完成
            @Override
            public void onSdkAdLoaded(List<ParallelAdBean> sdkParallelAdBeans) {
                String pullType = socketClient.getPullType();
                LogUtil.debug(logTag, ", msg_insert_cache, OnSocketClientListener onAdSdkDone: pull_type = " + pullType);
                // The "max" pull type switches loadSdkAd to InterstitialParallelAdManager; the flag
                // is cleared only by destroy().
                if (TextUtils.equals("max", pullType)) {
                    isNewPolicy = true;
                }
                // With no SDK candidates the SDK side is marked finished at once, so the
                // comparison can go ahead with only the API bid and the cache.
                if (sdkParallelAdBeans == null || sdkParallelAdBeans.isEmpty()) {
                    AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(position), sessionId);
                    ThreadUtil.runOnMainThread(() -> loadSdkParallelFinish(activity));
                } else {
                    // The config-pull end is reported only when SDK candidates arrived.
                    reportLoadEnd();
                    ThreadUtil.runOnMainThread(() -> loadSdkAd(activity, position, sdkParallelAdBeans));
                }
            }

            @Override
            public void onApiAdLoaded(List<ParallelAdBean> apiParallelAdBeanList) {
                LogUtil.debug(logTag, ", msg_insert_cache, OnSocketClientListener onAdApiDone: "
                        + (apiParallelAdBeanList != null ? apiParallelAdBeanList.size() : null)
                        + ", onTimeOutFinish = " + timeOutFinished);
                // After a timeout the API answer is ignored, because onPullTimeout already took
                // the best API price and triggered the comparison.
                if (timeOutFinished) {
                    return;
                }
                // The highest API bid is read on the socket thread; the ad is built and apiDone is
                // set on the main thread before checkAdResult runs.
                ParallelAdBean parallelAdBean = socketClient.getApiHighestPriceParallelAdBean(activity);
                ThreadUtil.runOnMainThread(() -> {
                    apiDone = true;
                    if (parallelAdBean != null) {
                        loadApiInsertAd(activity, parallelAdBean);
                    }
                    checkAdResult(activity);
                });
            }

            @Override
            public void onPullTimeout() {
                LogUtil.debug(logTag, "OnSocketClientListener onTimeOut: ");
                // If the API side already answered, the timeout changes nothing.
                if (apiDone) return;
                timeOutFinished = true;
                timedOut = true;
                //取出最高报价
                ParallelAdBean parallelAdBean = socketClient.getApiHighestPriceParallelAdBean(activity);
                ThreadUtil.runOnMainThread(() -> {
                    if (parallelAdBean != null) {
                        loadApiInsertAd(activity, parallelAdBean);
                    }
                    checkAdResult(activity);
                });
            }

            @Override
            public void onSocketClosed() {
                LogUtil.debug(logTag, "OnSocketClientListener onDisconnect: ");
            }
        });
        // A failed connect is passed on as a dismissed ad, at position 0.
        boolean connected = socketClient.connect(activity);
        Log.d(logTag, "initInsertParallel: connect=" + connected);
        if (!connected) {
            callback.onAdDismiss(0);
        }
    }

    /**
     * Loads the SDK candidates through one of two paths. In either path, sdkLoadFinished is set
     * and checkAdResult is called only from the completion callback, and only while the activity
     * is alive and the user may see ads. Otherwise the comparison never runs for this load.
     */
    private void loadSdkAd(Activity activity, int position,
                           List<ParallelAdBean> sdkParallelAdBeanList) {
        LogUtil.debug(logTag, "loadSdkAd: isNewPolicy = " + isNewPolicy);
        AdControlManager.INSTANCE.recordLoadTime("insert_" + adPosition);
        if (isNewPolicy) {
            LogUtil.debug(logTag, "loadSdkAd: ad 新并行");
            insertParallelManager = new InterstitialParallelAdManager(activity);
            AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(position), sessionId);
            AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(position), sessionId, 1);
            List<List<ParallelAdBean>> list = new ArrayList<>();
            list.add(sdkParallelAdBeanList);
            // The new path passes all candidates as a single group, while the old path lets the
            // socket client split them by array index.
            insertParallelManager.initAds(activity, adPosition, () -> {
                sdkBestAd = insertParallelManager.bestAvd;
                sdkBestParallelAd = insertParallelManager.getBestAd();
                Log.d(logTag, "new loadSdkAd:结束 bestSDKSplashAd = " + sdkBestAd
                        + ", bestSDKParallelAdBean = " + sdkBestParallelAd);
                // The action callback is attached only once loading completes; the old path
                // attaches it right after a successful init.
                insertParallelManager.setCallBack(callback);
                if (activity.isFinishing()) {
                    return;
                }

                // For VIP, paying or ad-free users, a pending show request is cancelled and
                // sdkLoadFinished stays false.
                if (VipChecker.isVipUser(activity)
                        || PU.isPayUser(activity)
                        || VipChecker.isAdFreeUser(activity)) {
                    showInterstitialAd = false;
                } else {
                    LogUtil.debug(logTag, "loadSdkAd: insertAdParallelManager = " + insertParallelManager + ", showInterstitialAd = " + showInterstitialAd);
                    sdkLoadFinished = true;
                    checkAdResult(activity);
                }
            }, list, socketClient);

        } else {
            LogUtil.debug(logTag, "loadSdkAd: ad 老并行");
            // Any strategy from an earlier load is destroyed before a new one replaces it.
            if (null != insertStrategy && !insertStrategy.isDestroyed()) {
                insertStrategy.destroy();
            }
            // Relies on onSessionParsed having set strategyType before SDK candidates arrive.
            if (strategyType.startsWith("v0")) {
                insertStrategy = new InsertParallelStrategy();
            } else {
                insertStrategy = new InsertStrategy();
            }
            AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(position), sessionId);
            List<List<ParallelAdBean>> list = socketClient.groupByArrayIndex(sdkParallelAdBeanList);
            boolean init = insertStrategy.init(activity, adPosition, list, socketClient, () -> {
                // The strategy may have been destroyed and cleared by destroy() before loading
                // finished.
                if (insertStrategy == null) {
                    Log.e(logTag, "loadSdkAd: insertParallelStrategy is null");
                    return;
                }
                sdkBestAd = insertStrategy.getBestAd();
                sdkBestParallelAd = insertStrategy.getBestAdBean();
                LogUtil.debug(logTag, "old loadSdkAd:结束 bestSDKSplashAd = " + sdkBestAd
                        + ", bestSDKParallelAdBean = " + sdkBestParallelAd);

                if (activity.isFinishing()) {
                    return;
                }

                if (VipChecker.isVipUser(activity)
                        || PU.isPayUser(activity)
                        || VipChecker.isAdFreeUser(activity)) {
                    showInterstitialAd = false;
                } else {
                    LogUtil.debug(logTag, "loadSdkAd: insertParallelStrategy = " + insertStrategy + ", showInterstitialAd = " + showInterstitialAd);
                    sdkLoadFinished = true;
                    checkAdResult(activity);
                }
            });
            LogUtil.debug(logTag, "loadSdkAd: init = " + init);
            // Ads are loaded only if init accepted the groups; if it did not, sdkLoadFinished is
            // never set and checkAdResult does not compare for this load.
            if (init) {
                insertStrategy.setCallBack(callback);
                AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(position), sessionId, 1);
                insertStrategy.loadAds(activity, null);
            }
        }
    }

    /**
     * Marks the SDK side done when there are no SDK candidates.
     */
    private void loadSdkParallelFinish(Activity activity) {
        sdkLoadFinished = true;
        checkAdResult(activity);
    }

    /**
     * Synchronized and guarded by adResultChecked, so the comparison runs once per load even
     * though the SDK, API and timeout paths each call it.
     */
    private synchronized void checkAdResult(Activity activity) {
        if (adResultChecked) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult");
            return;
        }
        // When the not-restricted group is on, position 7 is itself a pull into the high-price
        // cache pool, so no winner is computed for it.
        if (AbTestManager.isNotRestricted() && adPosition == 7) {
            LogUtil.debug(logTag, "checkAdResult: JM1 insert高价缓存池拉取, 不需要计算最优广告.");
            return;
        }
        LogUtil.debug(logTag, "checkAdResult: loadSdkFinish = " + sdkLoadFinished
                + ", onAdApiDoneFinish = " + apiDone
                + ", onTimeOutFinish = " + timeOutFinished);
        // With no factory for id 1030 the API side is not waited for, so the finished SDK side
        // alone starts the comparison.
        AvdsFactory zmAdFactory = InitFactory.initAdFactory(activity, 1030);
        LogUtil.debug(logTag, "checkAdResult: loadSdkFinish = " + sdkLoadFinished
                + ", onAdApiDoneFinish = " + apiDone
                + ", onTimeOutFinish = " + timeOutFinished
                + ", zmAdFactory = " + zmAdFactory
                + (", msg_insert_cache"));
        //等待sdk和api的最高价就行竞价（一旦api广告回调成功就停止等待执行竞价）
        if (sdkLoadFinished
                && (zmAdFactory == null
                || apiDone
                || timeOutFinished)) {
            adResultChecked = true;
            // Re-reads the best API bid, which is null when none arrived.
            ParallelAdBean apiParallelAdBean = socketClient.getApiHighestPriceParallelAdBean(activity);
            InterstitialAvd topCacheInsertBean = null;
            ParallelAdBean topCacheAdBean = null;
            int size = 0;
            // Positions 5, 6 and 7 never use a cached ad. Other positions use the low-price cache
            // when JK1 is enabled, or the high-price pool when not restricted.
            if (adPosition != 6
                    && adPosition != 5
                    && adPosition != 7) {
                boolean isJK1 = AbTestManager.isJK1Enabled();
                boolean isJM1 = AbTestManager.isNotRestricted();
                if (isJK1) {
                    //低价缓存
                    size = AdCacheManager.size();
                    topCacheAdBean = AdCacheManager.getFirstAvailableInsertAdCache(adPosition);
                    LogUtil.debug(logTag, "checkAdResult: getFirstAvailableInsertAdCache-> cacheAdBean = " + topCacheAdBean
                            + (", msg_insert_cache"));
                    if (topCacheAdBean != null) {
                        // Only an InterstitialAvd entry is usable; any other cached object leaves
                        // topCacheInsertBean null, even though its bean still competes on price.
                        Object topCache = AdCacheManager.cacheMap.get(topCacheAdBean);
                        if (topCache instanceof InterstitialAvd) {
                            topCacheInsertBean = (InterstitialAvd) topCache;
                        }
                    }
                } else if (isJM1) {
                    //高价缓存
                    fromHighPriceCachePool = true;
                    size = AdHighCacheManager.size();
                    topCacheAdBean = AdHighCacheManager.getFirstAvailableInsertAdCache(adPosition);
                    LogUtil.debug(logTag, "checkAdResult: getFirstAvailableInsertAdCache-> cacheAdBean = " + topCacheAdBean
                            + (", msg_insert_cache"));
                    if (topCacheAdBean != null) {
                        Object topCache = AdHighCacheManager.cacheMap.get(topCacheAdBean);
                        if (topCache instanceof InterstitialAvd) {
                            topCacheInsertBean = (InterstitialAvd) topCache;
                        }
                    }
                }
                LogUtil.debug(logTag, "checkAdResult: " + "adBeanCacheList.size = " + size
                        + (", msg_insert_cache")
                        + ", isJK1 = " + isJK1
                        + ", isJM1 = " + isJM1
                        + ", 实时api广告最优价格: " + (apiParallelAdBean == null ? null : apiParallelAdBean.getPrice())
                        + ", 实时sdk广告最优价格: " + (sdkBestParallelAd == null ? null : sdkBestParallelAd.getPrice() + ", " + sdkBestParallelAd.getLogicPlat() + ", " + sdkBestParallelAd.getAdId())
                        + ", 缓存广告最优价格: " + (topCacheAdBean == null ? null : topCacheAdBean.getPrice() + ", " + topCacheAdBean.getLogicPlat() + ", " + topCacheAdBean.getAdId()));
            }
            ParallelAdBean bestApiOrCache = null;
            InterstitialAvd bestApiOrCacheAd = topCacheInsertBean;
            // The cache beats the API bid only on a strictly higher price, so a tie goes to the
            // API. For example, cache 80 against API 60 picks the cache, and 60 against 60 picks
            // the API.
            if (apiParallelAdBean != null || topCacheAdBean != null) {
                if (topCacheAdBean != null && (apiParallelAdBean == null || topCacheAdBean.getPrice() > apiParallelAdBean.getPrice())) {
                    bestApiOrCache = topCacheAdBean;
                } else {
                    bestApiOrCache = apiParallelAdBean;
                }
                // When the API bid won, its ad is the one loadApiInsertAd built when the API side
                // answered or timed out.
                if (bestApiOrCache != topCacheAdBean) {
                    bestApiOrCacheAd = apiBestAd;
                }
            }
            boolean bestIsSdk = false;
            boolean apiTy = false;
            if (bestApiOrCache != null) {
                //ty=api，且选取的最优方案不是bestApiParallelAdBean，就选取实时api请求的广告
                if ("api".equals(bestApiOrCache.getTy())) {
                    // In that case loadApiInsertAd runs on the cached bean below, and the ad it
                    // builds replaces the cached ad object.
                    if (bestApiOrCache != apiParallelAdBean) {
                        apiTy = true;
                    }
                }
                if (sdkBestParallelAd != null) {
                    // The SDK wins ties: SDK 70 against cache 70 picks the SDK ad, while SDK 70
                    // against cache 80 picks the cache and marks showApiAd.
                    if (sdkBestParallelAd.getPrice() >= bestApiOrCache.getPrice()) {
                        //选sdk最优
                        bestInsertAd = sdkBestAd;
                        bestParallelAd = sdkBestParallelAd;
                        bestIsSdk = true;
                    } else {
                        //选缓存或api最优
                        if (apiTy) {
                            loadApiInsertAd(activity, bestApiOrCache);
                            bestApiOrCacheAd = apiBestAd;
                        }
                        bestInsertAd = bestApiOrCacheAd;
                        bestParallelAd = bestApiOrCache;
                        showApiAd = true;
                        successTimeMillis = System.currentTimeMillis();
                        // The API bean takes over the SDK winner's thread load index, which is
                        // later reported as da_ad_thread_load_index.
                        if (bestApiOrCache == apiParallelAdBean) {
                            apiParallelAdBean.setThreadLoadIndex(sdkBestParallelAd.getThreadLoadIndex());
                        }
                    }
                } else {
                    if (apiTy) {
                        loadApiInsertAd(activity, bestApiOrCache);
                        bestApiOrCacheAd = apiBestAd;
                    }
                    bestInsertAd = bestApiOrCacheAd;
                    bestParallelAd = bestApiOrCache;
                    showApiAd = true;
                    successTimeMillis = System.currentTimeMillis();
                }
            } else {
                // With neither an API bid nor a cached ad, the SDK winner is taken as it is, which
                // may be null.
                bestInsertAd = sdkBestAd;
                bestParallelAd = sdkBestParallelAd;
                bestIsSdk = true;
            }
            //广告竞争失败，数据回传
            if (AbTestManager.isJK1Enabled()) {
                // Losses are reported only through an InsertStrategy, so nothing is reported on
                // the InsertParallelStrategy or new-policy paths.
                if (!(adPosition == 6 || adPosition == 5)) {
                    String tips = "竞价失败的最佳";
                    //A、api不是最优
                    if (apiParallelAdBean != null && bestParallelAd != apiParallelAdBean) {
                        //数据回传
                        if (insertStrategy instanceof InsertStrategy) {
                            ((InsertStrategy) insertStrategy).reportBidFailure(apiParallelAdBean, tips + "API");
                        }
                    }
                    //B、sdk不是最优
                    if (sdkBestParallelAd != null && bestParallelAd != sdkBestParallelAd) {
                        if (insertStrategy instanceof InsertStrategy) {
                            ((InsertStrategy) insertStrategy).reportBidFailure(sdkBestParallelAd, tips + "SDK");
                        }
                    }
                }
            }

            //广告为缓存的
            if (topCacheAdBean != null && bestParallelAd == topCacheAdBean) {
                // A winning cached ad is removed from the pool it came from and flagged as from
                // cache; showInterstitialAd reads that flag for callback routing and refills.
                if (AbTestManager.isJK1Enabled()) {
                    AdCacheManager.removeFromCacheList(topCacheAdBean);
                    bestParallelAd.setFromCache(true);
                    LogUtil.debug(logTag, "checkAdResult: JK1缓存竞胜. " + bestParallelAd);
                } else if (AbTestManager.isNotRestricted()) {
                    AdHighCacheManager.removeFromCacheList(topCacheAdBean);
                    bestParallelAd.setFromCache(true);
                    LogUtil.debug(logTag, "checkAdResult: JM1缓存竞胜. " + bestParallelAd);
                }
            }
            // A losing API bid is queued in the socket client's bidding callback list.
            if (bestIsSdk && apiParallelAdBean != null) {
                socketClient.getBiddingCallbackBeanList().add(apiParallelAdBean);
            }
            // When a non-SDK ad won, the strategy's destroyAllAds gets the SDK winner's bean, and
            // then sendLossNotifications gets the overall winner; with no strategy (new policy)
            // both calls are skipped.
            if (bestInsertAd != null && bestParallelAd != null && insertStrategy != null) {
                if (!bestIsSdk && sdkBestParallelAd != null) {
                    insertStrategy.destroyAllAds(sdkBestParallelAd);
                }
                insertStrategy.sendLossNotifications(bestParallelAd);
            }
            // Status becomes 1 whenever a comparison ran, even when nothing won.
            insertStatus = 1;
            //上报并行广告 请求数据
            reportAdLoadStatus(AdControlManager.INSTANCE.getAdBean("insert_" + adPosition));
            // A null ad or bean is reported as a pull failure. onBidResult(null) tells the
            // strategy that nothing won, so it destroys every ad it holds.
            if (bestInsertAd == null || bestParallelAd == null) {
                LogUtil.info(logTag, "checkAdResult:结果 无最优广告");
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", "插屏广告")
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告拉取失败")
                        .putKey("da_tag", sessionId)
                        .putKey("da_strategy_type", strategyType)
                        .apply("da_ad_event_show");
                if (insertStrategy != null) {
                    insertStrategy.destroyAllAds((ParallelAdBean) null);
                }
            } else {
                // The show position is stamped on the winner before the loss notice goes out and
                // the result is saved.
                bestParallelAd.setShowPosition(adPosition);
                LogUtil.debug(logTag, ", msg_insert_cache, checkAdResult: 产生最优广告: " + bestParallelAd);
                socketClient.sendLossNotification(activity, bestParallelAd);
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", "插屏广告")
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告拉取成功")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", bestParallelAd.getAdPlat())
                        .putKey("da_ad_id", bestParallelAd.getAdId())
                        .putKey("da_ad_thread_load_index", bestParallelAd.getThreadLoadIndex())
                        .putKey("da_ad_is_complete", bestParallelAd.isCompeteAd() ? 1 : 0)
                        .putKey("da_ad_v4_x_val", bestParallelAd.getV4_x_val())
                        .putKey("da_ad_v4_x_diff", bestParallelAd.getV4_x_diff())
                        .putKey("da_ad_price", bestParallelAd.getPrice())
                        .putKey("da_tag", sessionId)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", AdControlManager.INSTANCE.getTimeSinceLoad("insert_" + adPosition))
                        .apply("da_ad_event_show");
                // The result is saved per ad type and entry, with its time in whole seconds.
                JSONObject entryAdResult = new JSONObject();
                try {
                    entryAdResult.put("adPlat", bestParallelAd.getAdPlat())
                            .put("adId", bestParallelAd.getAdId())
                            .put("price", bestParallelAd.getPrice())
                            .put("time", System.currentTimeMillis() / 1000)
                            .put("adTag", sessionId)
                            .put("ty", strategyType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(logTag, "checkAdResult: has exception = " + e.getMessage());
                }
                AdConfigCache entryAdCache = new AdConfigCache(activity);
                entryAdCache.saveAdResult("insert", EntryType.codeToType(adPosition), entryAdResult);
            }
            // The full result goes to AdResultPostManager only when the socket supplied a probe
            // id.
            if (!TextUtils.isEmpty(socketClient.getProbeId())) {
                AdResultPostManager.getInstance().postAdResult(activity,
                        socketClient.getProbeId(),
                        bestParallelAd,
                        socketClient.getApiParallelAdBeanList(),
                        socketClient.isUseCacheConfig(),
                        timedOut
                );
            }
            LogUtil.debug(logTag, "checkAdResult: bestInsertAd = " + bestInsertAd
                    + ", bestParallelAdBean = " + bestParallelAd
                    + ",  mInsertStrategyStatus = " + insertStatus
            );

            // The listener always hears onAdReady, with nulls when nothing won; a pending show
            // request is served right after.
            if (listener != null) {
                listener.onAdReady(bestParallelAd, bestInsertAd);
            }
            if (bestInsertAd != null) {
                AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(adPosition), sessionId, 2);
                Log.d(logTag, "checkAdResult: showInterstitialAd = " + showInterstitialAd);
                if (showInterstitialAd) {
                    showInterstitialAd(activity, adPosition);
                }
            } else {
                // With no ad, the listener also gets onNoAdResult, passing whatever bean was
                // chosen.
                if (listener != null) {
                    listener.onNoAdResult(bestParallelAd, null);
                }
            }
        }
    }

    /**
     * Sends a request summary only when at least one request was made, plus a timeout summary when
     * any of them timed out.
     */
    private void reportAdLoadStatus(AdLoadStatusBean loadStatusBean) {
        LogUtil.debug(logTag, "reportAdLoadStatus2BI: adLoadStatusBean = " + loadStatusBean);
        if (loadStatusBean == null || loadStatusBean.getRequestCount() <= 0) {
            return;
        }

        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                .putKey("da_ad_type_new", "插屏广告")
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告请求汇总")
                .putKey("da_ad_request_time", loadStatusBean.getRequestCount())
                .putKey("da_tag", sessionId)
                .putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show");
        if (loadStatusBean.getTimeoutCount() > 0) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                    .putKey("da_ad_type_new", "插屏广告")
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告请求超时汇总")
                    .putKey("da_ad_request_time", loadStatusBean.getTimeoutCount())
                    .putKey("da_tag", sessionId)
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show");
        }
    }


    /**
     * Builds an interstitial (ad type 2) from a bean's ad data through the factory for its
     * platform and stores it in apiBestAd; with no factory it returns and apiBestAd keeps its old
     * value.
     */
    private void loadApiInsertAd(Activity activity, ParallelAdBean bestParallelAdBean) {
        int adPlat = bestParallelAdBean.getAdPlat();
        String adId = bestParallelAdBean.getAdId();
        AvdsFactory zmAdFactory = InitFactory.initAdFactory(activity, adPlat);
        if (zmAdFactory == null) {
            return;
        }
        zmAdFactory.setAd_source(adPlat);
        apiBestAd = (InterstitialAvd) zmAdFactory.getAD(2);
        // Extra load parameters: the ids, the device OAID, the socket's win ratio, and the shake
        // and close-area settings that AdConfigUtil adds for this bean and position.
        Map<String, Object> onApiLoadMap = new HashMap<>();
        onApiLoadMap.put("adId", adId);
        onApiLoadMap.put("adPlat", adPlat);
        onApiLoadMap.put("oaid", DualaidApkInfoUser.getOAID(activity));
        onApiLoadMap.put("win_ratio", socketClient.winRatio);
        AdConfigUtil.scheduleInsertAdMapWithShakeBean(bestParallelAdBean, adPosition, AdConfigUtil.getShakeBeanMap(activity), onApiLoadMap);
        AdConfigUtil.scheduleInsertAdMapWithBtnSize(bestParallelAdBean, adPosition, AdConfigUtil.getShakeBeanMap(activity, "insert_close_click_area"), onApiLoadMap);
        apiBestAd.onApiLoadSuccess(activity, bestParallelAdBean.getAdData(), new AvdParallelCallBack() {
            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                LogUtil.debug(logTag, "onApiLoadSuccess onAdDismissed: ");
                // The no-argument dismissal is forwarded as position 0.
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int pos) {
                super.onAdDismissed(pos);
                if (callback != null) {
                    callback.onAdDismiss(pos);
                }
            }

            // Per-ad flag, so event 1005 uploads media info only once while event 1004 uploads
            // every time.
            boolean dismissRequested = false;

            @Override
            public void onAdHandle(int type, Map<String, Object> map) {
                super.onAdHandle(type, map);
                LogUtil.debug(logTag, "onApiLoadSuccess onAdHandle: action = " + type
                        + ", bestParallelAdBean = " + bestParallelAdBean
                        + ", " + dismissRequested);
                // Event 1004 on a competing bean with a known price (not -1) carries the winning
                // price.
                if (1004 == type) {
                    if (bestParallelAdBean.isCompeteAd() && bestParallelAdBean.getPrice() != -1) {
                        map.put("win_price", bestParallelAdBean.getPrice());
                    }
                }
                map.put("price_param", bestParallelAdBean.getPrice());
                map.put("tag", sessionId);
                if (1004 == type ||
                        1005 == type) {
                    boolean needReport = true;
                    if (1004 != type && this.dismissRequested) {
                        needReport = false;
                    }
                    if (needReport) {
                        // The upload action is 1 for event 1004 and 2 for event 1005, and the
                        // media is saved under the server insert position.
                        int action = 0;
                        if (type == 1004) {
                            action = 1;
                        } else {
                            action = 2;
                            this.dismissRequested = true;
                        }
                        String serviceFilePath = AdStatisticUtil.scheduleSaveSplashAdMedia(AdConfigUtil.getServerInsertPosition(adPosition),
                                map, bestParallelAdBean.getAdData());
                        AdStatisticUtil.uploadSplashMediaInfo(ParamBuilder.create()
                                .append(serviceFilePath)
                                .put("action", action)
                                .put("ad_ty", "insert")
                                .build());
                    }
                }
                // Events from a cached bean are labelled with the bean's entry label plus
                // "-cache".
                if ((1004 == type ||
                        1006 == type ||
                        1005 == type) && bestParallelAdBean.getFromCache()) {
                    map.put("da_ad_display_source",
                            EntryType.typeToLabel(bestParallelAdBean.getBeanPosition()) + "-cache");
                }
                LogUtil.debug(logTag, "onAdHandle: callBackForAdAction = " + callback);
                // Every event is finally forwarded to the action callback held in the field at the
                // moment the event fires, not the one held when the ad was built.
                if (callback != null) {
                    callback.onHandle(type, map);
                }
            }
        }, null, onApiLoadMap);
    }

    /**
     * Shows the chosen winner, or records a pending request when none is ready so that
     * checkAdResult can show it later. The type argument is a position code, compared against 1, 6
     * and 7 for cache refills.
     */
    public void showInterstitialAd(Activity context, int type) {
        Log.d(logTag, "showInterstitialAd: context = " + context
                + ", showInterstitialAd = " + showInterstitialAd
                + ", hasShowAd = " + hasShowAd
                + ", " + type
        );
        // VIP, paying and ad-free users, and an ad already shown, cancel the request outright.
        if (VipChecker.isVipUser(context)
                || PU.isPayUser(context)
                || VipChecker.isAdFreeUser(context)
                || hasShowAd) {
            showInterstitialAd = false;
        } else {
            Log.d(logTag, "showInterstitialAd: showApiAd = " + showApiAd
                    + ", " + Thread.currentThread().getName()
                    + ", isNewPolicy = " + isNewPolicy
                    + ", " + bestParallelAd
            );
            ParallelAdBean bestParallelAdBean = this.bestParallelAd;
            if (bestParallelAdBean == null) {
                Log.e(logTag, "showInterstitialAd: bestParallelAdBean is null, please check code!!!");
                //要求展示广告，但广告为空，待广告加载完成后再展示
                showInterstitialAd = true;
                return;
            }
            // When this manager has an ad, the manager that last showed one is closed and
            // forgotten first.
            if (lastShowManager != null && bestInsertAd != null) {
                Log.d(logTag, "showInterstitialAd: closeAdView");
                lastShowManager.closeAdView();
                lastShowManager = null;
            }
            // Events for a cached winner come through the cache manager, so the current action
            // callback is handed to the manager that matches the active test group.
            if (bestParallelAd.getFromCache()) {
                //实时call回调
                if (AbTestManager.isJK1Enabled()) {
                    AdCacheManager.setCallBack(callback);
                } else if (AbTestManager.isNotRestricted()) {
                    AdHighCacheManager.setCallBack(callback);
                }
            }
            BiManager.setCommonParam("da_device_type", DensityUtil2.isTablet(context) ? "tablet" : "phone");
            if (showApiAd) {
                if (bestInsertAd != null) {
                    AdStatisticUtil.INSTANCE.uploadInsertShow(context);
                    if (bestParallelAd != null) {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_pull_status", "广告即将展示")
                                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                                .putKey("da_ad_plat", bestParallelAd.getAdPlat())
                                .putKey("da_ad_id", bestParallelAd.getAdId())
                                .putKey("da_ad_price", bestParallelAd.getPrice())
                                .putKey("da_tag", sessionId)
                                .putKey("da_strategy_type", strategyType)
                                .putKey("da_ad_diff_load_time", AdControlManager.INSTANCE.getTimeSinceLoad("insert_" + adPosition))
                                .putKey("da_ad_diff_success_time", getSuccessElapsed())
                                .apply("da_ad_event_show");
                    }
                    try {
                        // Ads that support pre-rendering are rendered and then shown with showAd2;
                        // others use showAd(null). A throw counts as a dismissal through
                        // onAdDismiss(0) and leaves hasShowAd false.
                        if (bestInsertAd.supportPreRender) {
                            bestInsertAd.renderAd(context);
                            bestInsertAd.showAd2(context);
                        } else {
                            bestInsertAd.showAd(null);
                        }
                        showInterstitialAd = false;
                        hasShowAd = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "showInterstitialAd: has exception = " + e.getMessage());
                        if (callback != null) {
                            callback.onAdDismiss(0);
                        }
                    }
                    LogUtil.debug(logTag, "showInterstitialAd: showAd=" + hasShowAd);
                } else {
                    //要求展示广告，但广告为空，待广告加载完成后再展示
                    showInterstitialAd = true;
                }
            } else {
                // The new policy shows through the parallel manager, and its result becomes
                // hasShowAd.
                if (isNewPolicy && insertParallelManager != null) {
                    LogUtil.debug(logTag, "showInterstitialAd: bestInsertAd = " + bestInsertAd);
                    if (bestInsertAd != null) {
                        boolean showAd = insertParallelManager.showAd3(context, (ViewGroup) null);
                        showInterstitialAd = false;
                        hasShowAd = showAd;
                        LogUtil.debug(logTag, "initInsertParallel: showAd=" + showAd);
                    } else {
                        //要求展示广告，但广告为空，待广告加载完成后再展示
                        showInterstitialAd = true;
                    }
                } else if (insertStrategy != null) {
                    LogUtil.debug(logTag, "showInterstitialAd: bestInsertAd = " + bestInsertAd);
                    if (bestInsertAd != null) {
                        // Old policy: the return value of the strategy's canHandleActivity is
                        // taken as hasShowAd.
                        hasShowAd = insertStrategy.canHandleActivity(context);
                        showInterstitialAd = false;
                    } else {
                        //要求展示广告，但广告为空，待广告加载完成后再展示
                        showInterstitialAd = true;
                    }
                } else {
                    //要求展示广告，但广告为空，待广告加载完成后再展示
                    showInterstitialAd = true;
                }
            }

            // Five seconds after any show attempt, the test reporter is closed.
            ThreadUtil.postDelayed(() -> {
                closeTestAd();
            }, 5000L);
            LogUtil.debug(logTag, "showInterstitialAd: showInterstitialAd = " + showInterstitialAd);
            // After a real show, the listener's onNoAdResult receives the shown bean and ad, and
            // this manager becomes lastShowManager.
            if (hasShowAd) {
                if (bestInsertAd != null) {
                    Log.d(logTag, "showInterstitialAd: ad展示插屏");
                }
                if (listener != null) {
                    listener.onNoAdResult(bestParallelAd, bestInsertAd);
                }
                setLastShowManager(this);
            }
            LogUtil.debug(logTag, "showInterstitialAd: showInterstitialAd = " + showInterstitialAd
                    + ", hasShowAd = " + hasShowAd
                    + ", " + fromHighPriceCachePool
            );
            // The remaining steps refill the high-price cache pool only when not restricted, and
            // type 6 returns here too.
            if (!AbTestManager.isNotRestricted()) {
                return;
            }
            if (type == 7) {
                //插屏高价缓存池拉取，不用在请求一次插屏高价缓存
                return;
            }
            if (type == 6) {
                return;
            }
            // A refill starts when a cached ad was used, when a type 1 show found the pool empty,
            // or when the pool was consulted and lost; this runs whether or not the show itself
            // succeeded.
            boolean fetch = false;
            if (bestParallelAd.getFromCache()) {
                LogUtil.debug(logTag, "showInterstitialAd: 使用了高价缓存，触发补充拉取。");
                fetch = true;
            } else if (bestParallelAd.getFromCache() == false
                    && AdHighCacheManager.size() == 0
                    && type == 1) {
                LogUtil.debug(logTag, "showInterstitialAd: 主界面插屏展示，发现高价缓存池中没有广告，触发拉取。");
                fetch = true;
            } else if (bestParallelAd.getFromCache() == false
                    && fromHighPriceCachePool) {
                LogUtil.debug(logTag, "showInterstitialAd: 高价缓存池竞败，触发补充拉取。");
                fetch = true;
            }
            // Only a cached winner sets a price floor: a cached ad priced 120 refills with
            // minPrice 120, while the other cases use 0.
            int minPrice = 0;
            if (fetch) {
                if (bestParallelAd.getFromCache()) {
                    minPrice = bestParallelAd.getPrice();
                }
                InsertAdHelper.pullSplashOrInsertAd(context, minPrice);
            }

        }
    }

    /**
     * Last manager whose ad was actually shown, shared by all instances; showInterstitialAd on
     * another manager closes its ad.
     */
    private static InterstitialAdManager lastShowManager;

    private static void closeTestAd() {
        AdTestReporter2.getInstance().close();
    }

    private static void setLastShowManager(InterstitialAdManager manager) {
        lastShowManager = manager;
        Log.d("InterstitialAdManager", "setLastShowAdManager: " + manager);
    }

    /**
     * 获取插屏跳转的时间间隔
     */
    public long getInterstitialJumpTime() {
        int jumpTime = -1;//单位秒
        String pref = InitFactory.getPref("interstitial", adPosition);
        SharedPreferences preferences = GlobalConfig.getContext().getSharedPreferences("adSwitcher",
                Context.MODE_PRIVATE);
        // Read from the same adSwitcher prefs and position prefix as the frequency settings. A
        // missing value (-1) becomes 5 seconds, so a stored 3 returns 3000 ms and nothing stored
        // returns 5000 ms.
        jumpTime = preferences.getInt(pref +
                "interstitial_jump_time", -1);
        LogUtil.debug(logTag, "getInterstitialAdJumpTime=" + jumpTime);
        if (jumpTime == -1) {
            jumpTime = 5;
        }
        return jumpTime * 1000L;
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Resets the show and result flags and tears down the strategy, the parallel manager and
        // the socket; showApiAd, bestParallelAd and the float button are not touched here.
        Log.d(logTag, "destroy: ");
        hasShowAd = false;
        timedOut = false;
        showInterstitialAd = false;
        isNewPolicy = false;
        adResultChecked = false;
        bestInsertAd = null;
        if (insertStrategy != null) {
            insertStrategy.destroy();
            insertStrategy = null;
        }
        if (insertParallelManager != null) {
            insertParallelManager.destroy();
            insertParallelManager = null;
        }
        if (socketClient != null) {
            socketClient.destroy();
        }
    }

    public static boolean isInsertTimeOk(Context context) {
        // Frequency check for the main position 1, with no package.
        boolean insertTimeIsOk = isInsertTimeOkForPosition(context, 1);
        return insertTimeIsOk;
    }

    public static boolean isInsertTimeOkForPosition(Context context, int position) {
        // Check without a package, so the blacklist step is skipped.
        return isInsertTimeOkForPkg(context, position, null);
    }

    public static boolean isInsertTimeOkForPkg(Context context, int position, String pkg) {
        // Decides whether an interstitial may show at a position, optionally for a package, and
        // reports each outcome to BI. The checks run in order: user status and permissions,
        // old-user status, the package blacklist, a launch check for position 5, then the time
        // rules. The first failing check gives false.
        LogUtil.debug(TAG, "getInsertTimeIsOk: start = " + position);
        // A null context falls back to the application.
        if (context == null) {
            context = GlobalConfig.getApplication();
        }

        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                .putKey("da_ad_type_new", "插屏广告")
                .putKey("da_ad_pull_status", "频控判断开始")
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .apply("da_ad_event_show");
        boolean insertTimeIsOk = false;
        // VIP, paying or ad-free users, and users lacking the checked permissions, all fail here,
        // and the BI reason reads VIP in each of these cases.
        if (VipChecker.isVipUser(context)
                || PU.isPayUser(context)
                || VipChecker.isAdFreeUser(context)
                || !PermissionUtil.hasPermissions(context)) {
            //vip用户不显示广告
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", "插屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "VIP用户")
                    .apply("da_ad_event_show");
        } else {
            //老用户特权判断
            int recordType = 0;
            // Each known position has its own old-user record type; unknown positions use the
            // general isOldMan check instead.
            switch (position) {
                case 1:
                    recordType = 4;
                    break;
                case 2:
                    recordType = 5;
                    break;
                case 3:
                    recordType = 6;
                    break;
                case 4:
                    recordType = 9;
                    break;
                case 5:
                case 6:
                    recordType = 12;
                    break;
                case 7:
                    recordType = 27;
                    break;
                default:
                    recordType = 0;
                    break;
            }
            boolean oldMan;
            if (recordType == 0) {
                oldMan = ShareHelper.getInstance().isOldMan(context);
            } else {
                oldMan = ShareHelper.getInstance().checkOldMan(context, recordType);
            }
            Log.d(TAG, "getInsertTimeIsOk: checkOldMan = " + oldMan);
            if (!oldMan) {
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", "插屏广告")
                        .putKey("da_ad_pull_status", "频控不满足")
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_time_not_ok_reason", "新用户")
                        .apply("da_ad_event_show");
            } else {
                if (!TextUtils.isEmpty(pkg)) {
                    boolean inBlackList = AdConfigUtil.inBlackList(context, pkg, position, 1002);
                    Log.d(TAG, "getInsertTimeIsOk: inBlackListInsert = " + inBlackList);
                    // A blacklisted package returns false at once.
                    if (inBlackList) {
                        //广告黑名单，不显示广告
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                                .putKey("da_ad_type_new", "插屏广告")
                                .putKey("da_ad_pull_status", "频控不满足")
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_time_not_ok_reason", "广告黑名单应用")
                                .putKey("da_pkg", pkg)
                                .apply("da_ad_event_show");
                        return false;
                    }
                }
                // Position 5 also requires DualaidApkInfoUser.isLaunchAppSuccess to hold.
                if (position == 5 && !DualaidApkInfoUser.isLaunchAppSuccess(context)) {
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                            .putKey("da_ad_type_new", "插屏广告")
                            .putKey("da_ad_pull_status", "频控不满足")
                            .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_time_not_ok_reason", "未启动过双开应用")
                            .apply("da_ad_event_show");
                } else {
                    SharedPreferences preferences = context.getSharedPreferences("adSwitcher",
                            Context.MODE_PRIVATE);
                    SharedPreferences timePreferences = context.getSharedPreferences("adSwitcherTime",
                            Context.MODE_PRIVATE);
                    String pref = InitFactory.getPref("interstitial", position);
                    // ti is the period passed to isIntervalReady (missing means it is never
                    // ready), and minInterTime is a minimum gap in minutes, 0 when missing.
                    int ti = preferences.getInt(pref + "time", -1);
                    Log.d(TAG, "getInsertTimeIsOk: pref=" + pref + ", ti = " + ti);
                    int miniTime = preferences.getInt(pref + "minInterTime", 0);
                    long curTime = System.currentTimeMillis();
                    long lastTime = 0;
                    String lasttime = "last_interstitial_time";
                    if (position != 1) {
                        //不是主界面的插屏广告
                        lasttime = lasttime + "_" + position;
                    }
                    // Position 1 reads the plain key and other positions a suffixed one, matching
                    // the keys that rememberInterstitialTime writes.
                    lastTime = timePreferences.getLong(lasttime, 0L);
                    long difftime = Math.abs(curTime - lastTime);
                    LogUtil.debug(TAG, "getInsertTimeIsOk: time:" + ti + "  2 difftime:" + difftime + "  2 lasttime:" + lastTime);
                    // With ti missing, insertTimeIsOk stays false, but the BI failure report below
                    // still runs.
                    if (ti != -1) {
                        boolean isAdIntervalReady = isIntervalReady(context, ti, lastTime, miniTime, position);
                        insertTimeIsOk = isAdIntervalReady;
                    } else {
                        LogUtil.debug(TAG, "getInsertTimeIsOk: isReady: every time no ad");
                    }
                    Log.d(TAG, "getInsertTimeIsOk: timeIsOk = " + insertTimeIsOk);
                    // A second rule spaces positions apart: the gap since the nearest recent show
                    // at a related position must reach minInterTime.
                    lasttime = "last_interstitial_time" + "_" + 4;
                    long appDetailInsertLastTime = timePreferences.getLong(lasttime, 0L);
                    long insertLastTime = timePreferences.getLong("last_interstitial_time", 0L);
                    long minAppDetailGap = 0;
                    // Position 1 compares with positions 2, 3 and 4; positions 2 and 3 with 1 and
                    // 4; positions 4 and 5 with 1, 2 and 3. A key never written reads 0, so its
                    // gap is the whole epoch time and never blocks.
                    if (position == 1) {
                        minAppDetailGap = Math.min(getMinInterstitialGap(timePreferences),
                                Math.abs(curTime - appDetailInsertLastTime));
                    } else if (position == 2 || position == 3) {
                        Log.d(TAG, "getInsertTimeIsOk: interstitialLastTime=" + insertLastTime);
                        long insertGap = Math.abs(curTime - insertLastTime);
                        long appDetailGap = Math.abs(curTime - appDetailInsertLastTime);
                        minAppDetailGap = Math.min(insertGap, appDetailGap);
                    } else if (position == 4 || position == 5) {
                        minAppDetailGap = Math.min(getMinInterstitialGap(timePreferences), Math.abs(curTime - insertLastTime));
                    }
                    // With minInterTime 3 the limit is 180000 ms, so a position-4 show 2 minutes
                    // ago gives a gap of 120000 and blocks position 1. Other positions keep a gap
                    // of 0, which blocks whenever minInterTime is above 0.
                    if (minAppDetailGap < miniTime * 60 * 1000L) {
                        insertTimeIsOk = false;
                    }
                    LogUtil.debug(TAG, "getInsertTimeIsOk: end getInsertTimeIsOk = " + insertTimeIsOk
                            + ", miniTime = " + miniTime
                            + ", " + minAppDetailGap
                            + ", " + curTime);
                    if (insertTimeIsOk) {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                                .putKey("da_ad_type_new", "插屏广告")
                                .putKey("da_ad_pull_status", "频控满足")
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .apply("da_ad_event_show");
                    } else {
                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                                .putKey("da_ad_type_new", "插屏广告")
                                .putKey("da_ad_pull_status", "频控不满足")
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_time_not_ok_reason", "频控时间未到")
                                .apply("da_ad_event_show");
                    }
                }
            }
        }
        return insertTimeIsOk;
    }

    /**
     * Smallest time since the last position-3 or position-2 show; Math.abs keeps it positive if a
     * stored time lies in the future.
     */
    private static long getMinInterstitialGap(SharedPreferences preferences) {
        String shortcutInterstitialLastTime = "last_interstitial_time" + "_" + 3;
        String appInterstitialLastTime = "last_interstitial_time" + "_" + 2;
        long shortcutLastTime = preferences.getLong(shortcutInterstitialLastTime, 0L);
        long appLastTime = preferences.getLong(appInterstitialLastTime, 0L);
        long curTime = System.currentTimeMillis();
        Log.d(TAG, "shortcutInterstitialLastTime = " + shortcutLastTime
                + ", appInterstitialLastTime = " + appLastTime);
        long shortLogGap = Math.abs(curTime - shortcutLastTime);
        long appLogGap = Math.abs(curTime - appLastTime);
        long minGap = Math.min(shortLogGap, appLogGap);
        return minGap;
    }

    /**
     * Stores the current time under the key that isInsertTimeOkForPkg reads for this position: the
     * plain key for 1, a suffixed key otherwise.
     */
    public static void rememberInterstitialTime(int type) {
        LogUtil.debug(TAG, "rememberInterstitialTime: " + type);
        Context app = GlobalConfig.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("adSwitcherTime",
                Context.MODE_PRIVATE);
        long curTime = System.currentTimeMillis();
        String saveLastTime = "last_interstitial_time";
        if (type != 1) {
            //不是主界面插屏
            saveLastTime = saveLastTime + "_" + type;
        }
        preferences.edit().putLong(saveLastTime, curTime).apply();
    }

    /**
     * 判断插屏间隔时间是否已到
     */
    public static boolean isIntervalReady(Context context, int hourTime, long lastTime, int minitime, int type) {
        // hourTime is multiplied by 60000, so it is used in minutes; 0 means always ready and -1
        // means never. The first call per type anchors a start time, and later calls move that
        // anchor to period boundaries, so readiness returns only after the boundary following the
        // last show.
        String asearly = "adSwitcher";
        LogUtil.debug(TAG, "isReady: " + hourTime + ", " + lastTime + ", " + minitime);
        if (hourTime == 0) {
            Log.d(TAG, "isReady: every time show interstitial");
            return true;
        }
        if (hourTime == -1) {
            Log.d(TAG, "isReady: every time no ad");
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(asearly,
                Context.MODE_PRIVATE);
        long startTime = 0;
        int lastPeriod = 0;
        String lastPeriodTag = "interstitial_last_period";
        String usedTag = "is_interstitial_used";
        String startTag = "interstitial_start_time";
        if (type != 1) {
            startTag = startTag + "_" + type;
            lastPeriodTag = lastPeriodTag + "_" + type;
            usedTag = usedTag + "_" + type;
        }
        // The first call for a type stores the current time as the period start.
        boolean isUsed = preferences.getBoolean(usedTag, false);
        if (!isUsed) {
            long curTime = System.currentTimeMillis();
            preferences.edit()
                    .putBoolean(usedTag, true)
                    .putLong(startTag, curTime)
                    .apply();
        }
        // SharedPreferences.apply updates the in-memory values at once, so this read sees a start
        // time written just above.
        startTime = preferences.getLong(startTag, 0);
        lastPeriod = preferences.getInt(lastPeriodTag, 0);
        // A changed period is stored for next time, but this call still uses the previous one:
        // stored 30 and new 60 uses 30 now and 60 on the next call. A stored 0 means none yet and
        // takes the new value.
        if (lastPeriod != hourTime) {
            preferences.edit().putInt(lastPeriodTag, hourTime).apply();
        }
        if (lastPeriod == 0) {
            lastPeriod = hourTime;
        }

        long curTime = System.currentTimeMillis();
        long interval_time = lastPeriod * 60000L;
        Log.v(TAG, "cur minus start>>>>" + (curTime - startTime) / 60000);
        Log.d(TAG, "isReady: " + curTime + ", " + lastTime + ", " + startTime + ", 60000");
        if (startTime > 0) {
            // The last show was before the current window, so it is ready once the window has
            // begun and minitime minutes have passed since that show.
            if (lastTime < startTime) {
                boolean isReady = curTime >= startTime && curTime - lastTime >= minitime * 60000L;
                // If the clock is now at least minitime minutes before the last show, the start is
                // moved back by whole periods to no later than now, and the show is allowed.
                if (curTime < lastTime && lastTime - curTime >= minitime * 60000L) {
                    // For example, start 100, now 40 and period 30 give 100 - 30 * (60 / 30 + 1) =
                    // 10, a boundary at or before now.
                    long earlystartTime = startTime - (interval_time * ((startTime - curTime) / interval_time + 1));
                    preferences.edit().putLong(startTag, earlystartTime).apply();
                    return true;
                }
                return isReady;
            } else {
                if (curTime < lastTime && lastTime - curTime >= minitime * 60000L) {
                    if (curTime < startTime) {
                        long earlystartTime = startTime - (interval_time * ((startTime - curTime) / interval_time + 1));
                        preferences.edit().putLong(startTag, earlystartTime).apply();
                    }
                    return true;
                } else {
                    // Otherwise the start moves to the first boundary after the last show. With
                    // start 0, period 30 minutes, last show at 45 and minitime 5, the new start is
                    // 60. So now 62 is ready (62 > 60, and 17 minutes since the show), and now 55
                    // is not.
                    long startTimeNew = startTime + interval_time * ((lastTime - startTime) / interval_time + 1);
                    Log.v(TAG, "nearest minus last>>>>" + (startTimeNew - lastTime) / 60000);
                    preferences.edit().putLong(startTag, startTimeNew).apply();
                    if (curTime > startTimeNew && curTime - lastTime >= minitime * 60000L) {
                        return true;
                    }
                }
            }
        }
        // A start time of 0 or less is never ready.
        return false;
    }

    public boolean handleJumpAd(InterstitialAvd bestInsertAd) {
        // Closes the given ad and reports whether that worked; the float button is removed first
        // in every case, including a null ad.
        Log.d(logTag, "handleInterstitialJumpAd: " + bestInsertAd);
        resetFloatAdBtn(bestInsertAd);
        if (bestInsertAd == null) {
            return false;
        }
        boolean isSuccess = false;
        if (bestInsertAd != null) {
            try {
                int adSource = bestInsertAd.rootFactory.getAdPlatId();
                Log.d(logTag, "handleInterstitialJumpAd: adSource = " + adSource);
                // For sources 31, 81 and 112, the close finishes every tracked activity whose
                // class is in the fixed list of seven names below; other sources use the ad's own
                // closeAd.
                if (adSource == 31
                        || adSource == 81
                        || adSource == 112) {
                    //三方弹窗无法自动点击跳过，通过finish()所有弹窗页面来处理
                    Iterator<Activity> iterator = LifeCycleUtil.getActivities().iterator();
                    while (iterator.hasNext()) {
                        Activity activity = iterator.next();
                        ComponentName componentName = activity.getComponentName();
                        String className = componentName.getClassName();
                        Log.d(logTag, "handleInterstitialJumpAd: activity=" + className + ", " + activity);
                        if (TextUtils.equals("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity", className)
                                || TextUtils.equals("com.bytedance.sdk.openadsdk.core.component.reward.activity.TTFullScreenVideoActivity", className)
                                || TextUtils.equals("com.alimm.tanx.core.ad.ad.template.rendering.table.screen.TableScreenPortraitActivity", className)
                                || TextUtils.equals("com.baidu.mobads.sdk.api.MobRewardVideoActivity", className)
                                || TextUtils.equals("com.anythink.basead.ui.ATPortraitActivity", className)
                                || TextUtils.equals("com.anythink.basead.ui.ATPortraitTranslucentActivity", className)
                                || TextUtils.equals("com.anythink.basead.ui.ATLandscapeTranslucentActivity", className)) {
                            activity.finish();
                            // For source 112, one of these activities counts as not closed: the
                            // dismiss is reported if closeAdBean is set, and this manager is
                            // destroyed directly. The last matching activity decides the returned
                            // value.
                            if (adSource == 112
                                    && TextUtils.equals("com.baidu.mobads.sdk.api.MobRewardVideoActivity", className)) {
                                isSuccess = false;
                                if (closeAdBean != null) {
                                    //上报关闭点击事件
                                    InsertAdStatistic.reportDismiss(closeAdBean, "关闭广告");
                                }
                                destroy();
                            } else {
                                isSuccess = true;
                            }
                        }
                    }
                } else {
                    isSuccess = bestInsertAd.closeAd();
                }
            } catch (Exception e) {
                // Any exception is logged and yields false.
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public void onResume() {
        // Forwards the resume to the ad, then for positions 1, 5 and 6 closes the ad if the app
        // was stopped while the ad was shown. Sources 116 and 117 close on that alone; others also
        // need resumeCloseFlag. A source-116 ad shown at position 1, stopped and resumed is
        // closed, and is also destroyed when isJDInsertPlat accepts its source.
        int adSource = 0;
        if (bestInsertAd != null) {
            bestInsertAd.onResume();
            adSource = bestInsertAd.getAd_source();
        }
        LogUtil.debug(logTag, "onResume: " + resumeCloseFlag
                + ", " + adPosition
                + ", " + paused
                + ", " + stoppedWhileShown
                + ", " + adSource
                + ", " + skipResumeCheck
        );
        boolean isAS = adSource == 116
                || adSource == 117;
        boolean isKS = AvdsFactory.isJDInsertPlat(adSource);
        boolean isPosition = adPosition == 1
                || adPosition == 5
                || adPosition == 6;
        if (isPosition) {
            if (!skipResumeCheck) {
                if (isAS && stoppedWhileShown
                        || !isAS && resumeCloseFlag
                        && stoppedWhileShown) {
                    closeAdView();
                    if (isKS && bestInsertAd != null) {
                        destroy();
                    }
                    resumeCloseFlag = false;
                }
            }
        }
        // All stop and skip markers are cleared on every resume, so each check applies to a single
        // stop–resume cycle.
        paused = false;
        stoppedWhileShown = false;
        skipResumeCheck = false;
    }

    public void onPause() {
        Log.d(logTag, "onPause: ");
        if (bestInsertAd != null) {
            bestInsertAd.onPause();
        }
        paused = true;
    }

    public void onStop() {
        Log.d(logTag, "onStop: ");
        // Only a stop after a real show counts for onResume.
        if (hasShowAd) {
            stoppedWhileShown = true;
        }
    }

    void destroyInterstitialAd(InterstitialAvd ad) {
        // Null is ignored.
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Shows the "no ads" button of the ad frame in the configured text and colours.
     */
    void addNoAdBtnView(Activity activity, ViewGroup adView) {
        // Needs both the frame and the button config; a frame without btn_ad_to_pay is left
        // unchanged.
        if (adView == null || noAdBtnBean == null) {
            return;
        }
        android.widget.TextView toPay = adView.findViewById(R.id.btn_ad_to_pay);
        if (toPay == null) {
            return;
        }
        if (!TextUtils.isEmpty(noAdBtnBean.getBtnStr())) {
            toPay.setText(noAdBtnBean.getBtnStr());
        }
        // Color.parseColor throws IllegalArgumentException on a bad string; it is caught so the
        // button still becomes visible, and a bad background colour leaves an already set text
        // colour in place.
        try {
            if (!TextUtils.isEmpty(noAdBtnBean.getStrColor())) {
                toPay.setTextColor(android.graphics.Color.parseColor(noAdBtnBean.getStrColor()));
            }
            if (!TextUtils.isEmpty(noAdBtnBean.getBtnColor())) {
                toPay.setBackgroundColor(android.graphics.Color.parseColor(noAdBtnBean.getBtnColor()));
            }
        } catch (IllegalArgumentException e) {
            LogUtil.debug(logTag, "addNoAdBtnView: bad colour " + e.getMessage());
        }
        toPay.setVisibility(View.VISIBLE);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Told once the shown interstitial is dismissed (InsertAdListener.onAdDismiss).
     */
    public void setOnCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }

    public long getSuccessElapsed() {
        // Absolute time since successTimeMillis; if no API or cache winner has been picked yet, it
        // measures from 0.
        return Math.abs(System.currentTimeMillis() - successTimeMillis);
    }

    /**
     * Load and show events for the caller. Within this class only onAdReady and onNoAdResult are
     * called, and onNoAdResult also follows a successful show, with the shown bean and ad.
     */
    public interface InterstitialAdListener {
        void onAdStart();

        void onAdError(int type, String msg);

        void onLoadComplete(Activity activity);

        void onLoadStart(Activity activity, int adPosition);

        void onAdReady(ParallelAdBean parallelAdBean, InterstitialAvd ad);

        void onAdClosed();

        void onShowAd(Activity activity);

        void onNoAdResult(ParallelAdBean result, InterstitialAvd ad);

        void onDismiss(Activity activity);
    }

    private void reportLoadStart() {
        // Stamps loadStartTime so that reportLoadEnd can report how long the config pull took.
        loadStartTime = System.currentTimeMillis();
        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告配置开始拉取")
                .apply("da_ad_event_show");
    }

    private void reportLoadEnd() {
        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(2))
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_diff_load_time", System.currentTimeMillis() - loadStartTime)
                .putKey("da_ad_pull_status", "广告配置拉取结束")
                .apply("da_ad_event_show");
    }
}
