/*
 * Loads and shows rewarded ads along two paths. The main-screen path keeps a RewardAdManager and
 * the loaded ad in shared object fields, so showRewardAd can display the ad later and
 * isRewardAdValid can drop a stale one. showRewardAdWithLoading is self-contained: it loads with a
 * fresh manager behind a loading dialog, shows the ad as soon as it arrives, and uses
 * RewardCallback to run a continuation on dismissal only if a reward was granted. Each load first
 * records an analytics event through BiReport.
 */
package app.reward

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.RewardAvd
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.AdTaskRunner
import com.mibelor.dualaid.account.LoadingDialog
import com.mibelor.dualaid.account.ToastHelper
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.util.ThreadPoolHelper
import com.android.app.content.avds.control.AdControlManager
import adconfig.AdConfigManager
import com.mibelor.dualaid.reward.RewardAdManager

/**
 * 激励广告/ 奖励广告的加载和显示
 */
object RewardAdHandler {
    /**
     * 奖励广告
     */
    private var rewardAd: RewardAvd? = null
    /**
     * Manager for the main-screen path; replaced on every loadRewardAdWithListener call and read
     * by showRewardAd.
     */
    private var rewardAdManager: RewardAdManager? = null

    @JvmStatic
    fun loadRewardAd(context: Context, callback: RewardLoadCallback?){
        // Passes no listener, so ad events only reach logging and the ad-showing flag.
        loadRewardAdWithListener(context, callback, null)
    }

