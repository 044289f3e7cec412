/*
 * Turns reward-ad lifecycle callbacks, identified by numeric action codes, into analytics reports.
 * Each call reads the platform, ad id and price from the callback map and sends BI events through
 * BiReport for the actions that have a branch. It then sends one operation event through
 * EventTracker, carrying an action code that may be remapped. Two pieces of per-instance state, a
 * loaded flag and a click counter, make some reports once-only. Neither is ever reset, so "once"
 * means once per instance.
 */
package com.mibelor.dualaid.reward

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.control.AdControlManager
import com.android.app.content.avds.splash.SplashManager
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.uuu.info.DAI
import com.galtenor.kxqp.util.ParamBuilder

class RewardAdStatistic {
    private val logTag = "RewardStatistic"
    /**
     * Set by the first 1001 callback. Later 1001 calls on the same instance skip the fill BI
     * report but still send the operation event.
     */
    private var hasLoadedAd = false
    /**
     * Counts reported clicks. Because it is never reset, only the first 1005 callback per instance
     * is reported. Later ones return before both the BI click event and the operation event.
     */
    private var clickReportCount = 0

    companion object {
        private val speedPageTitle = "加速页"
        private val speedGuidePageTitle = "加速引导页"
    }

    /**
     * The map must hold an int-parsable adPlat. requestSpendTime is reported only for 1004.
     * unlockMode chooses sendNow over send at the end and picks the label in the debug log.
     */
    fun reportAdStatistic(
        context: Context,
        rewardAction: Int,
        map: Map<String, Any?>,
        position: Int,
        unlockMode: Boolean,
        tag: String,
        ty: String,
        entryName: String,
        requestSpendTime: Long
    ) {
        // A missing adPlat key turns into the string "null". Any non-numeric value likewise makes
        // toInt throw NumberFormatException, which aborts the whole report.
        val adPlat = map["adPlat"].toString().toInt()
        val adId = map["adId"].toString()
        var price = 0
        // Price is resolved only for these actions. For every other action it stays 0 in the BI
        // events and the log.
        when (rewardAction) {
            1001,
            1004,
            1005,
            1006,
            1008,
            1010,
            1011 -> {
                // For a missing key, toString yields the literal "null". The emptiness and digit
                // checks below are written to reject that.
                var priceObj = map["price"].toString()
                var pricePObj = map["price_param"].toString()
                var winPriceObj = map["win_price"].toString()
                Log.d(
                    logTag,
                    "postAdStatistic: action = $rewardAction, $adPlat, $adId, priceObj = $priceObj, winPrice = $winPriceObj, pricePObj = $pricePObj"
                )
                // The precedence is win_price, then price, then price_param. Example: win_price
                // "120", price "100", price_param "80" gives 120. Example: win_price missing,
                // price "null", price_param "80" gives 80, because neither earlier value passes
                // its check.
                if (!TextUtils.isEmpty(winPriceObj) && TextUtils.isDigitsOnly(winPriceObj)) {
                    priceObj = winPriceObj
                }
                //某些情况下price是null ，这里做一下处理
                if (!TextUtils.isEmpty(priceObj) && !"null".equals(priceObj, true)) {
                    pricePObj = priceObj
                }
                // Only plain digit strings parse, so "-5" or "12.5" leaves price at 0. A digit
                // string beyond Int range makes toInt throw.
                if (!TextUtils.isEmpty(pricePObj) && TextUtils.isDigitsOnly(pricePObj)) {
                    price = pricePObj.toInt()
                }
            }
        }
        var realPullReason: String? = null
        // When the map has no is_real_pull key, the ad counts as a real-time pull with no reason.
        // The reason is read only when the flag is true.
        val isRealTimePullAd: Boolean = if (map.containsKey("is_real_pull")) {
            // This cast throws if the value is null or not a Boolean.
            val isRealPull = map["is_real_pull"] as Boolean
            if (isRealPull && map.containsKey("real_pull_reason")) {
                realPullReason = map["real_pull_reason"].toString()
            }
            isRealPull
        } else {
            true
        }
        // The operation code defaults to the incoming action. The 1010 and 1011 branches replace
        // it with 1008 and 1006.
        var oldAction = rewardAction
        var oldActionName: String? = null

        val paramBuilder = ParamBuilder.create().clear()
            .put("adPlat", adPlat)
            .put("adId", adId)
            .put("tag", tag)
            .put("ty", ty)
            .put("action", rewardAction)
        // Payload of the operation event. Its action key is added only at the end, after any
        // remapping, so the tracker sees oldAction rather than rewardAction.
        val opParamBuilder = ParamBuilder.create().clear()
            .put("apkVer", DAI.getApkVersion(context))
            .put("adId", adId)

        // The tracker's pid, platform and type are fixed for every action. Only the params set at
        // the end vary.
        val eventShowTracker = EventTracker.obtain().reset()
            .setPid(180)
            .setPlat(adPlat)
            .setType(8)

        // Set only by the 1006 branch. It suppresses the operation event for content exposure.
        var contentExposed = false
        when (rewardAction) {
            1000 -> {
                oldActionName = "请求"
                oldAction = rewardAction
            }

            1001 -> {
                val priceObj = map["price"]
                val pricePObj = map["price_param"]
                val price = AdControlManager.toInt(priceObj)
                val priceP = AdControlManager.toInt(pricePObj)
                if (priceP == -1 && price >= 0) {
                    paramBuilder.put("bidding_price", price)
                }
                LogUtil.debug(logTag, "postAdStatistic: hasLoadedAd = $hasLoadedAd ===> $this")
                // Only the first successful load per instance sends the fill report. The report
                // carries no price and no pull-mode fields.
                if (!hasLoadedAd) {
                    hasLoadedAd = true
                    BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告平台填充")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", ty)
                        .apply("da_ad_event_show")
                }
                oldActionName = "请求成功"
                oldAction = rewardAction
            }

            1002 -> {
                oldActionName = "请求失败"
                oldAction = rewardAction
            }

            1003 -> {
                oldActionName = "请求超时"
                oldAction = rewardAction
            }

            1004 -> {
                if (price > 0) {
                    paramBuilder.put("win_price", price)
                }
                // 1004 is the only branch that reports requestSpendTime. Here and in the branches
                // below, the pull reason is sent as null unless the pull is real-time.
                BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告jar展示回调")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_pull_mode", if (isRealTimePullAd) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealTimePullAd) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .putKey("da_ad_diff_load_time", requestSpendTime)
                    .apply("da_ad_event_show")
                oldActionName = "展示"
                oldAction = rewardAction
            }

