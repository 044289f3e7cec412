/*
 * Holds at most one loaded reward ad in a process-wide field. loadRewardAd fills the field through
 * the manager's result callback, isRewardValid reports on the ad and prunes it, and showRewardAd
 * shows the ad and then clears it. A usable ad therefore follows the order load, then an optional
 * validity check, then show, and showing with nothing cached does nothing.
 */
package com.android.app.content.avds.reward

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.RewardAvd
import com.android.app.content.avds.splash.SplashManager
import com.mibelor.dualaid.reward.RewardAdManager

object RewardAdHandleUtil {

  private var cachedRewardAd: RewardAvd? = null

  /**
   * Returns false when nothing is cached; an invalid cached ad is dropped so that a later show
   * cannot use it.
   */
  fun isRewardValid(): Boolean {
    val validity = cachedRewardAd?.isValid() ?: false
    Log.d("RewardAdHandleUtil", "isValid: $validity")

    if (!validity && cachedRewardAd != null) {
      cachedRewardAd = null
    }

    return validity
  }

  @JvmStatic
  fun loadRewardAd(context: Context, callback: RewardCallback?) {
    RewardAdManager("主界面").loadRewardAdForMain(context, { rewardAd ->
      Log.d("RewardAdHandleUtil", "loaodRewardAd call: $rewardAd")
      // Each result, including null, replaces the cached ad before the caller's callback runs.
      cachedRewardAd = rewardAd
      callback?.call(rewardAd)
    }, object : CallBackForAdAction {

      override fun onHandle(action: Int, map: Map<String, Any>) {
        Log.d("RewardAdHandleUtil", "loaodRewardAd onHandle: $action, map = $map")
      }

      override fun onAdDismiss(dismissType: Int) {
        Log.d("RewardAdHandleUtil", "loaodRewardAd onAdDismiss: $dismissType")
        // Dismissing this reward ad turns SplashManager off.
        SplashManager.getInstance().isEnabled = false
      }

      override fun onRemember() {
        Log.d("RewardAdHandleUtil", "loaodRewardAd onRemember: ")
      }
    })
  }

  fun showRewardAd(activity: Activity) {
    Log.d("RewardAdHandleUtil", "showRewardAd: $cachedRewardAd, $activity")
    cachedRewardAd?.let { rewardAd ->
      rewardAd.showAd(activity)
      // Cleared right after showing, so each loaded ad is shown at most once.
      cachedRewardAd = null
    }
  }

  fun interface RewardCallback {
    fun call(rewardAd: RewardAvd?)
  }
}
