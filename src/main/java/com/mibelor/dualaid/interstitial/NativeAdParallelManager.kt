/*
 * Runs one banner ad request at a time and picks a single winner from competing ads.
 * getParallelNativeAd opens an AdSocketClient on a background thread, and its listener drives the
 * rest: SDK candidates go to a BannerStrategy or BannerStrategyV2 loader through loadSdkAd, while
 * API candidates stay with the socket. checkAdResult waits until the SDK side has finished and the
 * API side has either answered or timed out. It then compares prices, reports the result to BI,
 * saves it in AdConfigCache and, for users who are not VIP, SVIP or paid, shows it. The flags and
 * ad fields below are shared between these steps and are reset at the start of each request.
 * onStop, onResume2 and refreshAds pass lifecycle events to the held ad, loader and socket.
 */
package com.mibelor.dualaid.interstitial

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AvdParallelCallBack
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.NativeAvd
import com.android.app.content.avds.NativeAvdChild
import com.android.app.content.avds.apps.AdConfigCache
import com.android.app.content.avds.apps.AdSocketClient
import com.android.app.content.avds.control.AdControlManager
import com.android.app.content.avds.banner.BannerCallBack
import com.android.app.content.avds.banner.BannerStrategyV2
import com.android.app.content.avds.banner.view.ViewPollingLayout
import com.android.app.content.avds.parallel2.AdCallback
import com.android.app.content.avds.splash.SplashManager
import com.android.app.content.avds.test.AdTestReporter
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.shortcut.ErrorLogger
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver
import com.mibelor.dualaid.shortcut.VipChecker
import com.mibelor.dualaid.shortcut.interstitial.CarouselElement
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.splash.bean.ParallelAdTimeBean
import com.galtenor.kxqp.splash.bean.ShakeBean
import com.galtenor.kxqp.util.ParamBuilder
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import kotlin.math.abs
import org.json.JSONObject

/**
 * context is the one used by onStop for its VIP and SVIP checks; request methods take their own
 * context parameter.
 */
class NativeAdParallelManager(val context: Context) {
    /**
     * BannerContainer
     */
    var bannerContainer: ViewGroup? = null
    /**
     * Set once checkAdResult has made its decision for the current request, so the later of the
     * SDK, API and timeout callbacks cannot run the selection a second time; cleared in
     * getParallelNativeAd.
     */
    private var hasCheckAdResult = false
    /**
     * The requestPath of the latest request; it is turned into the BI refresh-mode label through
     * AdControlManager.getStartModeName and is assigned before reportRequestStart reads it.
     */
    private var refreshMode: Int? = null
    /**
     * Parallel SDK loader built by loadSdkAd for each SDK round; the previous one is destroyed
     * there only when requestPath is 1.
     */
    private var adLoader: AdCallback<NativeAvd>? = null
    /**
     * Best SDK ad reported by the loader's completion callback; cleared whenever the socket
     * delivers a new SDK list, so a stale ad cannot enter bidding.
     */
    private var sdkAd: NativeAvd? = null
    /**
     * Bean of sdkAd, whose price is compared with the API bean in checkAdResult; null means there
     * is no SDK bid.
     */
    private var sdkBean: ParallelAdBean? = null
    /**
     * Winning bean. loadApiAd sets it before the API ad is created, and selectSdkAd overwrites it
     * with sdkBean, which may be null.
     */
    var bestBean: ParallelAdBean? = null
        private set
    /**
     * The ad currently held for the banner: loadApiAd stores the API ad here and selectSdkAd
     * copies sdkAd into it. getBanner, onResume2, onStop and refreshAds all act on this field.
     */
    private var apiAd: NativeAvd? = null
    /**
     * The three flags below mark which side of the current request has reported; checkAdResult
     * needs this one plus either of the other two.
     */
    private var sdkLoadFinished = false
    private var timeOutFinished = false
    private var apiDoneFinished = false
    /**
     * Replaced by a new client on every request, inside the background thread started by
     * getParallelNativeAd.
     */
    var adSocketClient: AdSocketClient? = null
        private set
    private var adLoadStarted = false
    /**
     * Request lock: getParallelNativeAd refuses to start while it is true. loadSdkAd sets it, and
     * it is cleared when init fails, by refreshAds, or at the end of checkAdResult for users who
     * are not VIP, SVIP or paid.
     */
    private var loadingMultiAd = false
    var pollingLayout: ViewPollingLayout? = null
        private set
    var isAdClosed = false
        private set
    /**
     * Accumulated milliseconds the banner window held focus, maintained by the focus listener in
     * loadSdkAd.
     */
    private var bannerShowTime = 0L
    private var bannerShowStartTime = 0L
    /**
     * Start point of the first focus interval, seeded by setFocusTime and used only while
     * bannerShowTime is still 0.
     */
    private var focusTime = 0L
    private var apiAdStartTime = 0L
    /**
     * Reset on each request, then extended in onSessionParsed with the socket's type, position,
     * tag and strategy.
     */
    private var logTag = "NativeAdParallelManager"
    private var requestStartTime = 0L
    /**
     * Last window-focus state seen by the listener: -1 before any event, 1 focused, 0 not focused.
     */
    private var focusState: Int = -1
    val adSlots: SparseArray<CarouselElement> = SparseArray()
    /**
     * Both stay "#" until onSessionParsed copies them from the socket. A strategyType of "v2"
     * makes loadSdkAd choose BannerStrategyV2.
     */
    var adTag = "#"
    var strategyType = "#"
    /**
     * Set by onStop: -1 for VIP or SVIP users, otherwise the stop time in milliseconds.
     */
    var stopTime = -1L
    /**
     * These flags live in the companion object, so they are shared by every instance in the
     * process.
     */
    companion object{
        private var preloadFlag = false
        private var showFlag = false

        @JvmStatic
        fun setPreloadFlag(isPreload:Boolean){
            preloadFlag = isPreload
        }

        @JvmStatic
        fun setShowFlag(show: Boolean) {
            // getParallelNativeAd clears this at the start of every request.
            showFlag = show
        }

        /**
         * 广告是否展示
         */
        @JvmStatic
        fun isShowFlag() = showFlag
    }

