/*
 * Shows a renewal discount dialog over an Activity at most once per A/B-test and user-type pair,
 * and reports each interaction. A preferences flag keyed by the server A/B test value and the user
 * type decides whether the dialog appears, and that flag is written before the dialog is shown.
 * The container and the use-now button both go through UseNowListener to the pay screen. The close
 * icon and the Back key only report a close. Every dismissal restores the Activity's density.
 */
package com.mibelor.dualaid.ad.banner

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.DensityUtil
import com.mibelor.dualaid.account.DialogFactory
import com.mibelor.dualaid.ad.SpUserInfo
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.pay.AbTestUtil
import com.galtenor.kxqp.util.DialogHelper
import com.galtenor.kxqp.util.GlideUtil
import com.mibelor.dualaid.config.BackgroundConfig

object DiscountDialogUtil {
    /** 展示优惠悬浮卡   */
    fun showDiscountDialog(context: Context) {
        // The key joins the A/B test value and the user type. For example, test "B" and type "2"
        // give server_ab_dialog_show_B_2, so a change to either value allows the dialog to appear
        // again.
        val mAbTest = SpM.getString(context, "user_phone_info", "server_ab_test", "")
        val mType = SpUserInfo.getInstance().getUserType(context)
        var mShowDialog = SpM.getBoolean(context, "user_phone_info",
            "server_ab_dialog_show_" + mAbTest + '_' + mType, false)!!

        // User type "0" never sees the dialog, and a stored true flag also skips it, falling
        // through to the log line.
        if (!mShowDialog && !TextUtils.equals(mType, "0")) {

            var uiName = "主界面"

            // The context must be an Activity or this cast throws; resetCustomDensity below undoes
            // this call when the dialog closes (the dialog is laid out at the 411 dp custom density).
            DensityUtil.setCustomDensity(context as Activity)

            val discountDialog = DialogFactory.createDialog(context, R.layout.dialog_intelligent_discount)

            val contain = discountDialog.findViewById<RelativeLayout>(R.id.ll_dialog)
            val discountNum = discountDialog.findViewById<TextView>(R.id.tv_discount_value)
            //记录已展示过
            SpM.putBoolean(context, "user_phone_info",
                "server_ab_dialog_show_" + mAbTest + '_' + mType, true)
            // The digit 8 sits between two string resources, and the same text goes into every
            // report so events can be matched to the offer shown.
            var couponContent = context.getString(R.string.immediately_discount) + "8" + context.getString(R.string.discount)
            discountDialog.findViewById<TextView>(R.id.discount_tag).visibility = View.GONE
            // One listener instance serves both the container and the use-now button, so both
            // paths dismiss, open the pay screen and report in the same way.
            val useNowListener = UseNowListener(discountDialog, context, uiName, couponContent)
            //优惠标识是否点击
            if (MJBManager.isEnabled()) {
                // The whole card is tappable only when MJBManager.isEnabled() is true; otherwise
                // only the use-now button leads to the pay screen.
                contain.setOnClickListener { view -> useNowListener.invoke(view) }
            }

            //立即使用
            discountDialog.findViewById<TextView>(R.id.go_to_use).setOnClickListener { view -> useNowListener.invoke(view) }
            GlideUtil.loadAsBackground(context, BackgroundConfig.getImageUrl(), 0, contain)
            val builder = SpannableString(couponContent)
            val sizeSpan = AbsoluteSizeSpan(DensityUtil.dip2px(context, 54.0f))
            // The 54 dp size covers only the character at index 2 of couponContent, which is the
            // inserted "8" only when immediately_discount resolves to two characters.
            builder.setSpan(sizeSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            discountNum.text = builder
            // Dismisses first, then reports a close with action code 3, the same code the Back key
            // sends.
            discountDialog.findViewById<View>(R.id.iv_close).setOnClickListener { view ->
                DialogHelper.dismiss(discountDialog)
                BiReport.getInstance().putKey("da_activity", uiName)
                    .putKey("da_view", uiName + "-" + "续费优惠弹窗-关闭")
                        .putKey("da_ticket_text", couponContent)
                    .apply("da_click")
                AbTestUtil.reportDialogAction(context, 3)
            }
            // The report fires only on ACTION_DOWN, so one press gives one event, and returning
            // false leaves the key to the dialog's default handling.
            discountDialog.setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN ) {
                    BiReport.getInstance().putKey("da_activity", uiName)
                        .putKey("da_view", uiName + "-" + "续费优惠弹窗-关闭")
                            .putKey("da_ticket_text", couponContent)
                        .apply("da_click")
                    AbTestUtil.reportDialogAction(context, 3)
                }
                return@setOnKeyListener false
            }
            // Runs on every dismissal path, pairing with the setCustomDensity call above.
            discountDialog.setOnDismissListener { DensityUtil.resetCustomDensity(context as Activity?) }
            DialogHelper.show(discountDialog)
            // Exposure is reported after show with action code 1; code 2 comes from UseNowListener
            // and code 3 from the close paths.
            BiReport.getInstance().putKey("da_activity", uiName)
                .putKey("da_dialog", uiName + "-" + "续费优惠弹窗")
                .putKey("da_ticket_text", couponContent)
                .apply("da_dialog_exposure")
            AbTestUtil.reportDialogAction(context, 1)
        } else {
            LogUtil.d("DialogUtil", "showDiscountDialog: return")
        }
    }

    /**
     * Implements (View) -> Unit so one instance can be handed straight to click listeners,
     * carrying the dialog and report data it needs.
     */
    private class UseNowListener(
        private val dialog: Dialog,
        private val context: Context,
        private val uiName: String,
        private val couponContent: String
    ) : (View) -> Unit {
        override fun invoke(view: View) {
            DialogHelper.dismiss(dialog)
            // The pay intent is started from the same Activity context that hosts the dialog.
            val payOperation: Intent = GameUtil.getPayVipIntent(context)
            context.startActivity(payOperation)
            BiReport.getInstance().putKey("da_activity", uiName)
                .putKey("da_view", uiName + "-" + "续费优惠弹窗-立即使用")
                .putKey("da_button_text", "立即使用")
                .putKey("da_ticket_text", couponContent)
                .apply("da_click")
            AbTestUtil.reportDialogAction(context, 2)
        }
    }

}
