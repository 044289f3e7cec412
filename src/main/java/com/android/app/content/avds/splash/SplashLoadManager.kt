/*
 * Loads one splash ad for an entry position by running a socket-driven bid between SDK ads and
 * API-delivered ads, then picks one to show. loadSplash resets per-load state, reports the start,
 * and opens an AdSocketClient on a background thread. The client's listener callbacks drive the
 * rest. The SDK list goes to either SplashParallelManager or one of several older parallel
 * strategies, while the API list or a pull timeout builds an API ad through apiAdWillShow. Each
 * path sets a completion flag and calls checkAdResult, which decides once per load, records the
 * winner in showSplashAd and bestParallelAdBean, reports it and invokes the caller's
 * SplashCallback; showAd later renders the winner, and destroy clears the load state.
 */
package com.android.app.content.avds.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AvdParallelCallBack
import com.android.app.content.avds.AvdsFactory
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.SplashAvd
import com.android.app.content.avds.control.AdControlManager
import com.android.app.content.avds.parallel2.AdCallback
import com.android.app.content.avds.apps.AdConfigCache
import com.android.app.content.avds.apps.AdResultPostManager
import com.android.app.content.avds.apps.AdSocketClient
import com.android.app.content.avds.apps.EntryType
import com.android.app.content.avds.bean.AdLoadStatusBean
import com.android.app.content.avds.test.TestAdHelper
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.ParamBuilder
import com.galtenor.kxqp.util.ThreadUtil
import org.json.JSONObject

/**
 * Holds the state of one load cycle at a time; loadSplash and destroy reset it, and destroy is
 * open so subclasses can extend the teardown.
 */
open class SplashLoadManager {

    /**
     * Set by reportAdStart and read by reportAdEnd, so the elapsed time reported runs from the
     * start of the pull to the arrival of a non-empty SDK list.
     */
    private var loadStartTime = 0L
    /**
     * Best ad from whichever SDK parallel loader ran; it stays null when that loader found
     * nothing.
     */
    var bestSplashAd: SplashAvd? = null
        private set
    /**
     * Set only when the SDK loader returned a non-null ad; while it is null, checkAdResult picks
     * the API ad without comparing prices.
     */
    private var bestSdkParallelAdBean: ParallelAdBean? = null
    /**
     * Built by apiAdWillShow for the highest-priced API bean; it becomes showSplashAd only when
     * the API side wins in checkAdResult.
     */
    private var apiSplashAd: SplashAvd? = null
    /**
     * Final choice made by checkAdResult and passed to the callback; null means no ad is available
     * for this load.
     */
    var showSplashAd: SplashAvd? = null
        private set
    /**
     * The SDK finish handlers write this first, then checkAdResult overwrites it with the winning
     * bean; showAd and the reports read the final value.
     */
    var bestParallelAdBean: ParallelAdBean? = null
        private set
    /**
     * Older strategy object; it is used only when hasNewConfig is false, and its loss and destroy
     * notifications run only in that case.
     */
    private var adParallelStrategy: AdCallback<SplashAvd>? = null
    /**
     * Newer loader; it is used only when hasNewConfig is true.
     */
    private var newAdParallelLoader: SplashParallelManager? = null
    var adSocketClient: AdSocketClient? = null
        private set
    /**
     * Set when the pull times out before the API list arrives and forwarded to
     * AdResultPostManager; loadSplash and destroy clear it.
     */
    var forceAdDisplay = false


    // 广告回调
    fun interface SplashCallback {
        /**
         * Receives the chosen ad, or null on no network, a connect failure, a loader init failure
         * or an empty result.
         */
        fun call(ad: SplashAvd?)
    }

    //接口广告完成标志
    private var adApiDoneFinish = false
    /**
     * SDK side done: set after the SDK loader finishes or immediately when the SDK list is empty;
     * checkAdResult requires it before deciding.
     */
    private var loadSdkFinish = false
    /**
     * Once set, a later API list is ignored, so only one of the API arrival and the timeout
     * prepares the API ad.
     */
    private var timeOutFinish = false
    private var showApiAd = false
    /**
     * True when the server's pullType is "max"; it selects SplashParallelManager over the older
     * strategies. loadSplash does not reset it; only destroy does.
     */
    var hasNewConfig = false
    /**
     * Time the API ad won the bid; getDiffSuccessTime measures from it.
     */
    private var apiAdSelectTime: Long = 0L

