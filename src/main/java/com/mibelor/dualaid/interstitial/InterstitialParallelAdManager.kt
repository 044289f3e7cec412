/*
 * Runs parallel interstitial ad loading on top of ParallelAdController. Each loadAds call creates
 * a ParallelStrategyLoader, records it in adItems and under its first bean's logicPlat in
 * logicPlatItems, and moves every loader callback onto mainHandler. When a loader finishes,
 * postBestAd receives it, and showAd3 later reports the show event and displays bestAvd, either by
 * pre-rendering against the Activity or into a ViewGroup. applyAd casts the generic ad to
 * InterstitialAvd and fills the request map with shake and close-button settings before applying
 * it.
 */
package com.mibelor.dualaid.interstitial

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AvdParallelCallBack
import com.android.app.content.avds.InterstitialAvd
import com.android.app.content.avds.control.AdControlManager
import com.android.app.content.avds.parallel.AdListCallback
import com.android.app.content.avds.parallel.ParallelAdController
import com.android.app.content.avds.splash.ParallelStrategyLoader
import com.android.app.content.avds.splash.SplashManager
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean
import com.galtenor.kxqp.splash.bean.ShakeBean
import com.galtenor.kxqp.util.ThreadUtil

class InterstitialParallelAdManager(context: Context) : ParallelAdController<InterstitialAvd>() {
    /**
     * Read once in init and never reassigned here, so every applyInterstitialAd call reuses the
     * same shake table.
     */
    private var shakeBeanMap: Map<Int, List<ShakeBean>>

    init {
        logTag = "InsertAdParallelManager"
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(context)
    }

    override fun getAdTypeCode(): String = "insert"

    override fun getAdTypeName(): String = "<插屏>"

    override fun getAdType(): Int = 2

    public override fun applyAd(
        context: Context?,
        back: AvdParallelCallBack?,
        group: ViewGroup?,
        map: MutableMap<String, Any>?,
        ad: Any?,
        bean: ParallelAdBean?
    ) {
        // A non-null ad that is not an InterstitialAvd throws ClassCastException here; a null ad
        // passes the cast and reaches the !! in applyInterstitialAd.
        applyInterstitialAd(context, back, group, map, ad as InterstitialAvd?, bean)
    }

    override fun destroyAd(ad: Any?) {
        destroyInterstitialAd(ad as InterstitialAvd?)
    }

    override fun prepareAds(context: Context) {
        TODO("Not yet implemented")
    }

    override fun loadAds(
        context: Context, pos: Int, list: MutableList<ParallelAdBean>?,
        afterAd: String?, parellelAdLevelResultBean: ParellelAdLevelResultBean, level: Int
    ) {
        // A new loader is created per call, so repeated loads for different platforms each keep
        // their own loader and callback.
        val ad = ParallelStrategyLoader<InterstitialAvd>(context)
        // The middle part logs 0 for a null or empty list, otherwise the first bean's logicPlat
        // followed by ", size = " and the count, e.g. ", size = 2" for two beans.
        logDebug(
            "loadAd: " + context + ", " + pos + ", "
                    + (if (list == null || list.isEmpty()) 0 else list[0].logicPlat + ", size = " + list.size) +
                    ", strategy = " + afterAd
        )
        adItems.add(ad)
        // Needs a non-null, non-empty list: null throws at !! and an empty list throws
        // IndexOutOfBoundsException. A later call with the same logicPlat replaces this map entry,
        // while adItems keeps both loaders.
        logicPlatItems[list!![0].logicPlat] = ad
        ad.load(
            context, pos, list, afterAd, parellelAdLevelResultBean,
            object : AdListCallback {
                override fun onAdListReady(
                    strategy: String?, position: Int,
                    beanList: List<ParallelAdBean>?
                ) {
                    // Loader callbacks may arrive on any thread, so each result is posted to
                    // mainHandler before the controller's own onAdsLoaded, reportAdLoadFailed or
                    // postBestAd runs.
                    mainHandler.post {
                        this@InterstitialParallelAdManager.handleAdListResult(
                            strategy, position, beanList
                        )
                    }
                }

                override fun onAdListOver(msg: String?) {
                    // Posted on the same mainHandler as the list results, so it runs after any
                    // result posted before it.
                    mainHandler.post { this@InterstitialParallelAdManager.handleStrategyComplete(msg) }
                }

                override fun onAdLoadFinish() {
                    logDebug("loadAd: postBestAd $ad")
                    mainHandler.post {
                        // Receives the loader instance and level result bean captured by this
                        // particular loadAds call.
                        postBestAd(
                            context, ad, parellelAdLevelResultBean
                        )
                    }
                }
            }, level
        )
    }

    fun showAd3(context: Activity, group: ViewGroup?): Boolean {
        logDebug("show: $context, $bestAdItem, $bestAvd, $bestAd")
        try {
            // While bestAvd is null, nothing is reported or shown and the method falls through to
            // return false.
            if (bestAvd != null) {
                BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(adType))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告即将展示")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_plat", bestAd.adPlat)
                    .putKey("da_ad_id", bestAd.adId)
                    .putKey("da_ad_price", bestAd.price)
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_diff_load_time", initElapsedTime)
                    .putKey("da_ad_diff_success_time", bestElapsedTime)
                    .apply("da_ad_event_show")
                // 广告展示上报
                val applicationContext = context.applicationContext
                // The show statistic is uploaded with the application context, before either show
                // path runs.
                AdStatisticUtil.uploadInsertShow(applicationContext)

                // Pre-rendering ads are rendered and then shown against the Activity; all others
                // are shown into group, which may be null.
                if ((bestAvd as InterstitialAvd).supportPreRender) {
                    (bestAvd as InterstitialAvd).renderAd(context)
                    (bestAvd as InterstitialAvd).showAd2(context)
                } else {
                    (bestAvd as InterstitialAvd).showAd(group)
                }
                // Returns true only when bestAvd is non-null and no exception was thrown. Any
                // exception, from the report or the show calls, is printed and turns into false.
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun sendAdEvent(
        context: Context,
        position: Int,
        map: MutableMap<String, Any>,
        finalAdSelType: Int,
        needRequstAd: Boolean
    ) {
        // The lookup and posting run through ThreadUtil rather than on the caller's thread. The
        // key uses the controller's position field, while the position parameter is the value that
        // gets posted.
        ThreadUtil.execute {
            val bean =
                AdControlManager.getInsertStaticBean("insert_" + this@InterstitialParallelAdManager.position)
            bean?.postStatistic(context, position, map, finalAdSelType, needRequstAd)
        }
    }

    protected fun destroyInterstitialAd(avd: InterstitialAvd?) {
        avd?.destroy()
    }

    /** 设置插屏广告  */
    protected fun applyInterstitialAd(
        context: Context?, back: AvdParallelCallBack?,
        group: ViewGroup?, map: MutableMap<String, Any>?,
        avd: InterstitialAvd?, bean: ParallelAdBean?
    ) {
        // The map first receives the shake settings, then the close-button area settings, and only
        // then is it handed to the ad.
        AdConfigUtil.scheduleInsertAdMapWithShakeBean(bean, position, shakeBeanMap, map)
        val closeBtnArea =
            AdConfigUtil.getShakeBeanMap(context, "insert_close_click_area")
        AdConfigUtil.scheduleInsertAdMapWithBtnSize(bean, position, closeBtnArea, map)
        // A null avd throws NullPointerException here, after the map has already been modified.
        avd!!.applyInterstitialAvd(context, back, group, map)
    }
}
