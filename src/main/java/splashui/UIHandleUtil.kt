/*
 * Reads the splash loader's current best ad to choose the splash flow and to send BI analytics
 * events. shouldShowMainSplash either reports a launch event and starts SplashActivity2, or, when
 * no ad is ready, tries a reward ad behind an A/B check and otherwise clears the ad-showing flag.
 * reportUiExposure builds one exposure event for a named screen and adds the splash fields only
 * when an ad is loaded.
 */
package splashui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.android.app.content.avds.AdStatisticUtil
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.account.SplashActivity2
import com.mibelor.dualaid.util.LogUtil
import com.android.app.content.avds.splash.SplashAdLoader
import app.reward.RewardAdHandler
import adconfig.AdConfigManager
import abtest.AbInfo
import com.android.app.content.avds.control.AdControlManager
import kotlin.jvm.JvmStatic

object UIHandleUtil {

    private val TAG: String = "UIHandleUtil"

    /**
     * 判断是否需要显示主流程广告
     * @return true - 显示主流程广告 false - 不显示主流程广告
     */
    @JvmStatic
    fun shouldShowMainSplash(activity: Activity): Boolean {
        // A null result means no splash ad is ready, and this one value picks both the branch
        // below and the return value.
        val bestAd = SplashAdLoader.getInstance().bestSplash
        LogUtil.log(TAG, "checkNeedShowMainSplash: $bestAd")
        val needShowMainSplash = bestAd != null
        if (bestAd != null) {
            // 有结果
            BiReport.getInstance()
                .putKey(
                    "da_splash_pos",
                    AdStatisticUtil.getAdPosition(AdStatisticUtil.AD_POSITION.MAIN)
                )
                .putKey("da_tag", AdStatisticUtil.splashTag)
                .putKey("da_strategy_type", AdControlManager.getAdStrategyType("splash"))
                .putKey("da_ad_diff_time", AdStatisticUtil.getSplashActionTime())
                .putKey(
                    "da_code_launch",
                    if (AdConfigManager.isSplashLaunch()) 1 else 2
                )
                .apply("da_ad_launch_2_main")
            // The splash screen is started after the launch event is sent, and the caller simply
            // gets true back.
            SplashActivity2.start(activity)
        } else {
            // 没有结果
            if (AbInfo.check()) {
                val rewardAdHandler = RewardAdHandler
                if (rewardAdHandler.isRewardAdValid()) {
                    rewardAdHandler.showRewardAd(activity)
                } else {
                    // With no splash ad and no valid reward ad, the ad-showing flag is cleared;
                    // the same happens below when the A/B check fails.
                    AdConfigManager.getInstance().setAdShowing(false)
                }
            } else {
                AdConfigManager.getInstance().setAdShowing(false)
            }
        }
        // This is true only when a splash ad existed, so a reward ad shown instead still yields
        // false.
        return needShowMainSplash
    }

    /**
     * 上报界面曝光事件
     */
    @JvmStatic
    fun reportUiExposure(intent: Intent, uiName: String?) {
        // A null or empty screen name sends no event at all, because isEmpty treats null as empty.
        if (TextUtils.isEmpty(uiName)) {
            LogUtil.d(TAG, "reportUIExporsue: uiName is empty")
            return
        }
        val intentFrom = intent.getStringExtra("from")
        val bestAd = SplashAdLoader.getInstance().bestSplash
        LogUtil.log(TAG, "reportUIExporsue: intentFrom = $intentFrom, $bestAd")
        // da_best_ad records whether a splash ad is ready, for example da_fail when the loader has
        // none.
        val builder = BiReport.getInstance()
            .putKey("da_activity", uiName)
            .putKey("da_best_ad", if (bestAd != null) "da_success" else "da_fail")
        if (bestAd != null) {
            builder
                .putKey("da_tag", AdStatisticUtil.splashTag)
                .putKey("da_strategy_type", AdControlManager.getAdStrategyType("splash"))
        }
        // da_from is left out when the intent has no non-empty "from" extra, rather than being
        // sent as an empty value.
        if (!TextUtils.isEmpty(intentFrom)) {
            builder.putKey("da_from", intentFrom)
        }
        // The event is always tagged as onCreate, whichever lifecycle point calls this method.
        builder
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
    }
}
