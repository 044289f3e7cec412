/*
 * A process-wide registry of ad state, with each map keyed by the ad type string. It holds
 * strategy tags, last load times, load status beans, interstitial statistic beans, boolean flags,
 * and splash click type and time. Getters return null, 0, false or the none marker for types never
 * set. checkBannerFrequency decides whether the main-screen banner may load and reports an
 * analytics event for the start and for each outcome. Helpers at the end map integer codes to the
 * labels used in those reports.
 */
package com.android.app.content.avds.control

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.apps.AdTagBean
import com.android.app.content.avds.bean.AdLoadStatusBean
import com.android.app.content.avds.splash.SplashManager
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.shortcut.VipManager
import com.mibelor.dualaid.interstitial.InsertAdStatistic
import com.mibelor.dualaid.interstitial.ShareHelper
import com.mibelor.dualaid.util.LogUtil

object AdControlManager {
    private const val TAG = "AdControlManager"

    @JvmStatic
    var currentMode = 0

    /** 广告标记集合 */
    private val adTagBeans = mutableMapOf<String, AdTagBean>()

    /** 广告上次请求时间 */
    private val lastLoadTimes = mutableMapOf<String, Long>()

    /** 广告请求bean */
    private val adBeans = mutableMapOf<String, AdLoadStatusBean>()

    /** 插屏事件统计bean */
    private val insertStaticBeans = mutableMapOf<String, InsertAdStatistic>()

    /** 广告flag */
    private val adFlags = mutableMapOf<String, Boolean>()

    /** 开屏页点击统计 */
    private val splashClickTypes = mutableMapOf<String, String>()

    /** 开屏页点击时间 */
    private val splashClickTimes = mutableMapOf<String, Long>()


    /**
     * Reports a start event, then applies checks in order. Failing checkOldMan with argument 7
     * returns false with the new-user reason, even for VIP users. Being none of the three VIP
     * kinds returns true. Any VIP returns false with the VIP reason. Every report carries the cold
     * or hot start mode and the refresh mode label.
     */
    @JvmStatic
    fun checkBannerFrequency(context: Context, refreshMode: Int): Boolean {
        //每次qp展示事件
        val builder = BiReport.create()
            .putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "Banner广告")
            .putKey("da_ad_pull_status", "频控判断开始")
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_refresh_mode", getStartModeName(refreshMode))
        builder.apply("da_ad_event_show")
        val adStartTime = ShareHelper.getInstance().checkOldMan(context, 7)
        if (!adStartTime) {
            BiReport.create()
                .putKey("da_ad_position_new", "主界面")
                .putKey("da_ad_type_new", "Banner广告")
                .putKey("da_ad_pull_status", "频控不满足")
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_time_not_ok_reason", "新用户")
                .putKey("da_ad_refresh_mode", getStartModeName(refreshMode))
                .apply("da_ad_event_show")
            return false
        }

        // Only a user who is none of the three VIP kinds passes the frequency check.
        if (!VipManager.isVipForBanner(context) //vip
            && !PU.isCleanerVip(context) //cleaner
            && !VipManager.isAcceleratorVip(context) //accelerator
        ) {
            BiReport.create()
                .putKey("da_ad_position_new", "主界面")
                .putKey("da_ad_type_new", "Banner广告")
                .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .putKey("da_ad_pull_status", "频控满足")
                .putKey("da_ad_refresh_mode", getStartModeName(refreshMode))
                .apply("da_ad_event_show")

            return true
        }