            1005 -> {
                //防止点击重复上报
                if(clickReportCount > 0){
                    Log.d(logTag, "postAdStatistic: has report click: ${clickReportCount}")
                    return
                }
                clickReportCount++
                BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_mode", if (isRealTimePullAd) "实时拉取" else "预拉取")
                    .putKey("da_ad_pull_status", "广告素材点击")
                    .putKey("da_ad_real_time_pull_reason", if (isRealTimePullAd) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_click")
                oldActionName = "点击"
                oldAction = rewardAction
            }

            // This branch sends two da_ad_event_show reports with different pull statuses, and
            // only the first includes the foreground flag. No operation event follows because
            // contentExposed becomes true.
            1006 -> {
                BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告平台展示回调")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_pull_mode", if (isRealTimePullAd) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealTimePullAd) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")
                BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告页面曝光")
                    .putKey("da_ad_pull_mode", if (isRealTimePullAd) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealTimePullAd) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")
                oldActionName = "广告内容曝光"
                oldAction = rewardAction
                contentExposed = true
            }

            // The reward is sent to the operation tracker under code 1006. That gives it the slot
            // that 1006 itself never fills, since 1006 is suppressed as content exposure.
            1011 -> {
                oldActionName = "奖励发放"
                oldAction = 1006
                BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告奖励发放")
                    .putKey("da_ad_pull_mode", if (isRealTimePullAd) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealTimePullAd) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")
            }

            // Playback completion is sent to the operation tracker under code 1008.
            1010 -> {
                oldActionName = "广告播放完成"
                oldAction = 1008
                BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告播放完成")
                    .putKey("da_ad_pull_mode", if (isRealTimePullAd) "实时拉取" else "预拉取")
                    .putKey("da_ad_real_time_pull_reason", if (isRealTimePullAd) realPullReason else null)
                    .putKey("da_ad_plat", adPlat)
                    .putKey("da_ad_id", adId)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", ty)
                    .putKey("da_ad_price", price)
                    .apply("da_ad_event_show")
            }

            else -> contentExposed = false
        }
        // Uses the price resolved by the first when block, or 0 when that block did not run for
        // this action.
        LogUtil.debug(
            logTag,
            "postRewardAdStatistic: \t$adPlat, \t$adId, \t\t$rewardAction, \t\toldAction=$oldAction:$oldActionName, \t\t$position, price = $price, \t\t" + if (unlockMode) "实时" else "非实时"
        )
        // 内容曝光不走操作统计上报
        if (!contentExposed && eventShowTracker != null) {
            // Actions with no branch of their own, such as 1008, reach this point with their own
            // code and a null name. They still send the operation event with only apkVer, adId and
            // action.
            opParamBuilder.put("action", oldAction)
            eventShowTracker.setParams(opParamBuilder.build())
            // In unlock mode the event goes through sendNow, otherwise through send. Both use the
            // application context, so the caller's context is not held by the tracker call.
            if (unlockMode) {
                eventShowTracker.sendNow(context.applicationContext)
            } else {
                eventShowTracker.send(context.applicationContext)
            }
        }
    }
}