    /**
     * Makes the decision in checkAdResult run once per load even though three callbacks may reach
     * it; destroy clears it.
     */
    private var hasCheckAdResult = false

    private var callBackForAdAction: CallBackForAdAction? = null

    /**
     * onSessionParsed appends type, position, adTag and strategy to the current value, so logs
     * after the session carry them.
     */
    var tag = "SplashLoadManagerForProbe"
    /**
     * Derived from splashPosition in loadSplash; an unmapped code keeps whatever value was there
     * before.
     */
    var adPosition = AdStatisticUtil.AD_POSITION.OTHER
        private set

    /**
     * Stays "#" until the socket session is parsed, so reports sent before that carry "#".
     */
    var adTag = "#"
    var strategyType = "#"

    /**
     * Set by loadSplash and reset to -1 by destroy. It also keys AdControlManager entries as
     * "splash_<value>" and can be rewritten by the API ad's click and exposure handling.
     */
    var splashPosition = -1

    init {
        Log.d(tag, "init: $this")
    }

    /**
     * 拉取广告，并缓存广告
     * @param context
     * @param splashPosition 广告位置 1 冷启动 2 应用内 3 短视频
     * @param splashCallback 广告回调
     */
    fun loadSplash(context: Context, splashPosition: Int, splashCallback: SplashCallback?) {
        // 添加网络拦截
        val networkConnected = PhoneInfoUser.isDualAidActive(context)
        // Entry point: resets flags, reports the start and hands off to connectSocket on a new
        // thread; the result arrives later through splashCallback.
        Log.d(tag, "loadSplash: splashPosition = $splashPosition, networkConnected = $networkConnected")
        // The early return sits inside the callback check, so with a null callback the load goes
        // on without a network.
        if (!networkConnected) {
            Log.e(tag, "loadSplash: no network")
            if (splashCallback != null) {
                splashCallback.call(null)
                destroy()
                return
            }
        }
        // Clears shared SplashManager state before this load starts.
        SplashManager.getInstance().reset()
        // These resets do not touch loadSdkFinish, adApiDoneFinish or timeOutFinish; those are
        // cleared only by destroy, so a reused instance relies on destroy having run.
        hasCheckAdResult = false
        forceAdDisplay = false
        bestSdkParallelAdBean = null
        showApiAd = false
        this.splashPosition = splashPosition
        // Example: splashPosition 3 maps to SHORT, while 0 or 6 leave adPosition unchanged.
        adPosition = when (splashPosition) {
            1 -> AdStatisticUtil.AD_POSITION.MAIN

            2 -> AdStatisticUtil.AD_POSITION.APP

            3 -> AdStatisticUtil.AD_POSITION.SHORT

            4 -> AdStatisticUtil.AD_POSITION.HOME

            5 -> AdStatisticUtil.AD_POSITION.SWITCH

            else -> adPosition
        }
        // Runs after splashPosition is assigned because the report reads its position name.
        reportAdStart()
        // Resets the shown flag, click type and status bean under a key such as "splash_2" for
        // position 2; reportAdLoadStatus and showAd read the same key later.
        AdControlManager.setAdFlag("splash_$splashPosition", false)
        AdControlManager.setSplashClickType("splash_$splashPosition", "无")
        AdControlManager.createAdBean("splash_$splashPosition")

        // Runs the socket work off the caller's thread; the listener callbacks move onto the UI
        // thread before they touch the decision flags.
        Thread { connectSocket(splashPosition, context, splashCallback) }.start()
    }

