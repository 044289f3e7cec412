/*
 * Handles the two buttons of a pay guide dialog, and each click reports its button text to
 * BiReport under pageName. Outside trial, the left button requests a three-day trial VIP and runs
 * onComplete if the trial is granted. The right button opens PayVipActivity and reports tracking
 * events, using group as the source.
 */
package com.android.app.ui

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.pay.PayVipActivity
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.shortcut.ToastUtil
import com.mibelor.dualaid.shortcut.VipStatusManager
import com.mibelor.dualaid.interstitial.PayDiscountManager
import com.galtenor.kxqp.pay.DiscountHelper

/** 付费引导弹窗监听器 */
class PayGuideListener(
  private val pageName: String,
  private val isTrial: Boolean,
  private val adapter: AppNewRecyclerAdapter,
  private val group: String,
  private val onComplete: Runnable
) : PayDiscountManager.PayGuideDialogListener {

  override fun onLeftClick(leftText: String) {
    BiReport.getInstance().clickView(
      pageName, pageName + "-付费引导弹框[启动多开应用]-" + leftText
    )
    if (!isTrial) {
      // The callback receives a result code. A code of 3 shows a network error toast. Otherwise, a
      // successful PU.tryGrantTrial shows a long congratulation toast and runs onComplete, and a
      // failed one shows a different toast.
      VipStatusManager.getInstance().openTryThreeDayVip(adapter.context) { result ->
        VipStatusManager.getInstance().setVipStatus(result)
        if (result == 3) {
          ToastUtil.showToast(adapter.context, R.string.network_error)
        } else if (PU.tryGrantTrial(adapter.context, true)) {
          Toast.makeText(adapter.context, R.string.congratulation_for_get_free, Toast.LENGTH_LONG).show()
          if (onComplete != null) {
            onComplete.run()
          }
        } else {
          ToastUtil.showToast(adapter.context, R.string.free_trial_toast_2)
        }
      }
      // Position 30 is reported whatever the trial callback's outcome.
      EventTracker.getInstance().newEvent().setId(121000).setPosition(30).setSource(group).report(adapter.context)
    }
  }

  override fun onRightClick(rightText: String) {
    BiReport.getInstance().clickView(
      pageName, pageName + "-付费引导弹框[启动多开应用]-" + rightText
    )

    val intent = Intent(adapter.context, PayVipActivity::class.java)
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // The cast that follows requires the adapter's context to be an Activity, whose screen then
    // slides out to the right.
    adapter.context.startActivity(intent)
    (adapter.context as Activity).overridePendingTransition(0, R.anim.slide_right_out)

    // Position 29 is reported only outside trial, matching position 30 for the left button.
    if (!isTrial) {
      EventTracker.getInstance().newEvent()
        .setId(121000).setPosition(29).setSource(group)
        .report(adapter.context)
    }

    // Reports position 9 when a discount can be shown or the discount's isUse is not 0, which
    // includes no discount. Otherwise it reports position 33 with no source.
    if (DiscountHelper.canShowDiscount(adapter.context) || PayDiscountManager.discountInfo?.isUse != 0) {
      EventTracker.getInstance().newEvent()
        .setId(121000).setPosition(9).setSource(group)
        .report(adapter.context)
    } else {
      EventTracker.getInstance().newEvent()
        .setId(121000).setPosition(33).withoutSource()
        .report(adapter.context)
    }
  }

  override fun onDismiss() {}
}