    /**
     * 横幅容器是否正显示在屏幕上
     */
    fun isBannerVisible(): Boolean {
        // isShown is true only if the view and all of its ancestors are visible;
        // getGlobalVisibleRect adds the check that some part of the view actually lies on screen
        // and is not clipped away.
        val container = bannerContainer ?: return false
        return container.isShown && container.getGlobalVisibleRect(android.graphics.Rect())
    }

    /**
     * 横幅上正在展示的广告（还没有时为空）
     */
    fun getBanner(): NativeAvd? = apiAd

    /**
     * Must be called after loadSdkAd, which resets focusTime to 0; otherwise the focus listener
     * never starts measuring.
     */
    fun setFocusTime(time: Long) {
        focusTime = time
    }

    /**
     * Starts an asynchronous request and returns null when there is no network or a load is
     * already running. Otherwise it returns whatever adLoader holds at call time; loadSdkAd
     * assigns a new loader later on the main thread.
     */
    fun getParallelNativeAd(
        context: Context,
        position: Int,
        requestPath: Int
    ): AdCallback<NativeAvd>? {
        logTag = "NativeAdParallelManager"
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            Log.e(logTag, "getParallelNativeAd: no network")
            return null
        }
        if (loadingMultiAd) {
            Log.e(logTag, "getParallelNativeAd: isLoadingMultiAd...")
            return null
        }
        // Clears per-request state so that checkAdResult waits again for fresh SDK and API or
        // timeout signals.
        hasCheckAdResult = false
        sdkLoadFinished = false
        timeOutFinished = false
        apiDoneFinished = false
        showFlag = false
        refreshMode= requestPath

