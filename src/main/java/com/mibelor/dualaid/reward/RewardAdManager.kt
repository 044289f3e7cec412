/*
 * Loads one rewarded video ad for an entry name by connecting an AdSocketClient, then handing the
 * SDK ads it offers to a parallel strategy that picks a best ad. startLoad stores the callbacks
 * and position, then runs runSocketLoad on a new thread. Socket listener events post to the main
 * thread through ThreadUtil and set the sdkLoadFinish, apiDoneFinish and timeOutFinish flags.
 * checkAdResult decides when those flags allow it, sends BI events, caches the winner and calls
 * back. Errors go through notifyErrorOut, which destroys state and calls back with null.
 */
package com.mibelor.dualaid.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AdStatisticUtil.AD_POSITION
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.RewardAvd
import com.android.app.content.avds.apps.AdConfigCache
import com.android.app.content.avds.apps.AdSocketClient
import com.android.app.content.avds.apps.AdSocketClient.AdSocketListener
import com.android.app.content.avds.apps.EntryType
import com.android.app.content.avds.control.AdControlManager
import com.android.app.content.avds.parallel2.AdCallback
import com.android.app.content.avds.reward.RewardAdParallelStrategy
import com.android.app.content.avds.reward.RewardAdParallelStrategyPlus2
import com.android.app.content.avds.splash.SplashManager
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.ThreadUtil
import org.json.JSONObject

/**
 * entry is sent to the socket as its last message and is written into every pull-result BI event
 * as da_entry_name.
 */
class RewardAdManager(private val entry: String) {

    /**
     * Holds the numeric position code (1 main, 2 app) until destroy resets it to -1. It also forms
     * the "video_" key used with AdControlManager.
     */
    private var adPositionType: Int = -1;
    private lateinit var adSocketClient: AdSocketClient
    private lateinit var positionType: AD_POSITION
    /**
     * These three flags gate checkAdResult. The SDK side must finish, and then either the API
     * result or the timeout must arrive.
     */
    private var sdkLoadFinish: Boolean = false
    private var apiDoneFinish: Boolean = false
    private var timeOutFinish: Boolean = false
    /**
     * Set only when the timeout fires before the API result.
     */
    private var timeOutHandled: Boolean = false
    /**
     * The bestSdk pair is written by the strategy's completion Runnable. checkAdResult copies it
     * into bestParallelAd and bestRewardAd when it decides.
     */
    private var bestSdkParallelAd: ParallelAdBean? = null
    private var bestSdkRewardAd: RewardAvd? = null
    private var bestParallelAd: ParallelAdBean? = null;
    private var bestRewardAd: RewardAvd? = null;
    private var adActionCallback: CallBackForAdAction? = null;
    private var adParallelStrategy: AdCallback<RewardAvd>? = null
    /**
     * Stops checkAdResult from deciding twice. Late events such as a timeout that arrives after
     * the API result then return early.
     */
    private var hasCheckAdResult: Boolean = false
    /**
     * Makes destroy a no-op after its first run. Nothing shown clears it again.
     */
    private var destroyed: Boolean = false
    private var callback: Callback? = null
    private var logTag: String = "RewardAdManager"
    /**
     * Set by loadSdkAd. It picks the pull-mode label and whether pullReason goes into the BI
     * events.
     */
    private var realTimePull: Boolean = false
    private var strategyType: String = "#"
    private var userTag: String = "#"
    private var pullReason: String? = null

    /**
     * Receives the chosen ad, or null when the connection, strategy init or selection fails.
     */
    fun interface Callback {
        fun call(ad: RewardAvd?)
    }

    /**
     * Position code 2 maps to AD_POSITION.APP.
     */
    fun loadRewardAdForApp(context: Context, callback: Callback?, adActionCallback: CallBackForAdAction) {
        startLoad(context, 2, callback, adActionCallback)
    }

    /**
     * Position code 1 maps to AD_POSITION.MAIN.
     */
    fun loadRewardAdForMain(context: Context, callback: Callback?, adActionCallback: CallBackForAdAction) {
        startLoad(context, 1, callback, adActionCallback)
    }

    /**
     * Callers must pass 1 or 2. Any other code leaves the lateinit positionType unassigned, and
     * later reads of it in onSdkAdLoaded or loadSdkAd would throw.
     */
    fun startLoad(context: Context,
                  positionType: Int,
                  callback: Callback?,
                  adActionCallback: CallBackForAdAction) {
        this.callback = callback
        this.adActionCallback = adActionCallback
        adPositionType = positionType
        when (adPositionType) {

            1 -> {
                this.positionType = AD_POSITION.MAIN
            }
            2 -> {
                this.positionType = AD_POSITION.APP
            }
        }
        // Creates the status bean that reportAdLoadStatus later reads back under the same "video_"
        // key.
        AdControlManager.createAdBean("video_$adPositionType")
        // The socket connection runs off the calling thread. Results come back through listener
        // callbacks, not through a return value.
        Thread() {
            runSocketLoad(context, callback)
        }.start()
    }