    private fun connectSocket(splashPosition: Int, context: Context, splashCallback: SplashCallback?) {
        // A new client is made for every load and replaces the previous reference; destroy
        // releases it but leaves the reference set.
        adSocketClient = AdSocketClient()
        adSocketClient?.adType = "splash"
        // The same value 4 is passed to getAdTypeName in the reports and to getAD when the API ad
        // is built.
        adSocketClient?.setAdTypeValue(4)
        adSocketClient?.setAdPosition(EntryType.codeToType(splashPosition))
        adSocketClient?.setAdSocketListener(object : AdSocketClient.AdSocketListener {
            override fun onConnected() {
                LogUtil.logInfo(tag, "OnSocketClientListener onConnectServerSuccess: ")
            }

            // Copies the session's adTag and strategy into fields used by every later report,
            // registers them with AdControlManager and extends the log tag.
            override fun onSessionParsed() {
                LogUtil.logInfo(tag, "OnSocketClientListener onGetSessionId: $adSocketClient")
                adTag = adSocketClient!!.adTag
                strategyType = adSocketClient!!.strategyVersion
                AdControlManager.setAdTagBean("splash", adTag, strategyType)
                tag = "$tag-${adSocketClient!!.adType}-${adSocketClient!!.adPosition}-$adTag-$strategyType"
                LogUtil.logInfo(tag, "onGetSessionId: ${adSocketClient!!.adType}, ${adSocketClient!!.adPosition}")
            }

            // Called with the SDK candidates. A pullType of "max" switches loadSdkAd to the newer
            // loader; an empty list marks the SDK side finished at once, so the decision waits
            // only on the API side.
            override fun onSdkAdLoaded(sdkAdList: MutableList<ParallelAdBean>) {
                LogUtil.logInfo(tag, "OnSocketClientListener onAdSdkDone: ${sdkAdList.size}")
                LogUtil.logInfo(tag, "loadSdkAd: pull_type = ${adSocketClient?.pullType}")
                if (TextUtils.equals(adSocketClient?.pullType, "max")) {
                    hasNewConfig = true
                }
                prepareSplash(context, splashPosition)
                if (sdkAdList.isEmpty()) {
                    AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
                    ThreadUtil.runOnUiThread {
                        loadSdkFinish = true
                        checkAdResult(context, splashCallback)
                    }
                } else {
                    // The pull-end event is reported only when there are SDK ads to load.
                    reportAdEnd()
                    ThreadUtil.runOnUiThread {
                        loadSdkAd(context, splashPosition, sdkAdList, splashCallback)
                    }
                }
            }

            // Ignored after a timeout. Otherwise the highest-priced API bean is chosen off the UI
            // thread, and on the UI thread the code marks the API side done, builds that ad and
            // tries to decide.
            override fun onApiAdLoaded(apiAdList: MutableList<ParallelAdBean>) {
                LogUtil.logInfo(tag, "OnSocketClientListener onAdApiDone: ${apiAdList.size}, onTimeOutFinish = $timeOutFinish ")
                //如果超时了，就直接返回。
                if (timeOutFinish) {
                    return
                }
                var bestApi = adSocketClient?.getApiHighestPriceParallelAdBean(context)
                ThreadUtil.runOnUiThread {
                    adApiDoneFinish = true
                    LogUtil.logInfo(tag, "OnSocketClientListener onAdApiDone: loadSdkFinish = $loadSdkFinish")
                    if (bestApi != null) {
                        apiAdWillShow(context, bestApi)
                    }
                    checkAdResult(context, splashCallback)
                }
            }

            // Ignored if the API list already arrived. Otherwise it marks the timeout, forces
            // display and builds the API ad from whatever API bean the client holds, so
            // checkAdResult can decide without waiting for the API side.
            override fun onPullTimeout() {
                LogUtil.logInfo(tag, "OnSocketClientListener onTimeOut: onAdApiDoneFinish=$adApiDoneFinish, loadSdkFinish=$loadSdkFinish")
                if (adApiDoneFinish) {
                    return
                }
                timeOutFinish = true
                forceAdDisplay = true
                var bestApi = adSocketClient?.getApiHighestPriceParallelAdBean(context)
                ThreadUtil.runOnUiThread {
                    LogUtil.logInfo(tag, "OnSocketClientListener onTimeOut: loadSdkFinish = $loadSdkFinish")
                    if (bestApi != null) {
                        apiAdWillShow(context, bestApi)
                    }
                    checkAdResult(context, splashCallback)
                }
            }

            override fun onSocketClosed() {
                LogUtil.logInfo(tag, "OnSocketClientListener onDisconnect: ")
            }
        })
        // A failed connect ends the load on the UI thread through onLoadError, which destroys and
        // then reports null.
        val connect = adSocketClient!!.connect(context)
        LogUtil.logInfo(tag, "loadSplash: connect = $connect")
        if (!connect) {
            ThreadUtil.runOnUiThread {
                onLoadError(splashCallback)
            }
        }
    }

