/*
 * Turns interstitial ad lifecycle callbacks into analytics uploads. Each call to postStatistic
 * carries an action code and a map of ad data, and produces BiReport events, EventTracker events,
 * a test-reporter code and log lines. Per-instance fields carry state between calls: the load
 * count, the first-fill flag, the click count, the exposure flag and the timer. A show on a
 * platform numbered below 1000 starts a two-second timer. If no exposure callback (1006) sets
 * exposed first, that timer reports a show failure. Companion functions report events for an
 * AdBean without touching instance state, and all of them start from buildReport's shared keys.
 */
package com.mibelor.dualaid.interstitial

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.apps.AdConfigCache
import com.android.app.content.avds.control.AdControlManager
import com.android.app.content.avds.bean.AdBean
import com.android.app.content.avds.splash.SplashManager
import com.android.app.content.avds.test.AdTestReporter2
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.shortcut.DebugToast
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.uuu.ATFU
import com.mibelor.dualaid.uuu.info.DAI
import com.galtenor.kxqp.util.ParamBuilder
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.TouTiaoReporter
import kotlin.jvm.JvmStatic

/**
 * Holds state per instance, so repeated callbacks on one instance affect each other: only the
 * first fill is reported, only the first click is reported, and a single exposure silences every
 * later show-failure timer.
 */
class InsertAdStatistic {
    val logTag = "StatisticForInsertAd"

    /**
     * Once clickCount reaches this value, the click branch returns early. With the value 1, a
     * second click on the same instance sends nothing at all.
     */
    private val maxClickCount = 1
    /**
     * Incremented on each load request (1000); used only in log output.
     */
    private var loadCount = 0
    /**
     * Makes the fill BiReport fire once per instance. Later 1001 calls still reach the test
     * reporter and the default tracker.
     */
    private var hasLoadedAd = false
    /**
     * The pending show-failure timer. startShowFailTimer replaces it, and an exposure callback
     * (1006) cancels it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Assigned from outside this class and copied as da_ad_unique_id into the show, click and
     * exposure reports; a null value is passed on unchanged.
     */
    var uniqueId: String? = null

    private var clickCount = 0

    /**
     * Set to true by action 1006 and read by the show-failure timer. The shown code never resets
     * it, so after one exposure this instance reports no further show failures.
     */
    var exposed = false