        BiReport.create()
            .putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "Banner广告")
            .putKey("da_ad_pull_status", "频控不满足")
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_time_not_ok_reason", "VIP用户")
            .putKey("da_ad_refresh_mode", getStartModeName(refreshMode))
            .apply("da_ad_event_show")
        return false
    }

    @JvmStatic
    fun setAdTagBean(adType: String, adTag: String, strategyType: String) {
        // An existing bean is changed in place, so any holder of that same object sees the new tag
        // and strategy.
        if (adTagBeans.containsKey(adType)) {
            val adTagBean = adTagBeans[adType]
            adTagBean!!.adTag = adTag
            adTagBean.strategyType = strategyType
        } else {
            val adTagBean = AdTagBean()
            adTagBean.adTag = adTag
            adTagBean.strategyType = strategyType
            adTagBeans[adType] = adTagBean
        }
        LogUtil.debug(TAG, "setAdTagBean: " + adType + ", " + adTag + ", " + strategyType)
    }

    @JvmStatic
    fun getAdStrategyType(adType: String): String? {
        val adTagBean = adTagBeans[adType]
        LogUtil.debug(TAG, "getAdTagBean: " + adType + ", " + adTagBean?.adTag + ", " + adTagBean?.strategyType)
        return adTagBean?.strategyType
    }

    @JvmStatic
    fun recordLoadTime(adType: String) {
        lastLoadTimes[adType] = System.currentTimeMillis()
    }

    private fun getLastLoadTime(adType: String): Long {
        val lastLoadTime = lastLoadTimes[adType]
        // Defaults to 0 when no load was recorded.
        return lastLoadTime ?: 0L
    }

    @JvmStatic
    fun getTimeSinceLoad(adType: String): Long {
        // When no load was recorded, this is the full current epoch time in milliseconds, which
        // reads as "very long ago". abs keeps the result non-negative if the clock moves
        // backwards.
        val diffTime = Math.abs(System.currentTimeMillis() - getLastLoadTime(adType))
        LogUtil.debug(TAG, "getAdDiffLoadTime: $adType, $diffTime")
        return diffTime
    }

    @JvmStatic
    fun createAdBean(adType: String) {
        // Replaces any existing bean, so status gathered for this type before is discarded.
        adBeans[adType] = AdLoadStatusBean()
    }

    @JvmStatic
    fun getAdBean(adType: String): AdLoadStatusBean? {
        return adBeans[adType]
    }

    @JvmStatic
    fun initInsertStaticBean(adType: String) {
        // Also replaces any earlier statistic bean for the type.
        insertStaticBeans[adType] = InsertAdStatistic()
        Log.d(TAG, "setInsertStaticMap: " + adType + " =>>> " + insertStaticBeans[adType])
    }

    @JvmStatic
    fun getInsertStaticBean(adType: String): InsertAdStatistic? {
        val insertStatic = insertStaticBeans[adType]
        Log.d(TAG, "getInsertStaticMap: " + adType + " =>>> " + insertStatic)
        return insertStatic
    }

    @JvmStatic
    fun setAdFlag(adType: String, flag: Boolean) {
        adFlags[adType] = flag
    }

    @JvmStatic
    fun getAdFlag(adType: String): Boolean {
        // Types never flagged count as false.
        return adFlags[adType] ?: false
    }

    @JvmStatic
    fun setSplashClickType(adType: String, clickType: String) {
        val preClickType = getSplashClickType(adType)
        Log.d(TAG, "setSplasClickTypehMap: adType=$adType, clickType=$clickType, lastClickType=$preClickType")
        // A click type is stored only when it is the none marker or the stored type is the none
        // marker. Example: with none stored, "A" is saved with the current time. A later "B" is
        // ignored until "无" resets the type and the time to 0, after which "B" is accepted.
        if (TextUtils.equals(clickType, "无") || TextUtils.equals(preClickType, "无")) {
            splashClickTypes[adType] = clickType
            if (clickType == "无") {
                splashClickTimes[adType] = 0L
            } else {
                splashClickTimes[adType] = System.currentTimeMillis()
            }
            Log.d(
                TAG, "setSplasClickTypehMap: adType=" + adType + ", clickType=" + clickType + ", "
                        + "time=" + splashClickTimes[adType]
            )
        }
    }

    @JvmStatic
    fun getSplashClickType(adType: String): String {
        // The none marker is also the default, so the first real click type for a type is always
        // accepted.
        return splashClickTypes[adType] ?: "无"
    }

    @JvmStatic
    fun getSplashClickElapsed(adType: String): Long {
        val time = splashClickTimes[adType] ?: 0L
        // A stored time of 0 means no click, so 0 is returned instead of the full epoch time.
        return if (time == 0L) {
            0L
        } else {
            Math.abs(System.currentTimeMillis() - time)
        }
    }

    @JvmStatic
    fun toInt(obj: Any?): Int {
        try {
            if (obj != null) {
                return Integer.parseInt(obj.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * 获取广告位中文标识
     */
    @JvmStatic
    fun getPositionName(position: Int): String {
        // Codes outside 1..7 map to "other".
        return when (position) {
            1 -> "主界面"
            2 -> "应用"
            3 -> "快捷方式"
            4 -> "HOME"
            5 -> "切换应用"
            6 -> "切换应用缓存"
            7 -> "高价缓存池"
            else -> "other"
        }
    }

    /**
     * 获取广告类型中文标识
     */
    @JvmStatic
    fun getAdTypeName(type: Int): String {
        // Accepts only codes 1, 2, 4 and 9; getAdTypeKey uses the same codes, so the two stay in
        // step.
        return when (type) {
            1 -> "Banner广告"
            2 -> "插屏广告"
            4 -> "开屏广告"
            9 -> "激励视频广告"
            else -> "other"
        }
    }

    /**
     * 获取广告类型英文标识
     */
    @JvmStatic
    fun getAdTypeKey(type: Int): String {
        return when (type) {
            1 -> "banner"
            2 -> "insert"
            4 -> "splash"
            9 -> "video"
            else -> "other"
        }
    }

    @JvmStatic
    fun getStartModeName(mode: Int): String {
        // Supplies the refresh mode label reported by checkBannerFrequency; unknown modes report
        // "other".
        return when (mode) {
            1 -> "进入主界面"
            2 -> "Home返回"
            3 -> "页面切换"
            else -> "other"
        }
    }
}