    /**
     * Reports the pull-end event with the time since reportAdStart.
     */
    private fun reportAdEnd() {
        BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(splashPosition))
            .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_diff_load_time", System.currentTimeMillis() - loadStartTime)
            .putKey("da_ad_pull_status", "广告配置拉取结束")
            .apply("da_ad_event_show")
    }

    /**
     * Records loadStartTime before reporting, so reportAdEnd can compute the difference.
     */
    private fun reportAdStart() {
        loadStartTime = System.currentTimeMillis()
        BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(splashPosition))
            .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_pull_status", "广告配置开始拉取")
            .apply("da_ad_event_show")
    }

    private fun prepareSplash(context: Context, splashPosition: Int) {}

    /**
     * Decides the winner once per load. It returns without deciding until the SDK side is done and
     * one of these holds: no factory for code 1030, the API list arrived, or the pull timed out.
     * For example, with SDK done, the API side pending and a factory present, it returns and waits
     * for the next caller.
     */
    @Synchronized
    private fun checkAdResult(context: Context, splashCallback: SplashCallback?) {
        if (hasCheckAdResult) {
            Log.e(tag, "checkAdResult: hasCheckAdResult")
            return
        }
        LogUtil.logInfo(tag, "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $adApiDoneFinish, onTimeOutFinish: $timeOutFinish, hasCheckAdResult: $hasCheckAdResult")
        val zmAdFactory = InitFactory.initAdFactory(context, 1030)
        LogUtil.logInfo(tag, "checkAdResult: zmAdFactory = $zmAdFactory")
        // hasCheckAdResult is set inside this branch, so calls that do not meet the condition
        // leave it false and a later call can still decide.
        if (loadSdkFinish && (zmAdFactory == null || adApiDoneFinish || timeOutFinish)) {
            hasCheckAdResult = true
            //竞价成功
            var bidSuc = false

            LogUtil.logInfo(tag, "checkAdResult: bestSplash = $bestSplashAd")
            adSocketClient?.apply {
                //竞价
                var best = this.getApiHighestPriceParallelAdBean(context)
                if (best != null) {
                    bestSdkParallelAdBean?.apply {
                        if (price < best.price) {
                            // The winning API bean takes the SDK bean's threadLoadIndex for the
                            // success report.
                            best.threadLoadIndex = threadLoadIndex
                            showApiAd = true
                            apiAdSelectTime = System.currentTimeMillis()
                            bestParallelAdBean = best
                            showSplashAd = apiSplashAd
                            bidSuc = false
                        } else {
                            bestParallelAdBean = bestSdkParallelAdBean
                            showSplashAd = bestSplashAd
                            bidSuc = true
                        }
                    } ?: kotlin.run {
                        showApiAd = true
                        apiAdSelectTime = System.currentTimeMillis()
                        bestParallelAdBean = best
                        showSplashAd = apiSplashAd
                        bidSuc = false
                    }
                } else {
                    bestParallelAdBean = bestSdkParallelAdBean
                    showSplashAd = bestSplashAd
                    bidSuc = true
                }

                // An API bean that lost to the SDK side is added to the client's
                // biddingCallbackBeanList.
                if (bidSuc && best != null) {
                    this.biddingCallbackBeanList?.add(best)
                }
            }

            //如果有竞败方案，需要通知广告拉取失败或者销毁。
            if (showSplashAd != null && !hasNewConfig) {
                // The losing SDK ads are destroyed only when the API side won.
                if (!bidSuc) {
                    bestSdkParallelAdBean?.apply {
                        adParallelStrategy?.destroyAllAds(this)
                    }
                }
                adParallelStrategy?.sendLossNotifications(bestParallelAdBean)
            }
            LogUtil.logInfo(tag, "checkAdResult: bestSplash = $showSplashAd, bestParallelAdBean = $bestParallelAdBean")
            reportAdLoadStatus()

            // With nothing to show, a failure is reported and the instance is destroyed. destroy
            // does not null adSocketClient, so the post below can still read it.
            if (showSplashAd == null) {
                LogUtil.logWarn(tag, "checkAdResult:结果 无最优广告")
                BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告拉取失败")
                    .putKey("da_tag", adTag).putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
                // 无最优广告 销毁SplashLoadManager
                destroy()
            } else {
                //给竞败方发送竞败的通知。
                adSocketClient?.sendLossNotification(context as Activity, bestParallelAdBean)
                bestParallelAdBean?.apply {
                    BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(splashPosition))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告拉取成功")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_thread_load_index", threadLoadIndex)
                        .putKey("da_ad_is_complete", if (isCompeteAd) 1 else 0)
                        .putKey("da_ad_v4_x_val", v4_x_val)
                        .putKey("da_ad_v4_x_diff", v4_x_diff)
                        .putKey("da_ad_price", price)
                        .putKey("da_tag", adTag).putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", AdControlManager.getTimeSinceLoad("splash_$splashPosition"))
                        .apply("da_ad_event_show")

                    // The saved time is in seconds, for example 1700000000 for 1700000000123 ms.
                    val jsonObject = JSONObject()
                    jsonObject.put("adPlat", adPlat)
                        .put("adId", adId)
                        .put("price", price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", adTag)
                        .put("ty", strategyType)
                    AdConfigCache(context).saveAdResult(
                        "splash", EntryType.codeToType(
                            splashPosition
                        ), jsonObject
                    )
                }
                LogUtil.logInfo(tag, "checkAdResult: 产生最优广告: $bestParallelAdBean")
            }
            // The result is posted whether or not an ad was chosen, and the callback is invoked
            // last, after all reporting.
            AdResultPostManager.getInstance().postAdResult(
                context, adSocketClient?.probeId, bestParallelAdBean, adSocketClient?.apiParallelAdBeanList,
                adSocketClient!!.isUseCacheConfig, forceAdDisplay
            )
            splashCallback?.call(showSplashAd)
        }
    }


    /**
     * Records the load start, then runs one of two loaders. Both end in a Runnable that stores the
     * SDK winner and calls checkAdResult; an init failure ends the load through onLoadError.
     */
    private fun loadSdkAd(context: Context, splashPosition: Int, sdkAdList: MutableList<ParallelAdBean>?, splashCallback: SplashCallback?) {
        LogUtil.logInfo(tag, "loadSdkAd: hasNewConfig = $hasNewConfig")
        AdControlManager.recordLoadTime("splash_$splashPosition")
        if (hasNewConfig) {
            LogUtil.logInfo(tag, "loadSdkAd: ad 新并行")
            val adList = mutableListOf<Any>()
            // The whole SDK list is passed as the single element of adList.
            adList.add(sdkAdList as Any)
            // ad 新并行
            newAdParallelLoader = SplashParallelManager(context)
            LogUtil.logInfo(tag, "new loadSdkAd: $newAdParallelLoader")
            val isNewInit = newAdParallelLoader?.initAds(context, splashPosition, Runnable {
                onNewSdkLoadFinished(context, splashCallback)
            }, adList, adSocketClient)
            LogUtil.logInfo(tag, "loadSdkAd: init = $isNewInit, tag=$adTag}")
            // A null result from initAds counts as failure, the same as false.
            if (isNewInit != true) {
                Log.d(tag, "loadSdkAd: destroy005")
                onLoadError(splashCallback)
            }
        } else {
            // 老并行
            val strategyType = adSocketClient?.strategyVersion
            Log.d(tag, "loadSplash: ty = $strategyType")
            // Strategy examples: "v1" gives Plus, any value containing "v4" gives Plus2, "v3"
            // gives Plus3 only while MJBManager is enabled and otherwise falls to the default
            // Plus2, "v0" gives SplashAdParallel, and null or anything else gives Plus2.
            if (TextUtils.equals(strategyType, "v1")) {
                adParallelStrategy = SplashAdParallelPlus()
                LogUtil.logInfo(tag, "loadSplash: 老并行优化策略")
            } else if (strategyType != null && strategyType.contains("v4")) {
                adParallelStrategy = SplashAdParallelPlus2()
                LogUtil.logInfo(tag, "loadSplash: 老并行优化策略" + strategyType)
            } else if (TextUtils.equals(strategyType, "v3") && MJBManager.isEnabled()) {
                adParallelStrategy = SplashAdParallelPlus3()
                LogUtil.logInfo(tag, "loadSplash: 老并行优化策略3")
            } else if (TextUtils.equals(strategyType, "v0")) {
                adParallelStrategy = SplashAdParallel()
                LogUtil.logInfo(tag, "loadSplash: 老并行老策略")
            } else {
                adParallelStrategy = SplashAdParallelPlus2()
                LogUtil.logInfo(tag, "loadSplash: 老并行优化策略" + strategyType)
            }
            LogUtil.logInfo(tag, "old loadSdkAd: adParallelStrategy = $adParallelStrategy, postion = $splashPosition")
            // The SDK list is regrouped by the client; the non-null assertion on the next line
            // requires a grouping to come back.
            val response = adSocketClient?.groupByArrayIndex(sdkAdList)
            val init =
                adParallelStrategy?.init(context, splashPosition, response!!,
                    adSocketClient, Runnable { onOldSdkLoadFinished(context, splashCallback) })
            LogUtil.logInfo(tag, "loadSdkAd: SplashAdParallelStrategy init = $init, $adTag")
            // The load statistics are recorded only after a successful init, and the strategy then
            // loads and later runs the Runnable.
            if (init == true) {
                LogUtil.logInfo(tag, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
                AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
                AdStatisticUtil.uploadSplashAction(context, adPosition, adTag, 1)
                adParallelStrategy?.loadAds(context, null)
            } else {
                Log.d(tag, "loadSdkAd: destroy004")
                onLoadError(splashCallback)
            }
        }
    }

    /**
     * destroy runs before the callback, so the caller sees a reset instance when it receives null.
     */
    private fun onLoadError(splashCallback: SplashCallback?) {
        Log.d(tag, "errorOut: $splashCallback")
        destroy()
        splashCallback?.call(null)
    }

    /**
     * Copies the strategy's best ad into the SDK fields; bestSdkParallelAdBean is set only for a
     * non-null ad, so an empty result leaves the bid to the API side.
     */
    private fun onOldSdkLoadFinished(context: Context, splashCallback: SplashCallback?) {
        bestSplashAd = adParallelStrategy?.getBestAd()
        bestParallelAdBean = adParallelStrategy?.bestAdBean
        if (bestSplashAd == null) {
            Log.d(tag, "loadSdkAd: destroy003")
        } else {
            bestSdkParallelAdBean = adParallelStrategy?.bestAdBean
        }
        Log.d(tag, "old loadSdkAd:结束 bestSDKSplashAd = $bestSplashAd, bestSDKParallelAdBean = $bestSdkParallelAdBean")
        loadSdkFinish = true
        checkAdResult(context, splashCallback)
    }

    private fun onNewSdkLoadFinished(context: Context, splashCallback: SplashCallback?) {
        // The loader's bestAvd is cast to SplashAvd.
        bestSplashAd = newAdParallelLoader?.bestAvd as SplashAvd?
        bestParallelAdBean = newAdParallelLoader?.bestAd
        Log.d(tag, "run loadSplash: $bestSplashAd, $bestParallelAdBean")
        if (bestSplashAd == null) {
            Log.d(tag, "loadSdkAd: destroy002")
        } else {
            bestSdkParallelAdBean = newAdParallelLoader?.bestAd
        }
        Log.d(tag, "new loadSdkAd:结束 bestSDKSplashAd = $bestSplashAd, bestSDKParallelAdBean = $bestSdkParallelAdBean")
        loadSdkFinish = true
        checkAdResult(context, splashCallback)
    }

    /**
     * Builds an API splash ad for the bean's platform through InitFactory, passes it the media
     * info and shake settings, and registers a callback. That callback reports exposure and click
     * media data and forwards dismiss and handle events to callBackForAdAction.
     */
    private fun apiAdWillShow(context: Context, parallelAdBean: ParallelAdBean) {
        val startTime = System.currentTimeMillis()
        LogUtil.logInfo(tag, "apiAdWillShow: start")
        LogUtil.logInfo(tag, "apiAdWillShow: $parallelAdBean")
        var adPlat = parallelAdBean.adPlat
        var adId = parallelAdBean.adId
        val zmAdFactory: AvdsFactory? = InitFactory.initAdFactory(context, adPlat)
        LogUtil.logInfo(tag, "apiAdWillShow: adFactory = $zmAdFactory")
        zmAdFactory?.setAd_source(adPlat)
        apiSplashAd = zmAdFactory?.getAD(4) as SplashAvd?
        // 赋值到apiSplashAd。
        val mediaInfo = mutableMapOf<String, Any>()
        // Requires a non-null adId and a live adSocketClient for win_ratio.
        mediaInfo["adId"] = adId!!
        mediaInfo["adPlat"] = adPlat
        mediaInfo["oaid"] = DualaidApkInfoUser.getOAID(context)

        mediaInfo["win_ratio"] = adSocketClient!!.winRatio

        val shakeBeanMap = AdConfigUtil.getShakeBeanMap(context)
        LogUtil.logInfo(tag, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeBeanMap")
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(parallelAdBean, AdStatisticUtil.getAdPosition(adPosition), shakeBeanMap, mediaInfo)
        apiSplashAd?.onApiLoadSuccess(context, parallelAdBean.adData, object : AvdParallelCallBack() {
            // Set after the first 1005 action, so later 1005 actions are not reported again; 1004
            // is reported each time.
            private var handledClick = false

            override fun onAdDismissed() {
                super.onAdDismissed()
                LogUtil.logInfo(tag, "onApiLoadSuccess onAdDismissed: ")
                onAdDismissed(0)
            }

            override fun onAdDismissed(dismissType: Int) {
                super.onAdDismissed(dismissType)
                callBackForAdAction?.onAdDismiss(dismissType)
            }

            override fun onAdHandle(action: Int, map: MutableMap<String, Any>) {
                super.onAdHandle(action, map)
                LogUtil.logInfo(tag, "onAdHandle: action = $action , parallelAdBean = $parallelAdBean")
                try {
                    if (1004 == action) {
                        // A price of -1 on a compete ad means no win_price is added.
                        if (parallelAdBean.isCompeteAd && parallelAdBean.price != -1) {
                            map["win_price"] = parallelAdBean.price
                        }
                    }
                    map["price_param"] = parallelAdBean.price
                    map["tag"] = parallelAdBean.tag
                    if (1004 == action || 1005 == action) {
                        // The empty branch skips media reporting for a repeated 1005 after a click
                        // was handled.
                        if (1004 != action && handledClick){
                            //如果已经处理过了 ACTION_CLICK 的广告数据，就不需要再补偿广告数据了
                        }else{
                            // 位置 4、5 上报时改为 8、13
                            if (splashPosition == 4){
                                // This assigns the field itself, so it persists after the report.
                                // For example, position 4 becomes 8, and later AdControlManager
                                // keys become "splash_8".
                                splashPosition = 8
                            }else if (splashPosition == 5){
                                splashPosition = 13
                            }
                            // 1004 maps to media action 1 and 1005 to 2; the trailing 1 is
                            // unreachable inside this branch.
                            val mediaAction = if (1004 == action) 1 else if (1005 == action) 2 else 1
                            if (1005 == action) {
                                handledClick = true
                            }
                            val data = AdStatisticUtil.scheduleSaveSplashAdMedia(splashPosition, map, parallelAdBean.adData)
                            val mediaStringKey: String = ParamBuilder.create().append(data).put("action", mediaAction)
                                .put("ad_ty", "splash").build()
                            AdStatisticUtil.uploadSplashMediaInfo(mediaStringKey)
                        }
                    }
                    LogUtil.logInfo(tag, "onApiLoadSuccess onAdHandle: $action, map = $map")
                    callBackForAdAction?.onHandle(action, map)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, null, mediaInfo)
        LogUtil.logInfo(tag, "apiAdWillShow: end = ${System.currentTimeMillis() - startTime}")
    }

    /**
     * Reports the request count only when it is above zero, and the timeout count only inside that
     * case; nothing is sent when no status bean is stored for the position.
     */
    private fun reportAdLoadStatus() {
        val adLoadStatusBean: AdLoadStatusBean? = AdControlManager.getAdBean("splash_$splashPosition")
        LogUtil.logInfo(tag, "reportAdLoadStatus2BI: adLoadStatusBean = $adLoadStatusBean")
        if (adLoadStatusBean == null) {
            return
        }
        if (adLoadStatusBean.requestCount > 0) {
            BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(splashPosition))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_pull_status", "广告请求汇总")
                .putKey("da_ad_request_time", adLoadStatusBean.requestCount)
                .putKey("da_tag", adTag).putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show")
            if (adLoadStatusBean.timeoutCount > 0) {
                BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告请求超时汇总")
                    .putKey("da_ad_request_time", adLoadStatusBean.timeoutCount)
                    .putKey("da_tag", adTag).putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
            }
        }
    }

    /**
     * Marks the ad as shown, then renders the winner. When the API ad won, it returns true even if
     * showSplashAd is null; otherwise the active loader shows its own ad and its answer is
     * returned. With no active loader it returns false.
     */
    fun showAd(context: Activity, viewGroup: ViewGroup): Boolean {
        LogUtil.logInfo(tag, "showAd: ad展示开屏 hasNewConfig: $hasNewConfig, adTag: $adTag, showApiAd: $showApiAd, adPostion: $splashPosition, context: $context, viewGroup: $viewGroup, bestParallelAdBean: $bestParallelAdBean")
        if (bestParallelAdBean == null) {
            Log.e(tag, "showAd: bestParallelAdBean is null, please check code!!!")
        }
        // 展示广告isAdShow置为true
        AdControlManager.setAdFlag("splash_$splashPosition", true)
        if (showApiAd) {
            AdStatisticUtil.uploadSplashShow(context)
            bestParallelAdBean?.apply {
                BiReport.create().putKey("da_ad_position_new", AdControlManager.getPositionName(splashPosition))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(4))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告即将展示")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_ad_price", price)
                    .putKey("da_tag", adTag).putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_diff_load_time", AdControlManager.getTimeSinceLoad("splash_$splashPosition"))
                    .putKey("da_ad_diff_success_time", getDiffSuccessTime())
                    .apply("da_ad_event_show")
            }
            showSplashAd?.apply {
                setContext(context)
                showAd(viewGroup)
            }
            return true
        }
        // Returns whatever the newer loader's show reports, with null treated as false.
        if (hasNewConfig) {
            newAdParallelLoader?.apply {
                return this.show(context, viewGroup) == true
            }
            return false
        } else {
            adParallelStrategy?.apply {
                // onActivity is given the Activity before canShowInGroup, which decides the return
                // value.
                this.onActivity(context)
                return adParallelStrategy?.canShowInGroup(viewGroup) == true
            }
            return false
        }
    }

    /**
     * set callback on ad actions.
     *
     * @param callBackForAdAction the callback
     */
    fun setCallBackForAdAction(callBackForAdAction: CallBackForAdAction) {
        // The stored callback serves API ad events. Forwarding reaches a loader only if one
        // exists, so this must be called after loadSdkAd for SDK ads to receive it.
        Log.d(tag, "setCallBackForAdAction: $hasNewConfig, $callBackForAdAction")
        this.callBackForAdAction = callBackForAdAction
        if (hasNewConfig) {
            newAdParallelLoader?.setCallBack(callBackForAdAction)
        } else {
            adParallelStrategy?.setCallBack(callBackForAdAction)
        }
    }

    /**
     * The absolute difference from apiAdSelectTime. If the API ad never won, that time is 0 and
     * the result is the current epoch milliseconds.
     */
    fun getDiffSuccessTime(): Long {
        return kotlin.math.abs(System.currentTimeMillis() - apiAdSelectTime)
    }

    /**
     * Releases both loaders and the socket client and clears the decision flags so the next
     * loadSplash starts fresh. showSplashAd, apiSplashAd, showApiAd and callBackForAdAction are
     * left as they are.
     */
    open fun destroy() {
        Log.d(tag, "destory: $this")
        TestAdHelper.getInstance()!!.removeTestAdapter()
        splashPosition = -1
        hasNewConfig = false
        adParallelStrategy?.destroy()
        adParallelStrategy = null
        newAdParallelLoader?.destroy()
        newAdParallelLoader = null
        bestParallelAdBean = null
        bestSplashAd = null
        adSocketClient?.destroy()
        hasCheckAdResult = false
        loadSdkFinish = false
        adApiDoneFinish = false
        timeOutFinish = false
        forceAdDisplay = false
    }

}