    /**
     * Serializes calls on one instance so the counters and flags update consistently. The timer
     * body runs later, outside this lock.
     */
    @Synchronized
    fun postStatistic(
        context: Context,
        action: Int,
        map: Map<String, Any>,
        position: Int,
        realtime: Boolean
    ) {
        LogUtil.logInfo(
            logTag,
            "postStatistic: action = " + action + ", " + map + ", position = " + position + ", thread-name:" + Thread.currentThread().name)
        // Default price. If the action is not in the priced set, or no price key is present, the
        // price stays "0". The BiReport price and the test-reporter price are then both 0.
        val priceValue: String = "0"
        // adPlat must be present and numeric. A missing key yields the text "null", toInt throws,
        // and the whole call aborts before anything is reported.
        val adPlat = map["adPlat"].toString().toInt()
        // A missing adId or tag becomes the literal string "null" rather than null.
        val adId = map["adId"].toString()
        val tag = map["tag"].toString()
        val price0 = map["factory"]
        val layoutIndex = map["layout"]
        // The safe cast turns a non-String display source into null instead of throwing.
        val displaySource = map.get("da_ad_display_source") as? String
        var priceValue2 = priceValue
        // fill, show, click, exposure and self-rendered exposure carry a price; later keys take precedence
        if (action == 1001 || action == 1008 || action == 1004 || action == 1005 || action == 1006) {
            if (map.containsKey("win_price")) {
                priceValue2 = map["win_price"].toString()
                LogUtil.logInfo(logTag, "postStatistic: winPrice = $priceValue2")
            }
            // Worked example: win_price 50 and price 80 give "80"; adding price_param 90 gives
            // "90".
            if (map.containsKey("price")) {
                priceValue2 = map["price"].toString()
                LogUtil.logInfo(logTag, "postStatistic: price = $priceValue2")
            }
            if (map.containsKey("price_param")) {
                priceValue2 = map["price_param"].toString()
                LogUtil.logInfo(logTag, "postStatistic: price_p = $priceValue2")
            }
            LogUtil.logInfo(logTag, "show postStatistic: price = $priceValue2")
        }

        // parseIntSafely returns -1 when the factory entry is absent or not an integer, so only
        // non-negative values reach the tracker params.
        val factory = parseIntSafely(price0)
        // The layout entry must already be an Int, because it is cast rather than parsed. -1 means
        // no layout, which disables every layoutTracker send below.
        val layout = if (layoutIndex != null) layoutIndex as Int else -1

        // These params go to the default tracker (event 178). The strategy type is looked up by
        // "insert_" plus the position, so position 3 queries "insert_3". The branches may add
        // bidding_price or win_price before the params are built near the end.
        val paramBuilder = ParamBuilder.obtain().reset()
            .put("apkVer", DAI.getApkVersion(context))
            .put("adId", adId)
            .put("action", action)
            .put("tag", tag)
            .put("ty", AdControlManager.getAdStrategyType("insert_" + position))

        // Stays empty unless a layout index was supplied. It is built immediately into
        // layoutTracker's params.
        val paramBuilder1 = ParamBuilder.obtain().reset()


        if (layout != -1) {
            paramBuilder1.put("adId", adId)
                .put("action", action)
                .put("layout", layout)
        }
        if (factory >= 0) {
            paramBuilder.put("factory", factory)
        }

        var wlstatus: String? = null
        // event code for the test reporter, -1 means not reported
        var wlcode = -1

        // The default tracker is sent at the end for every action that does not return early,
        // including action codes no branch handles.
        val defaultTracker = EventTracker
            .getInstance()
            .reset()
            .setEventId(178)
            .setPlatform(adPlat)
            .setPosition(position)

        // The layout tracker (event 181) shifts the position by 10, so position 2 is sent as 12.
        // It is sent only from the show, click, exposure and self-rendered exposure branches.
        val layoutTracker = EventTracker
            .getInstance()
            .reset()
            .setEventId(181)
            .setPlatform(adPlat)
            .setPosition(position + 10)
            .setParams(paramBuilder1.build())

        when (action) {

            // load request
            1000 -> {
                loadCount++
                Log.d(logTag, "postStatistic: loadCount = $loadCount , $this")
                wlstatus = "请求"
                wlcode = 0
            }

            // load success
            1001 -> {
                LogUtil.logInfo(logTag, "postStatistic: hasLoadedAd = $hasLoadedAd ===> $this")
                // Only the first fill on this instance emits the fill-status show event.
                if (!hasLoadedAd) {
                    hasLoadedAd = true
                    BiReport.getInstance().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                        .apply("da_ad_event_show")
                }
                wlstatus = "请求成功"
                // The price keys are read again here as integers, independently of priceValue2.
                val priceObject = map["price"]
                val priceParamObject = map["price_param"]
                val price = parseIntSafely(priceObject)
                val priceParam = parseIntSafely(priceParamObject)
                // bidding_price is added only when price_param is absent or unparsable and price
                // is non-negative. For example, price "120" alone adds 120, while price "120" with
                // price_param "90" adds nothing.
                if (priceParam == -1) {
                    if (price >= 0) {
                        paramBuilder.put("bidding_price", price)
                    }
                }

                wlcode = 1
            }

            // load failed
            1002 -> {
                wlstatus = "请求失败"
                wlcode = 2

                // The failure BiReport is sent only when an errorCode entry exists and its text is
                // non-empty. A missing errorMsg is sent as "null".
                if (map.containsKey("errorCode")) {
                    // A failure while building this report is caught, so the test reporter and the
                    // default tracker still run.
                    try {
                        val errorCode = map["errorCode"].toString()
                        val errorMsg = map["errorMsg"].toString()
                        if (!TextUtils.isEmpty(errorCode)) {
                            BiReport.getInstance().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                                .putKey("da_ad_pull_status", "广告平台拉取失败")
                                .putKey("da_ad_plat", adPlat)
                                .putKey("da_ad_id", adId)
                                .putKey("da_tag", tag)
                                .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                                .putKey("da_ad_load_error_code", errorCode)
                                .putKey("da_ad_load_error_msg", errorMsg)
                                .apply("da_ad_event_show")
                        }


                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // load timeout
            1003 -> {
                wlstatus = "请求超时"
                wlcode = 3
            }

            // show
            1004 -> {
                // Show uploads insert action 3; the click branch uploads 4 for the same position.
                AdStatisticUtil.uploadInsertAction(
                    context,
                    AdStatisticUtil.getAdPosition(position),
                    tag,
                    3
                )
                LogUtil.logInfo(logTag, "postStatistic: 展示时：adLoadCount = $loadCount")
                val ty = AdControlManager.getAdStrategyType(
                    "insert_"
                            + position
                )
                // The debug toast uses the resolved price text, so it shows exactly the price that
                // is uploaded.
                if (ATFU.isAdDebugEnabled(context)) {
                    DebugToast.show(
                        context,
                        "插屏" + "-平台:" + adPlat + ", Id:" + adId + ", tag:" + tag + ", " + ty + "  , price:" + priceValue2
                    )
                }
                // The platform is recorded as text, so platform 7 is stored as "7".
                AdConfigCache.recordAdShowTimes(context, adPlat.toString() + "", adId)
                // The report is held in a variable because startShowFailTimer later rewrites its
                // pull status and applies it again.
                val oo = BiReport.getInstance()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告jar展示回调")
                    .putKey("da_ad_display_source", displaySource)
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey(
                        "da_ad_has_splash", if (AdControlManager.getAdFlag("splash_" + position)) "有开屏" else "无开屏"
                    )
                    .putKey(
                        "da_ad_splash_dismiss_type",
                        AdControlManager.getSplashClickType("splash_" + position)
                    )
                    .putKey(
                        "da_ad_diff_splash_time", AdControlManager.getSplashClickElapsed("splash_" + position)
                    )
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_ad_price", if (!TextUtils.isEmpty(priceValue2) && TextUtils.isDigitsOnly(priceValue2)) priceValue2.toInt() else 0)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_diff_load_time", AdControlManager.getTimeSinceLoad("insert_" + position))

                // Only platforms numbered 1000 or above add material type and package name.
                // Missing entries become "null", which is non-empty and so is still added as
                // da_ad_pkgname.
                if (adPlat >= 1000) {
                    val sdkMaterialType = map.get("material_type").toString()
                    val sdkPkgName = map.get("pkgName").toString()
                    oo.putKey("da_ad_material_type", sdkMaterialType)

                    if (!TextUtils.isEmpty(sdkPkgName)) {
                        oo.putKey("da_ad_pkgname", sdkPkgName)
                    }
                }


                oo.apply("da_ad_event_show")

                // Platforms below 1000 must deliver exposure callback 1006 within two seconds, or
                // a show-failure event follows.
                if (adPlat < 1000) {
                    ThreadUtil.runOnWorker(Runnable { startShowFailTimer(oo) })
                }


                // The win_price entry must be an Int or null for this cast to succeed.
                if (map.containsKey("win_price")) {
                    paramBuilder.put("win_price", map["win_price"] as Int?)
                    Log.d(logTag,
                        "handleParallelAdStatistic: 展示" + paramBuilder.build())
                }

                if (layout != -1) {
                    if (realtime) {
                        layoutTracker.sendRealtime(context.applicationContext)
                    } else {
                        layoutTracker.sendBatched(context.applicationContext)
                    }
                }

                wlstatus = "展示"
                wlcode = 4
            }

            // click
            1005 -> {
                // The early return also skips the test reporter, the log line and the default
                // tracker for repeated clicks.
                if (clickCount >= maxClickCount) {
                    return
                }
                // The click is reported once here before the counter is incremented, so later
                // calls stop at the guard above.
                TouTiaoReporter.reportAdClickOnce(context)
                clickCount++
                val positionDebug = AdStatisticUtil.getAdPosition(position)

                // The click status is stored under da_pull_status, the same key the companion
                // click reports use.
                BiReport.getInstance().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_pull_status", "广告素材点击")
                    .putKey("da_ad_display_source", displaySource)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_ad_price", if (!TextUtils.isEmpty(priceValue2) && TextUtils.isDigitsOnly(priceValue2)) priceValue2.toInt() else 0)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                    .let {
                        // The deeplink flags are converted with toInt, so they must be integer
                        // text. Anything else throws out of postStatistic.
                        if (adPlat >= 1000) {
                            val sdkMaterialType = map.get("material_type")
                            if (sdkMaterialType != null) {
                                it.putKey("da_ad_material_type", sdkMaterialType.toString())
                            }

                            val sdkPkgName = map.get("pkgName")
                            if (sdkPkgName != null) {
                                val packageName = sdkPkgName.toString()
                                if (!TextUtils.isEmpty(packageName)) {
                                    it.putKey("da_ad_pkgname", packageName)
                                }
                            }
                            val hasDeeplink = map.get("has_deeplink_click")
                            val loadDeeplinkClick = map.get("load_deeplink_click")
                            val deeplinkPre = map.get("deeplink_pre")
                            if (hasDeeplink != null) {
                                it.putKey("da_is_deeplink", hasDeeplink.toString().toInt())
                            }
                            if (loadDeeplinkClick != null) {
                                it.putKey("da_load_deeplink", loadDeeplinkClick.toString().toInt())
                            }
                            if (deeplinkPre != null) {
                                it.putKey("da_deeplink_pre", deeplinkPre.toString())
                            }
                        }
                        it
                    }.apply("da_ad_event_click")

                AdStatisticUtil.uploadInsertAction(context, positionDebug, tag, 4)
                if (layout != -1) {
                    if (realtime) {
                        layoutTracker.sendRealtime(context.applicationContext)
                    } else {
                        layoutTracker.sendBatched(context.applicationContext)
                    }
                }

                wlstatus = "点击"
                wlcode = 6
            }

            // platform exposure callback
            1006 -> {
                // Cancelling the timer and setting exposed together stop any pending or later
                // show-failure report on this instance.
                timer?.cancel()
                exposed = true

                BiReport.getInstance().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey("da_ad_display_source", displaySource)
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_ad_price", if (!TextUtils.isEmpty(priceValue2) && TextUtils.isDigitsOnly(priceValue2)) priceValue2.toInt() else 0)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                    .apply("da_ad_event_show")

                if (layout != -1) {
                    if (realtime) {
                        layoutTracker.sendRealtime(context.applicationContext)
                    } else {
                        layoutTracker.sendBatched(context.applicationContext)
                    }
                }
                wlstatus = "曝光"
                wlcode = 5
            }

            // self-rendered exposure
            1008 -> {
                // This branch leaves wlcode at -1, so the test reporter is skipped for
                // self-rendered exposures.
                BiReport.getInstance().putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告自渲染曝光")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_unique_id", uniqueId)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_ad_price", if (!TextUtils.isEmpty(priceValue2) && TextUtils.isDigitsOnly(priceValue2)) priceValue2.toInt() else 0)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + position))
                    .apply("da_ad_event_show")
                if (layout != -1) {
                    if (realtime) {
                        layoutTracker.sendRealtime(context.applicationContext)
                    } else {
                        layoutTracker.sendBatched(context.applicationContext)
                    }
                }
                wlstatus = "自渲染曝光"
            }
        }

        // A non-numeric price is reported as 0; for example, "abc" gives 0.
        if (wlcode != -1) {
            AdTestReporter2.getInstance()!!
                .report(adPlat.toString(), adId, wlcode, priceValue2.toIntOrNull() ?: 0)
        }

        // Used only for the log line. Positions outside 1 to 6 show an empty name.
        val adPosition: String = when (position) {
            1 -> "main"
            2 -> "app"
            3 -> "shortcut"
            4 -> "home"
            5 -> "switch"
            6 -> "cache"
            else -> ""
        }
        val params = paramBuilder.build()
        LogUtil.logInfo(
            logTag, "handleInsertAdStatistic: \t"
                    + "tag: " + tag
                    + ", ty: " + AdControlManager.getAdStrategyType("insert_" + position)
                    + ", adPlat: " + adPlat + ", \t"
                    + adId + ", \t\t"
                    + action + ':' + wlstatus + ", \t\t"
                    + position + ':' + adPosition + ", \t\t"
                    + (if (realtime) "实时" else "非实时") + ", \t\t"
                    + params)

        // Sends the default params in real time or in a batch, following the caller's realtime
        // flag. Both paths use the application context.
        if (defaultTracker != null) {
            defaultTracker
                .setParams(params)
            if (realtime) {
                defaultTracker.sendRealtime(context.applicationContext)
            } else {
                defaultTracker.sendBatched(context.applicationContext)
            }
        }
    }