    /**
     * adSocketClient is assigned here, before connect, so the listener bodies can read it safely.
     */
    private fun runSocketLoad(context: Context, callback: Callback?) {
        adSocketClient = AdSocketClient().apply {
            setAdType("video")
            setAdTypeValue(4)
            setAdPosition(EntryType.codeToType(adPositionType))
            setLastMsg(entry)
            setAdSocketListener(object : AdSocketListener {
                override fun onConnected() {
                    LogUtil.logInfo(logTag, "OnSocketClientListener onConnectServerSuccess: ")
                }

                // userTag and strategyType default to "#" until the session is parsed. After that,
                // every BI event and the cached result carry the server's values.
                override fun onSessionParsed() {
                    LogUtil.logInfo(logTag, "OnSocketClientListener onGetSessionId: $adSocketClient")
                    userTag = adSocketClient.adTag
                    strategyType = adSocketClient.strategyVersion
                    AdControlManager.setAdTagBean("video_$adPositionType", userTag, strategyType)
                    // For example, this gives "RewardAdManager-video-<position>-<tag>-<strategy>".
                    logTag = "$logTag-${adSocketClient.getAdType()}-${adSocketClient.getAdPosition()}-$userTag-$strategyType"
                    LogUtil.logInfo(logTag, "onGetSessionId: ${adSocketClient.getAdType()}, ${adSocketClient.getAdPosition()}")
                }

                // An empty list means there is nothing to load, so the SDK side counts as finished
                // at once. Otherwise loadSdkAd sets sdkLoadFinish later, from the strategy's
                // completion Runnable.
                override fun onSdkAdLoaded(sdks: MutableList<ParallelAdBean>) {
                    LogUtil.logInfo(logTag, "OnSocketClientListener onAdSdkDone: $sdks")
                    sdks.apply {
                        LogUtil.logInfo(logTag, "loadSdkAd: pull_type = ${adSocketClient.pullType}")
                        if (this.isEmpty()) {
                            AdStatisticUtil.setSplashLoadTime(positionType, userTag)
                            ThreadUtil.runOnMainThread {
                                sdkLoadFinish = true
                                checkAdResult(context)
                            }
                        } else {
                            ThreadUtil.runOnMainThread {
                                loadSdkAd(context, adPositionType, sdks)
                            }
                        }
                    }
                }

                // Only the arrival of the API list matters here. Its contents are logged by size
                // but are not used for the decision.
                override fun onApiAdLoaded(apis: MutableList<ParallelAdBean>) {
                    LogUtil.logInfo(logTag, "OnSocketClientListener onAdApiDone: " + apis.size)
                    ThreadUtil.runOnMainThread {
                        apiDoneFinish = true
                        checkAdResult(context)
                    }
                }

                // The flags are set on the listener's thread before the post. Only the check
                // itself runs on the main thread.
                override fun onPullTimeout() {
                    LogUtil.logInfo(logTag, "OnSocketClientListener onTimeOut: ")
                    timeOutFinish = true
                    if (!apiDoneFinish) {
                        timeOutHandled = true
                    }
                    ThreadUtil.runOnMainThread {
                        checkAdResult(context)
                    }
                }

                override fun onSocketClosed() {
                    LogUtil.logInfo(logTag, "OnSocketClientListener onDisconnect: ")
                }
            })
        }

        // A false return means no listener events will follow, so the caller is answered with null
        // right away.
        val connect = adSocketClient.connect(context)
        LogUtil.logInfo(logTag, "loadSdkAd: connect = $connect")
        if (!connect) {
            ThreadUtil.runOnMainThread {
                notifyErrorOut(callback)
            }
        }
    }

    /**
     * Synchronized because the main thread posts and the strategy Runnable can both reach this
     * method.
     */
    @Synchronized
    private fun checkAdResult(context: Context) {
        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult")
            return
        }
        LogUtil.logInfo(logTag, "checkAdResult: loadSdkFinish: $sdkLoadFinish, onAdApiDoneFinish: $apiDoneFinish, onTimeOutFinish: $timeOutFinish, hasCheckAdResult: $hasCheckAdResult")