    /**
     * 加载奖励广告，主界面拉起广告位
     * 加载结果回调rewardAd
     */
    @JvmStatic
    fun loadRewardAdWithListener(context: Context, callback: RewardLoadCallback?, listener: RewardAdListener?){
        //显示新埋点数据统计 主界面
        BiReport.getInstance()
            .putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "激励视频广告")
            .putKey("da_ad_pull_status", "激励视频起点")
            .putKey("da_ad_app_is_foreground", AdTaskRunner.isForeground())
            .apply("da_ad_event_show")
        // Any earlier manager is discarded, so showRewardAd always uses the manager from the most
        // recent load.
        if (rewardAdManager != null) {
            rewardAdManager = null
        }
        rewardAdManager = RewardAdManager("主界面")
        // The load result goes to onRewardAdLoaded, which stores the ad; lifecycle events go to
        // the anonymous callback below.
        rewardAdManager?.loadRewardAdForMain(context, { ad -> onRewardAdLoaded(callback, ad) }, object : CallBackForAdAction {
            override fun onAdDismiss(dismissType: Int) {
                Log.d(TAG, "loaodRewardAd onAdDismiss: $dismissType")
                // Clears the global ad-showing flag on close, whether or not a listener was given.
                AdConfigManager.getInstance().setAdShowing(false)
                if (listener != null) {
                    listener.onAdDismiss(dismissType)
                }
            }

            override fun onHandle(action: Int, map: Map<String, Any>) {
                Log.d(TAG, "loaodRewardAd onHandle: $action, map = $map")
                if (listener != null) {
                    // Every event is forwarded first, then at most one outcome fires; for example,
                    // action 1002 with adReward false triggers neither outcome.
                    listener.onAdEvent(action, map)
                    // The reward signal that RewardCallback reads: adReward true earns the reward,
                    // action 1002 without it is a failed ad.
                    if (map["adReward"] == true) {
                        listener.onRewardEarned(map)
                    } else if (action == 1002 && !map.containsKey("adReward")) {
                        listener.onRewardFailed()
                    }
                }
            }

            override fun onRemember() {
                LogUtil.log( TAG,"loaodRewardAd onRemember: ")
            }
        })
    }

    private fun onRewardAdLoaded(callback: RewardLoadCallback?, loadedAd: RewardAvd?) {
        LogUtil.log(TAG,"loaodRewardAd call: $loadedAd")
        // A null result is stored too, clearing any previously loaded ad, and the callback gets
        // the same value.
        rewardAd = loadedAd
        callback?.call(loadedAd)
    }

    fun isRewardAdValid(): Boolean {
        // A missing ad counts as invalid, and an invalid ad is cleared so later showRewardAd calls
        // skip it.
        val isValid = rewardAd?.isValid ?: false
        LogUtil.log(TAG,"isValid: $isValid")
        if (!isValid && rewardAd != null) {
            rewardAd = null
        }
        return isValid
    }

    /**
     * 显示loading并加载奖励广告，加载成功则显示广告，失败则提示，之后loading消失
     */
    fun showRewardAdWithLoading(context: Context, entryName: String, adPosition: Int, continueRun: Runnable) {
        //显示新埋点数据统计
        BiReport.getInstance()
            .putKey("da_ad_position_new", AdControlManager.getPositionName(adPosition))
            .putKey("da_ad_type_new", "激励视频广告")
            .putKey("da_ad_pull_status", "激励视频起点")
            .putKey("da_ad_app_is_foreground", AdTaskRunner.isForeground())
            .putKey("da_entry_name", entryName)
            .apply("da_ad_event_show")
        // A separate manager per call leaves the shared main-screen fields and any preloaded ad
        // untouched.
        val adManager = RewardAdManager(entryName)
        val loadingDialog = LoadingDialog.getInstance()
        //等待获取广告加载动画
        loadingDialog.show(context)
        loadingDialog.setMessage(R.string.dialog_loading)
        // RewardCallback receives this ad's events and decides on dismissal whether continueRun
        // runs.
        adManager.startLoad(context, adPosition, { ad -> handleRewardAdResult(context, adManager, loadingDialog, ad) }, RewardCallback(continueRun, context))
    }

    private fun handleRewardAdResult(context: Context, adManager: RewardAdManager, loadingDialog: LoadingDialog, ad: RewardAvd?) {
        LogUtil.log(TAG,"call: ad = $ad")
        if (ad == null) {
            ToastHelper.showToastById(context, R.string.get_reward_ad_fail)
        }else{
            // The context must be an Activity here, or the cast throws ClassCastException.
            adManager.showAd(context as Activity)
        }
        loadingDialog.dismiss()
    }

    fun showRewardAd(activity: Activity) {
        LogUtil.log(TAG,"showRewardAd: $rewardAd, $activity, $rewardAdManager")
        // Shows only when both a loaded ad and a manager exist, then clears the ad so each load is
        // shown at most once.
        if (rewardAd != null && rewardAdManager != null) {
            rewardAdManager?.showAd(activity)
            rewardAd = null
        }
    }

    interface RewardLoadCallback {
        fun call(rewardAd: RewardAvd?)
    }

    interface RewardAdListener {
        fun onAdEvent(action: Int, map: Map<String, Any>?)
        fun onAdDismiss(dismissType: Int)
        fun onRewardEarned(map: Map<String, Any?>?)
        fun onRewardFailed()
    }

    /**
     * 激励回调 激励成功则继续执行，否则提示领取失败
     */
    class RewardCallback(private val continueRun: Runnable, private val context: Context) : CallBackForAdAction {
        /**
         * Keeps the last reported reward state across events until a later adReward value
         * overwrites it.
         */
        private var isRewardValid = false

        override fun onHandle(action: Int, map: MutableMap<String, Any?>) {
            LogUtil.log(TAG,"onHandle: action = $action, map = $map")
            // An adReward key with a null value leaves the state unchanged, and action 1002
            // without the key shows a failure toast at once, apart from the one onAdDismiss may
            // post.
            if (map.containsKey("adReward")) {
                val rewardMap = map["adReward"]
                if (rewardMap != null) {
                    // The cast throws if adReward holds anything other than a Boolean.
                    isRewardValid = rewardMap as Boolean
                }
            } else if (action == 1002) {
                ToastHelper.showToastById(context, R.string.get_reward_ad_fail)
            }
        }

        override fun onRemember() {

        }

        override fun onAdDismiss(dismissType: Int) {
            LogUtil.log(TAG,"onAdDismiss: isRewardValid = $isRewardValid,${Build.VERSION.SDK_INT}")
            // continueRun runs on whatever thread calls onAdDismiss, while the failure toast is
            // posted to the main thread.
            if (isRewardValid) {
                continueRun.run()
            } else {
                ThreadPoolHelper.postMain(Runnable { showRewardFailToast(context) })
            }
        }

        private fun showRewardFailToast(context: Context) {
            ToastHelper.showToastText(context, "领取失败，激励任务未完成")
        }
    }

    private const val TAG = "RewardAdHandleUtil"
}