        val isEnable = SplashManager.getInstance().isEnabled
        Log.d(
            logTag,
            "getParallelNativeAd: " + isEnable + ", " + loadingMultiAd + ", " +requestPath
        )
        Log.d(logTag, "getParallelNativeAd:  $bannerContainer")
        reportRequestStart(position)
        // Creates the counters under the key "banner_<position>". reportAdLoadStatus2BI and
        // getTimeSinceLoad read the same key, and reportAdLoadStatus2BI fails with a
        // NullPointerException if this bean is missing.
        AdControlManager.createAdBean("banner_$position")
        // The socket connects off the main thread; its listener callbacks hop back with
        // runOnMainThread before they load or pick ads, including the empty-list branch of
        // onSdkAdLoaded.
        Thread {
            // Type, type value and position must be set before connect, since onSessionParsed
            // builds logTag from them.
            adSocketClient = AdSocketClient()
            adSocketClient!!.setAdType("banner")
            adSocketClient!!.setAdTypeValue(1)
            adSocketClient!!.setAdPosition("main")
            adSocketClient!!.setAdSocketListener(object : AdSocketClient.AdSocketListener {
                override fun onConnected() {
                    LogUtil.debug(logTag, "OnSocketClientListener onConnectServerSuccess: ")
                }

                // Has to arrive before onSdkAdLoaded for strategyType to be known when loadSdkAd
                // picks a loader; if it does not, "#" falls through to BannerStrategy.
                override fun onSessionParsed() {
                    LogUtil.debug(
                        logTag,
                        "OnSocketClientListener onGetSessionId: $adSocketClient"
                    )
                    adTag = adSocketClient!!.adTag
                    strategyType = adSocketClient!!.strategyVersion
                    AdControlManager.setAdTagBean("banner", adTag, strategyType)
                    AdControlManager.currentMode = requestPath
                    // Example: with adTag "t1" and strategyVersion "v2", the tag becomes
                    // "NativeAdParallelManager-banner-main-t1-v2".
                    logTag += "-" + adSocketClient!!.adType + "-" +
                            adSocketClient!!.adPosition + "-" + adTag + "-" + strategyType
                }

                override fun onSdkAdLoaded(sdkAdList: List<ParallelAdBean>?) {
                    LogUtil.debug(logTag, "OnSocketClientListener onAdSdkDone: ")
                    AdStatisticUtil.setBannerLoadTime(adTag)
                    // Dropping the previous round's SDK result keeps a stale bid out of the
                    // comparison in checkAdResult.
                    sdkAd = null
                    sdkBean = null
                    if (!sdkAdList.isNullOrEmpty()) {
                        reportConfigLoadEnd(position)
                        ThreadUtil.runOnMainThread {
                            loadSdkAd(context, sdkAdList, position, requestPath)
                        }
                    } else {
                        // An empty or null list counts as a finished SDK side with no bid, so the
                        // decision can go ahead on the API side alone.
                        ThreadUtil.runOnMainThread {
                            sdkLoadFinished = true
                            checkAdResult(context, position)
                        }
                    }
                }

                override fun onApiAdLoaded(adList: List<ParallelAdBean>?) {
                    LogUtil.debug(logTag, "OnSocketClientListener onAdApiDone: ")
                    // The flag is written on the socket's thread, and the check runs on the main
                    // thread.
                    apiDoneFinished = true
                    ThreadUtil.runOnMainThread {
                        checkAdResult(context, position)
                    }

                }

                override fun onPullTimeout() {
                    LogUtil.debug(logTag, "OnSocketClientListener onTimeOut: ")
                    // A timeout counts the same as an API answer: the decision proceeds using
                    // whatever API bean the socket can return at that point.
                    timeOutFinished = true
                    ThreadUtil.runOnMainThread {
                        checkAdResult(context, position)
                    }
                }

                override fun onSocketClosed() {
                    LogUtil.debug(logTag, "onDisconnect: ")
                }
            })
            adSocketClient!!.connect(context)
        }.start()
        return adLoader
    }

    /**
     * 最优广告逻辑
     */
    private fun checkAdResult(activity: Context, index: Int) {
        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult")
            return
        }
        LogUtil.debug(
            logTag,
            "checkAdResult: loadSdkFinish: " + sdkLoadFinished + ", onAdApiDoneFinish: " + apiDoneFinished + ", onTimeOutFinish: " + timeOutFinished + ", hasCheckAdResult: " + hasCheckAdResult
        )
        if (sdkLoadFinished && (apiDoneFinished || timeOutFinished)) {
            //标记已经检测结束
            hasCheckAdResult = true
            var bestSDKBannerAd: NativeAvd? = null
            LogUtil.debug(
                logTag,
                "checkAdResult: bestSDKBannerAd = $sdkAd, lastAd =$apiAd, SDKParallelAdBean = $sdkBean"
            )
            var best = false
            //以SDK广告作为最优广告
            fun selectSdkAd() {
                if (sdkAd != null) {
                    apiAd?.destroy()
                    apiAd = sdkAd
                }
                bestBean = sdkBean
                best = true
            }
            // With no socket client, no selection runs and the checks below see only the fields as
            // they already stand.
            if (adSocketClient != null) {
                //API
                val apiParallelAdBean =
                    adSocketClient?.getApiHighestPriceParallelAdBean(activity)
                if (apiParallelAdBean != null) {
                    // There is no SDK bid, so the API bean wins without a price comparison.
                    if (sdkBean == null) {
                        bestSDKBannerAd = loadApiAd(activity, index, apiParallelAdBean)
                    } else {
                        //将sdk广告与API广告相比较，进行竞价
                        val apiPrice = apiParallelAdBean.price
                        val sdkPrice = sdkBean!!.price
                        if (sdkPrice >= apiPrice) {
                            selectSdkAd()
                        } else {
                            // The API bean takes over the SDK bean's threadLoadIndex, so the BI
                            // report below carries that index.
                            apiParallelAdBean.threadLoadIndex = sdkBean!!.threadLoadIndex
                            bestSDKBannerAd = loadApiAd(activity, index, apiParallelAdBean)
                            if (bestSDKBannerAd == null) {
                                selectSdkAd()
                            }
                        }
                    }
                } else {
                    selectSdkAd()
                }
                // When the SDK side wins against an existing API bean, that losing API bean is
                // queued on the socket's biddingCallbackBeanList.
                if (best && apiParallelAdBean != null) {
                    adSocketClient?.biddingCallbackBeanList?.add(apiParallelAdBean)
                }
            }
            // Loss and win notices go out only when a winner exists. If the API ad won (best is
            // false), the SDK bean is first registered with the loader as a losing candidate.
            if (apiAd != null && (sdkAd != null || bestSDKBannerAd != null) && bestBean != null) {
                //执行其余广告平台的逻辑
                if (!best) {
                    sdkBean?.let { adLoader?.addLossCandidate(it) }
                }
                //执行胜出的逻辑
                adLoader?.sendLossNotifications(bestBean)
            }
            (reportAdLoadStatus2BI(index))
            // No winner: either no ad is held, or neither sdkAd nor a loaded API ad exists. For
            // example, an empty SDK list with no API bean reaches selectSdkAd with a null sdkAd,
            // and this branch reports a failed pull.
            if (apiAd == null || (sdkAd == null && bestSDKBannerAd == null)) {
                LogUtil.warn(logTag, "checkAdResult:结果 无最优广告")
                BiReport.Companion.newInstance()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(index))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
                    .putKey(
                        "da_ad_start_mode",
                        if (SplashManager.isColdStart()) "冷启动" else "热启动"
                    )
                    .putKey("da_ad_pull_status", "广告拉取失败")
                    .putKey("da_tag", adTag)
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
            } else {
                LogUtil.debug(logTag, "checkAdResult: 产生最优广告: $bestBean")
                AdStatisticUtil.uploadBannerAction(activity, adTag, 2)
                // Writes the same preference file and key that BannerRememberCallBack.onRemember
                // updates.
                GlobalConfig.getContext().getSharedPreferences("adSwitcherTime", 0)
                    .edit().putLong("BannerLastTime", System.currentTimeMillis()).apply()
                if (null != bestBean) {
                    val refreshType = refreshMode?.let {
                        AdControlManager.getStartModeName(it)
                    }
                        BiReport.Companion.newInstance()
                            .putKey(
                                "da_ad_position_new",
                                AdControlManager.getPositionName(index)
                            )
                            .putKey(
                                "da_ad_type_new",
                                AdControlManager.getAdTypeName(1)
                            )
                            .putKey(
                                "da_ad_start_mode",
                                if (SplashManager.isColdStart()) "冷启动" else "热启动"
                            )
                            .putKey("da_ad_pull_status", "广告拉取成功")
                        .putKey(
                            "da_ad_app_is_foreground",
                            HomeKeyEventReceiver.hasResumedActivity()
                        )
                        .putKey("da_ad_refresh_mode",refreshType)
                            .putKey("da_ad_plat", bestBean!!.adPlat)
                            .putKey("da_ad_id", bestBean!!.adId)
                            .putKey(
                                "da_ad_thread_load_index",
                                bestBean!!.threadLoadIndex
                            )
                            .putKey(
                                "da_ad_is_complete",
                                if (bestBean!!.isCompeteAd) 1 else 0
                            )
                            .putKey("da_ad_v4_x_val", bestBean!!
                                .v4_x_val)
                            .putKey("da_ad_v4_x_diff", bestBean!!.v4_x_diff)
                            .putKey("da_ad_price", bestBean!!.price)
                            .putKey("da_tag", adTag)
                            .putKey("da_strategy_type", strategyType)
                            .putKey(
                                "da_ad_diff_load_time", AdControlManager
                                    .getTimeSinceLoad("banner_$index")
                            )
                            .apply("da_ad_event_show")

                    // Stores the winner with its time in whole seconds, e.g. 1700000000123 ms
                    // becomes 1700000000.
                    val jsonObject = JSONObject()
                    jsonObject.put("adPlat", bestBean!!.adPlat)
                        .put("adId", bestBean!!.adId)
                        .put("price", bestBean!!.price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", adTag)
                        .put("ty", strategyType)
                    AdConfigCache(activity).saveAdResult(
                        "banner",
                        "main",
                        jsonObject
                    )
                }
            }
            LogUtil.debug(
                logTag,
                "checkAdResult: bestBannerAd = " + apiAd + ", " + bestSDKBannerAd + ", \n" + sdkAd + ", bestParallelAdBean = " + bestBean
            )
            // The context given to getParallelNativeAd must be an Activity here, or this cast
            // throws ClassCastException.
            if ((activity as Activity).isFinishing) {
                Log.d(logTag, "checkAdResult: activity is finishing, return")
                return
            }
            // Only users who are not VIP, SVIP or paid get the ad shown and the loading lock
            // released in this block.
            if (!VipChecker.isVip(activity)
                && !PU.isPaidUser(activity)
                && !VipChecker.isSvip(activity)
            ) {
                if (apiAd != null && (sdkAd != null || bestSDKBannerAd != null)) {
                    adSocketClient?.sendLossNotification(activity, bestBean)

                    // A non-null bestSDKBannerAd means the API ad won, so it is shown directly.
                    // Otherwise the SDK winner is shown through the loader with prepareShow and
                    // canShowInGroup(null).
                    if (bestSDKBannerAd != null) {
                        AdStatisticUtil
                            .uploadBannerShow(activity, AdStatisticUtil.AD_POSITION.MAIN)
                        val refreshType = refreshMode?.let {
                            AdControlManager.getStartModeName(it)
                        }
                        BiReport.Companion.newInstance()
                            .putKey(
                                "da_ad_position_new",
                                AdControlManager.getPositionName(index)
                            )
                            .putKey(
                                "da_ad_type_new",
                                AdControlManager.getAdTypeName(1)
                            )
                            .putKey(
                                "da_ad_start_mode",
                                if (SplashManager.isColdStart()) "冷启动" else "热启动"
                            )
                            .putKey("da_ad_pull_status", "广告即将展示")
                            .putKey(
                                "da_ad_app_is_foreground",
                                HomeKeyEventReceiver.hasResumedActivity()
                            )
                            .putKey("da_ad_refresh_mode",refreshType)
                            .putKey("da_ad_plat", bestBean!!.adPlat)
                            .putKey("da_ad_id", bestBean!!.adId)
                            .putKey("da_ad_price", bestBean!!.price)
                            .putKey("da_tag", adTag)
                            .putKey("da_strategy_type", strategyType)
                            .putKey("da_ad_diff_load_time", AdControlManager.getTimeSinceLoad("banner_$index"))
                            .putKey("da_ad_diff_success_time", apiAdElapsedTime)
                            .apply("da_ad_event_show")
                        bestSDKBannerAd!!.showAd()

                    }else{
                        adLoader?.prepareShow()
                        val showAd = adLoader?.canShowInGroup(null)
                        Log.d(logTag, "loadSdkAd: showAd=$showAd")
                    }
                    adLoadStarted = false
                }
                loadingMultiAd = false
            }
        }
    }

    /**
     * Sends a request-count summary when the bean's request counter is above 0, and inside that
     * case a second timeout summary when its timeout counter is also above 0. With no bean for
     * "banner_<index>", the !! throws.
     */
    private fun reportAdLoadStatus2BI(index: Int) {
        Log.d(logTag, "reportAdLoadStatus2BI: index = $index")
        val adLoadStatusBean =
            AdControlManager.getAdBean("banner_$index")
        LogUtil.debug(
            logTag,
            "reportAdLoadStatus2BI: adLoadStatusBean = $adLoadStatusBean"
        )
        if (adLoadStatusBean?.getRequestCount()!! > 0) {
            BiReport.Companion.newInstance()
                .putKey("da_ad_position_new", AdControlManager.getPositionName(index))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
                .putKey(
                    "da_ad_start_mode",
                    if (SplashManager.isColdStart()) "冷启动" else "热启动"
                )
                .putKey("da_ad_pull_status", "广告请求汇总").putKey(
                    "da_ad_request_time",
                    adLoadStatusBean?.getRequestCount()!!
                )
                .putKey("da_tag", adTag)
                .putKey("da_strategy_type", strategyType).apply("da_ad_event_show")
            if (adLoadStatusBean?.getTimeoutCount()!! > 0) {
                BiReport.Companion.newInstance()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(index))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
                    .putKey(
                        "da_ad_start_mode",
                        if (SplashManager.isColdStart()) "冷启动" else "热启动"
                    )
                    .putKey("da_ad_pull_status", "广告请求超时汇总")
                    .putKey("da_ad_request_time", adLoadStatusBean?.getTimeoutCount()!!)
                    .putKey("da_tag", adTag)
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
            }
        }
    }

    /**
     * Builds a new loader, chosen by strategyType, registers a focus listener for measuring show
     * time, then initializes the loader with the grouped configs and starts loading. The init
     * lambda marks the SDK side finished and calls checkAdResult, whether or not a best ad was
     * found.
     */
    private fun loadSdkAd(
        context: Context,
        sdkAdList: List<ParallelAdBean?>?,
        index: Int,
        requestPath: Int
    ) {
        LogUtil.debug(logTag, "loadSdkAd: requestPath = $requestPath")
        val previousLoader = adLoader
        adLoader = if (TextUtils.equals(strategyType, "v2")) {
            BannerStrategyV2(context, this)
        } else {
            BannerStrategy(context, this)
        }
        // The listener is added to the container's ViewTreeObserver on every call. Example: after
        // loadSdkAd, setFocusTime(1000); losing focus at 4000 sets bannerShowTime to 3000;
        // regaining it at 10000 sets bannerShowStartTime; losing it again at 12000 brings
        // bannerShowTime to 5000.
        bannerContainer?.viewTreeObserver?.addOnWindowFocusChangeListener {
            val currentTimeMillis = System.currentTimeMillis()
            Log.d(
                logTag,
                "loadSdkAd onWindowFocusChanged: $focusState, $it, " +
                        "currentTime= ${ErrorLogger.getBeiJinTime(currentTimeMillis)}" +
                        ", \n${formatBeijingTime(focusTime)}, bannerShowStartTime =${formatBeijingTime(bannerShowStartTime)}" +
                        ", $bannerShowTime"
            )
            // Ignores an event that repeats the last known focus state, so one interval is not
            // counted twice.
            if (focusState != -1 && (focusState == 1) == it) {
                return@addOnWindowFocusChangeListener
            }
            focusState = if (it) 1 else 0
            if (bannerShowTime != 0L) {
                if (it) {
                    bannerShowStartTime = currentTimeMillis
                } else {
                    bannerShowTime += currentTimeMillis - bannerShowStartTime
                }
            } else if (focusTime != 0L) {
                if (!it) {
                    bannerShowTime = currentTimeMillis - focusTime
                } else {
                    focusTime = currentTimeMillis
                }
            }
            Log.d(logTag, "getParallelNativeAd: bannerShowTime=$bannerShowTime")
        }
        loadingMultiAd = true
        // requestPath 1 destroys the previous loader; the caller passes this value as the
        // refresh mode.
        if (requestPath == 1) {
            previousLoader?.destroy()
        }
        // Resets show-time tracking after the listener is registered; a later setFocusTime call
        // seeds the next measurement.
        focusTime = 0
        bannerShowTime = 0
        val parallelConfigList = adSocketClient!!.groupByArrayIndex(sdkAdList)
        // Records event 7 with the test reporter bound to this context.
        val manager = AdTestReporter.getInstance()
        manager!!.bind(context).record(7)

        adLoader!!.setRefreshMode(requestPath)
        AdControlManager.recordLoadTime("banner_${index}")
        // The lambda is the loader's completion callback; sdkBean is updated only when a best ad
        // exists, and otherwise keeps the null that onSdkAdLoaded set.
        val init = adLoader!!.init(
            context,
            index,
            parallelConfigList,
            adSocketClient,
            {
                sdkAd = adLoader?.getBestAd()
                if (sdkAd == null) {
                    Log.d(logTag, "loadSdkAd: no sdkAd")
                } else {
                    sdkBean = adLoader?.bestAdBean
                }
                sdkLoadFinished = true
                checkAdResult(context, index)
            }
        )
        LogUtil.debug(logTag, "loadSdkAd: init = $init")
        // When init fails, nothing is loaded and the request lock is released at once.
        if (init) {
            AdStatisticUtil.uploadBannerAction(context, adTag, 1)
            adLoader!!.setCallBack(BannerRememberCallBack(context))
            adLoader!!.loadAds(context, null)
            adLoadStarted = true
        }else{
            loadingMultiAd = false
        }
    }

    /**
     * Prints "0" for an unset time instead of formatting the epoch start.
     */
    fun formatBeijingTime(time: Long): String {
        return if (time == 0L) "0" else ErrorLogger.getBeiJinTime(time)
    }

    /**
     * Destroys the currently held ad, creates an ad of type 1 from the factory for the bean's
     * platform, and hands it the bean's adData with a BannerCallBack. It returns null when the
     * factory gives no ad; bestBean then still points at this API bean.
     */
    private fun loadApiAd(
        context: Context,
        index: Int,
        parallelAdBean: ParallelAdBean
    ): NativeAvd? {
        LogUtil.debug(logTag, "apiAdWillShow: $apiAd")
        apiAd ?.destroy()
        apiAdStartTime = System.currentTimeMillis()
        bestBean = parallelAdBean
        val adPlat = parallelAdBean.adPlat
        val adId = parallelAdBean.adId
        val adFactory = InitFactory.initAdFactory(context, adPlat)
        LogUtil.debug(logTag, "apiAdWillShow: $adPlat, adFactory = $adFactory")
        adFactory?.setAd_source(adPlat)
        apiAd = adFactory?.getAD(1) as NativeAvd?
        if (apiAd == null) {
            LogUtil.debug(logTag, "apiAdWillShow: apiAd is null")
            return null
        }
        val map: MutableMap<String, Any> = LinkedHashMap()
        // adId must be non-null, or the !! throws before any callback is built.
        map["adId"] = adId!!
        map["adPlat"] = adPlat
        map["oaid"] = DualaidApkInfoUser.getOAID(context)
        map["win_ratio"] = adSocketClient!!.winRatio
        val hashMap: Map<Int, List<ShakeBean>> = AdConfigUtil.getShakeBeanMap(context)
        val callback = object : AvdParallelCallBack() {
            // Limits the action-1005 media report to once per API ad, while action 1004 is
            // reported on every call.
            private var reportedClose = false
            override fun onAdHandle(action: Int, map: MutableMap<String, Any>) {
                super.onAdHandle(action, map)
                LogUtil.debug(
                    logTag,
                    "onAdHandle: action = $action, $reportedClose, bestParallelAdBean = $bestBean"
                )
                if (bestBean == null) {
                    return
                }
                try {
                    // win_price is added only for a compete ad whose price is not -1, and only on
                    // action 1004.
                    if (1004 == action && bestBean!!.isCompeteAd && bestBean!!.price != -1) {
                        map["win_price"] = bestBean!!.price
                    }
                    map["price_param"] = bestBean!!.price
                    if (bestBean!!.adId != null) {
                        map["adId"] = bestBean!!.adId!!
                    }
                    map["tag"] = bestBean!!.tag
                    if (1004 == action || 1005 == action) {
                        if (1004 == action || !reportedClose) {
                            // Action 1005 is sent as media action 2, and action 1004 as media
                            // action 1.
                            val mediaAction = if (action == 1005) 2 else 1
                            if (1005 == action) {
                                reportedClose = true
                            }
                            val key = AdStatisticUtil.scheduleSaveSplashAdMedia(
                                7,
                                map,
                                bestBean?.adData
                            )
                            val mediaStringKey = ParamBuilder.create()
                                .append(key).put("action", mediaAction).put("ad_ty", "banner").build()

                            AdStatisticUtil.uploadSplashMediaInfo(mediaStringKey)
                        }
                    }
                    LogUtil.debug(
                        logTag,
                        "onApiLoadSuccess onAdHandle: $action, map = $map"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val callBackImp =
            BannerCallBack(
                context,
                parallelAdBean,
                callback,
                index,
                apiAd,
                this
            )
        // Shake settings are prepared on the callback before onApiLoadSuccess receives the same
        // parameter map.
        callBackImp.prepareShake(hashMap, map)
        apiAd?.onApiLoadSuccess(
            context,
            bestBean?.adData,
            callBackImp,
            null,
            map
        )
        return apiAd
    }

    /**
     * Only a NativeAvdChild receives the resume; other ad types are left alone.
     */
    fun onResume2() {
        Log.d(logTag, "onResume: $apiAd")
        val lastAd = apiAd
        if (lastAd is NativeAvdChild) {
            (lastAd as NativeAvdChild).onResume()
        }
    }

    fun onStop() {
        Log.d(logTag, "onStop: ")
        // Only VIP and SVIP are checked here, not paid status; for them stopTime stays -1.
        stopTime = if (VipChecker.isVip(context)
            || VipChecker.isSvip(context)) {
            -1L
        } else {
            System.currentTimeMillis()
        }
        val lastAd = apiAd
        if (lastAd is NativeAvdChild) {
            (lastAd as NativeAvdChild).onPause()
        }
    }

    /**
     * Releases the request lock and tears down the loader and the socket client. The held ad is
     * destroyed only when its factory's ad_source is above 1000; with no factory the source stays
     * 0 and the ad is kept.
     */
    fun refreshAds() {
        loadingMultiAd = false
        var source = 0
        if (apiAd != null && apiAd!!.rootFactory != null) {
            source = apiAd!!.rootFactory.ad_source
        }
        if (source > 1000) {
            apiAd ?.destroy()
        }
        adLoader?.destroy()
        adSocketClient?.destroy()
    }

    /**
     * 从配置读取横幅暂停间隔，读取失败时返回默认值
     */
    fun getPauseInterval(context: Context): Int {
        var pauseInterval = 20
        val apiFlagConfigStr = SpM.getString(
            context,
            "adConfig",
            "banner_interval",
            ""
        )
        if (!TextUtils.isEmpty(apiFlagConfigStr)) {
            try {
                val bannerBean = Gson().fromJson(
                    apiFlagConfigStr,
                    ParallelAdTimeBean.BannerBean::class.java
                )
                if (null != bannerBean) {
                    pauseInterval = bannerBean.getPauseInterval()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } catch (e2: Error) {
                e2.printStackTrace()
            }
        }
        return pauseInterval
    }

    /**
     * Uses the absolute difference, so a clock moved backwards still gives a positive value.
     * Before any loadApiAd call, apiAdStartTime is 0 and the result is the full current epoch
     * time.
     */
    val apiAdElapsedTime: Long
        get() = abs((System.currentTimeMillis() - apiAdStartTime).toDouble()).toLong()

    /**
     * Stores the start time that reportConfigLoadEnd subtracts; for example, a start at 1000 and a
     * config end at 1750 give a load time of 750 ms.
     */
    private fun reportRequestStart(index: Int) {
        requestStartTime = System.currentTimeMillis()
        BiReport.Companion.newInstance()
            .putKey("da_ad_position_new", AdControlManager.getPositionName(index))
            .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
            .putKey(
                "da_ad_start_mode",
                if (SplashManager.isColdStart()) "冷启动" else "热启动"
            )
            .putKey("da_ad_pull_status", "广告配置开始拉取")
            .putKey(
                "da_ad_refresh_mode", refreshMode?.let {
                    AdControlManager.getStartModeName(it)
                }
            )
            .apply("da_ad_event_show")
    }

    private fun reportConfigLoadEnd(index: Int) {
        BiReport.Companion.newInstance()
            .putKey("da_ad_position_new", AdControlManager.getPositionName(index))
            .putKey("da_ad_type_new", AdControlManager.getAdTypeName(1))
            .putKey(
                "da_ad_start_mode",
                if (SplashManager.isColdStart()) "冷启动" else "热启动"
            )
            .putKey("da_ad_diff_load_time", System.currentTimeMillis() - requestStartTime)
            .putKey("da_ad_pull_status", "广告配置拉取结束")
            .putKey(
                "da_ad_refresh_mode", refreshMode?.let {
                    AdControlManager.getStartModeName(it)
                }
            )
            .apply("da_ad_event_show")
    }

    /**
     * On action 1004, records the current time as BannerLastTime in the "adSwitcherTime"
     * preferences, the same entry checkAdResult writes when a winner is chosen. onAdDismiss does
     * nothing.
     */
    private class BannerRememberCallBack(private val context: Context) :
        CallBackForAdAction {
        override fun onHandle(type: Int, map: Map<String, Any>) {
            if (type == 1004) {
                onRemember()
            }
        }

        override fun onAdDismiss(type: Int) {
        }

        override fun onRemember() {
            context.getSharedPreferences(
                "adSwitcherTime",
                0
            ).edit().putLong(
                "BannerLastTime",
                System.currentTimeMillis()
            ).apply()
        }

    }
}