        // A null factory removes the need to wait for the API result or the timeout. With a
        // factory, sdkLoadFinish alone keeps waiting until one of those two flags is set.
        val zmAdFactory = InitFactory.initAdFactory(context, 1000)
        LogUtil.logInfo(logTag, "checkAdResult: zmAdFactory = $zmAdFactory")
        // Decide only once the SDK load is done and the API result or the timeout is in (or no factory exists)
        if (sdkLoadFinish && (zmAdFactory == null || apiDoneFinish || timeOutFinish)) {
            hasCheckAdResult = true
            LogUtil.logInfo(logTag, "checkAdResult: bestSDKRewardAd = $bestSdkRewardAd")
            // Only SDK results are considered. The winner is whatever the strategy's completion
            // Runnable recorded.
            bestParallelAd = bestSdkParallelAd
            bestRewardAd = bestSdkRewardAd
            reportAdLoadStatus()
            LogUtil.logInfo(logTag, "checkAdResult: bestSplash = $bestRewardAd, bestParallelAdBean = $bestParallelAd")
            // On failure, a "pull failed" BI event is sent and the state is torn down. The
            // callback below then receives null.
            if (bestRewardAd == null) {
                LogUtil.logWarn(logTag, "checkAdResult:结果 无最优广告")
                val ads = BiReport.create()
                ads.putKey("da_ad_position_new", AdControlManager.getPositionName(adPositionType))
                ads.putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                ads.putKey("da_entry_name", entry)
                ads.putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                ads.putKey("da_ad_pull_status", "广告拉取失败")
                ads.putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                ads.putKey("da_tag", userTag)
                ads.putKey("da_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                ads.putKey("da_ad_real_time_pull_reason", if (realTimePull) pullReason else null)
                ads.putKey("da_strategy_type", strategyType)
                ads.apply("da_ad_event_show")
                destroy()
            } else {
                // bestParallelAd can be null even when an ad exists, because it mirrors
                // bestSdkParallelAd, which is set only together with a non-null ad. In that case
                // no success event is sent and nothing is cached.
                bestParallelAd?.let { bestParallelAdBean ->
                    val ads: BiReport = BiReport.create()
                    ads.putKey("da_ad_position_new", AdControlManager.getPositionName(adPositionType))
                    ads.putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    ads.putKey("da_entry_name", entry)
                    ads.putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    ads.putKey("da_ad_pull_status", "广告拉取成功")
                    ads.putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    ads.putKey("da_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                    ads.putKey("da_ad_real_time_pull_reason", if (realTimePull) pullReason else null)
                    ads.putKey("da_ad_plat", bestParallelAdBean.adPlat)
                    ads.putKey("da_ad_id", bestParallelAdBean.adId)
                    ads.putKey("da_ad_price", bestParallelAdBean.price)
                    ads.putKey("da_tag", userTag)
                    ads.putKey("da_strategy_type", strategyType)
                    // Load time as measured by the socket client, reported with the winning
                    // platform, id and price.
                    ads.putKey("da_ad_diff_load_time", adSocketClient.adLoadElapsedTime)
                    ads.apply("da_ad_event_show")
                    val json = JSONObject()
                    json.put("adPlat", bestParallelAdBean.adPlat)
                        .put("adId", bestParallelAdBean.adId)
                        .put("price", bestParallelAdBean.price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", userTag)
                        .put("ty", strategyType);
                    // The winner is cached under the "splash" type. The time field is in epoch
                    // seconds.
                    AdConfigCache(context).saveAdResult("splash", EntryType.codeToType(adPositionType), json)
                }
                LogUtil.logInfo(logTag, "checkAdResult: 产生最优广告: $bestParallelAd")
            }
            // Runs on every decision, whether it succeeded or failed.
            callback?.call(bestRewardAd)
        }
    }

    /**
     * i is the position code. It is passed to the strategy's init.
     */
    private fun loadSdkAd(context: Context, i: Int, sdks: MutableList<ParallelAdBean>) {
        LogUtil.logInfo(logTag, "loadSdkAd:")
        Log.d(logTag, "loadSdkAd: ty = ${adSocketClient.strategyVersion}")
        // A strategy version of exactly "v2" selects the Plus2 strategy. Any other value,
        // including the "#" default, selects the base strategy.
        adParallelStrategy = if (TextUtils.equals(adSocketClient.strategyVersion, "v2")) {
            // 使用v2版本策略
            RewardAdParallelStrategyPlus2()
        } else {
            RewardAdParallelStrategy()
        }
        LogUtil.logInfo(logTag, "old loadSdkAd: adParallelStrategy = $adParallelStrategy, postion = $i")

        // This path always counts as a real-time pull with the no-cache reason. That is why the
        // reason is non-null for the !! below.
        realTimePull = true
        pullReason = "无缓存"
        adParallelStrategy?.setFinished(true)
        adParallelStrategy?.setPlatform(pullReason!!)
        adParallelStrategy?.setCallBack(adActionCallback)
        //初始化广告并拉取广告
        val grouped = adSocketClient.groupByArrayIndex(sdks)
        val init = adParallelStrategy?.init(
                context,
                i,
                grouped,
                adSocketClient,
                Runnable {
                    // The completion Runnable records the strategy's best ad. It marks the SDK
                    // side finished even when no ad won, so checkAdResult can still decide.
                    bestSdkRewardAd = adParallelStrategy?.bestAd
                    bestParallelAd = adParallelStrategy?.bestAdBean
                    if (bestSdkRewardAd == null) {
                        Log.d(logTag, "loadSdkAd: destroy003")
                    } else {
                        bestSdkParallelAd = adParallelStrategy?.bestAdBean
                    }
                    Log.d(logTag, "old loadSdkAd:结束 bestSDKSplashAd = $bestSdkRewardAd, bestSDKParallelAdBean = $bestSdkParallelAd")
                    sdkLoadFinish = true
                    checkAdResult(context)
                })
        LogUtil.logInfo(logTag, "loadSdkAd: SplashAdParallelStrategy init = $init, ${userTag}")
        // init returns a nullable Boolean. A null strategy or a false result both take the error
        // path.
        if (init == true) {
            LogUtil.logInfo(logTag, "loadSdkAd: 老策略开屏拉取userTag=${userTag}")
            AdStatisticUtil.setSplashLoadTime(positionType, userTag)
            adParallelStrategy?.loadAds(context, null)
        } else {
            Log.d(logTag, "loadSdkAd: destroy004")
            // This uses the callback field set by startLoad. The error path calls destroy, so a
            // later completion sees cleared state.
            notifyErrorOut(callback)
        }
    }

    /**
     * Destroys first, then calls back with null, so the callback sees this manager already torn
     * down.
     */
    private fun notifyErrorOut(callback: Callback?) {
        Log.d(logTag, "errorOut: " + callback)
        destroy()
        callback?.call(null)
    }

    /**
     * 上报客户端拉单情况
     */
    private fun reportAdLoadStatus() {
        // Reads the bean created in startLoad. Nothing is sent when the bean is missing.
        val adLoadStatusBean = AdControlManager.getAdBean("video_" + adPositionType)
        LogUtil.logInfo(logTag, "reportAdLoadStatus2BI: adLoadStatusBean = $adLoadStatusBean")
        adLoadStatusBean ?: return
        // The request-count event is sent only when at least one request was made.
        if (adLoadStatusBean.requestCount > 0) {
            BiReport.create()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(adPositionType))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告请求汇总")
                    .putKey("da_ad_request_time", adLoadStatusBean.requestCount)
                    .putKey("da_tag", userTag)
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
            // The timeout summary is nested under the request check. For example, requestCount 0
            // with timeoutCount 2 sends neither event.
            if (adLoadStatusBean.timeoutCount > 0) {
                BiReport.create()
                        .putKey("da_ad_position_new", AdControlManager.getPositionName(adPositionType))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告请求超时汇总")
                        .putKey("da_ad_request_time", adLoadStatusBean.timeoutCount)
                        .putKey("da_tag", userTag)
                        .putKey("da_strategy_type", strategyType)
                        .apply("da_ad_event_show")
            }
        }
    }

    /**
     * Idempotent. It releases the strategy and the socket client and clears every decision flag.
     */
    fun destroy() {
        Log.d(logTag, "destory: " + this + ", hasDestroy: " + destroyed)
        if (destroyed) {
            return
        }
        destroyed = true

        // Resetting the position to -1 makes any later AdControlManager key read "video_-1".
        adPositionType = -1
        adParallelStrategy?.destroy()
        adParallelStrategy = null
        bestParallelAd = null
        bestRewardAd = null
        // adSocketClient is lateinit and assigned on the load thread. Before that assignment
        // there is no client to release.
        if (this::adSocketClient.isInitialized) {
            adSocketClient.destroy()
        }
        // Clearing hasCheckAdResult re-opens checkAdResult. The flags below are cleared too, so it
        // cannot proceed until they are set again.
        hasCheckAdResult = false
        sdkLoadFinish = false
        apiDoneFinish = false
        timeOutFinish = false
        timeOutHandled = false
    }

    /**
     * Asks the current strategy whether it can handle the activity and logs the answer. The answer
     * is null when there is no strategy, either before loadSdkAd or after destroy.
     */
    fun showAd(activity: Activity) {
        var showAd = adParallelStrategy?.canHandleActivity(activity)
        Log.d(logTag, "showAd: $activity, showAd = $showAd")
    }
}