    /**
     * Runs on a worker thread. It cancels any earlier timer, so only the latest show is watched.
     * After 2000 ms, onFinish checks exposed and, if it is still false, reapplies the same report
     * with a failure status and the current foreground state.
     */
    private fun startShowFailTimer(report: BiReport) {
        timer?.cancel()
        timer = object : CountDownTimer(2000, 1000) {
            override fun onFinish() {
                Log.d(logTag, "run: AD_PLAT_SHOW_FAIL:$exposed")
                if (!exposed) {
                    report.putKey("da_ad_pull_status", "广告平台展示回调失败")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .apply("da_ad_event_show")
                }
            }

            // The one-second ticks are ignored; only the finish matters.
            override fun onTick(millis: Long) {}
        }
        timer?.start()

    }


    /**
     * Returns -1 for null or non-integer input. For example, "85" gives 85, 3 gives 3 and "8.5"
     * gives -1. Negative text such as "-5" parses as -5, which callers checking ">= 0" also skip.
     */
    private fun parseIntSafely(value: Any?): Int {
        if (value != null) {
            try {
                return value.toString().toInt()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    companion object {
        @JvmStatic
        fun reportEvent(adBean: AdBean?, action: String) {
            if(adBean == null) return
            val biReport = buildReport(adBean)
            val position = AdControlManager.getPositionName(adBean.position)
            val adType = AdControlManager.getAdTypeName(2)
            var style = position + adType
            style += if (adBean.style == 2) {
                "-去广告横幅"
            } else {
                "-去广告按钮"
            }
            if(TextUtils.equals(action, "da_ad_event_show")){
                biReport.putKey("da_ad_pull_status", if (adBean.style == 2) "去广告横幅曝光" else "去广告按钮曝光")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_diff_load_time", AdControlManager.getTimeSinceLoad("insert_" + adBean.position))

                BiReport.getInstance().exposureView( position, style )
            }
            if(TextUtils.equals(action, "da_ad_event_click")){
                biReport.putKey("da_pull_status", if (adBean.style == 2) "会员去广告横幅点击" else "会员去广告按钮点击")
                BiReport.getInstance().clickView(position, style)
            }
            biReport.apply(action)
        }

        @JvmStatic
        fun reportDismiss(adBean: AdBean?, dismissType: String) {
            if(adBean == null) return
            val biReport = buildReport(adBean)
            biReport.putKey("da_pull_status", dismissType)
            biReport.apply("da_ad_event_click")
        }

        @JvmStatic
        fun reportDeeplink(adBean: AdBean?, map: Map<String, Any>, isFullyCovered: Boolean) {
            if(adBean == null) return
            val biReport = buildReport(adBean)
            if (isFullyCovered) {
                biReport.putKey("da_pull_status", "deeplink离开app完全遮盖")
            } else {
                biReport.putKey("da_pull_status", "deeplink离开app")
            }
            val materialType = map["material_type"].toString()
            val pkgName = map["pkgName"].toString()
            biReport.putKey("da_ad_material_type", materialType)
            if (!TextUtils.isEmpty(pkgName)) {
                biReport.putKey("da_ad_pkgname", pkgName)
            }
            val value1 = map["has_deeplink_click"]
            val value2 = map["load_deeplink_click"]
            val value3 = map["deeplink_pre"]
            if (value1 != null) {
                biReport.putKey("da_is_deeplink", value1.toString().toInt())
            }
            if (value2 != null) {
                biReport.putKey("da_load_deeplink", value2.toString().toInt())
            }
            if (value3 != null) {
                biReport.putKey("da_deeplink_pre", value3.toString())
            }
            biReport.apply("da_ad_event_click")
        }

        @JvmStatic
        fun buildReport(adBean: AdBean) : BiReport {
            val price = if (!TextUtils.isEmpty(adBean.price) && TextUtils.isDigitsOnly(adBean.price)) adBean.price.toInt() else 0
            return BiReport.getInstance().putKey("da_ad_position_new", AdControlManager.getPositionName(adBean.position))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(2))
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_unique_id", adBean.uniqueId)
                .putKey("da_ad_plat", adBean.platform)
                .putKey("da_ad_id", adBean.adId)
                .putKey("da_ad_price", price)
                .putKey("da_tag", adBean.tag)
                .putKey("da_strategy_type", AdControlManager.getAdStrategyType("insert_" + adBean.position))
        }
    }
}
