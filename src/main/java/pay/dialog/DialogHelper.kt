/*
 * Builds, shows and reports the membership-expiry dialogs. showOverdueDialog takes its button,
 * title and tip texts from config keys chosen by isWeek, while showTrialOverdueDialog uses the
 * layout's own texts and tags every event with a trial type; showFreeOneDialog is that trial
 * dialog with type "freeOne". In each dialog both the close and action buttons dismiss it and send
 * a da_click event, and a da_dialog_exposure event follows the show call. The page and dialog
 * names are computed once per dialog, so all of its events share them.
 */
package pay.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.DensityUtil
import com.mibelor.dualaid.account.DialogFactory
import com.galtenor.kxqp.util.DialogHelper as DialogUtil
import com.example.bytedancebi.PageNameProvider
import config.AdConfigUtil2

/**
 * 描述：dialog 帮助类
 */
object DialogHelper {

    /**
     * isWeek picks the week-member config keys, otherwise the one-day-trial keys; each lookup
     * passes a literal text as its default.
     */
    fun showOverdueDialog(context: Context, isWeek: Boolean) {
        val dialog = DialogFactory.createDialog(context, R.layout.dialog_jo_ab_style)
        //背景
        val dialogBg = dialog.findViewById<View>(R.id.dialog_get_no_ad_day_trial)
        val roundGradientDrawable = GradientDrawable()
        roundGradientDrawable.setColor(context.resources.getColor(com.kwad.sdk.R.color.color_ffffff)) // 颜色应用
        // The background is replaced by a drawable with 20dp rounded corners, converted to pixels
        // by DensityUtil.
        roundGradientDrawable.cornerRadius = DensityUtil.dp2px(context, 20f).toFloat() // 角度应用
        dialogBg.background = roundGradientDrawable
        //前往开通会员
        val tvGetImmediately = dialog.findViewById<TextView>(R.id.tv_get_immediately)
        val key = if (isWeek) {
            AdConfigUtil2.getConfigString(context, "jo_week_no_ad_over_btn", "立即续费")
        } else {
            AdConfigUtil2.getConfigString(context, "jo_trial_overdue_btn", "开通会员")
        }
        // key is also sent as da_button_text, so the report carries whatever text the config
        // supplied.
        tvGetImmediately.text = key
        val tvTitle = dialog.findViewById<TextView>(com.lormeno.priory.R.id.tv_title)
        val content = if (isWeek) {
            //周会员
            AdConfigUtil2.getConfigString(context, "jo_week_no_ad_over_title", "7天免广告会员已到期")
        } else {
            //天会员
            AdConfigUtil2.getConfigString(context, "jo_trial_overdue_title", "1天免广告会员已到期")
        }
        tvTitle.text = content

        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val contentText = if (isWeek) {
            //周会员
            AdConfigUtil2.getConfigString(context, "jo_week_no_ad_over_tip", "成为会员可继续享受无广告功能")
        } else {
            //天会员
            AdConfigUtil2.getConfigString(context, "jo_trial_overdue_tip", "成为会员可继续享受无广告功能")
        }
        tvContent.text = contentText
        //为bi上报赋值
        var trialActivity = "主界面"
        // Screens that implement PageNameProvider name themselves; any other context is reported
        // as "主界面".
        if (context is PageNameProvider) {
            trialActivity = context.getPageName()
        }
        //为bi上报赋值
        var trialDialog = if (isWeek) "1元支付_7天免广告_到期弹窗" else "试用会员_1天免广告_到期弹窗"
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            DialogUtil.dismissDialog(dialog)

            //da_activity 页面名称
            //da_dialog 弹窗名称
            //da_view 控件名称
            BiReport.builder().putKey("da_activity", trialActivity)
                .putKey("da_dialog", trialDialog)
                .putKey("da_view", "${trialDialog}_关闭")
                .apply("da_click")
        }
        tvGetImmediately.setOnClickListener {
            DialogUtil.dismissDialog(dialog)
            // The pay screen is opened before the click is reported.
            context.startActivity(GameUtil.getPayVipIntent(context))
            //da_activity 页面名称
            //da_dialog 弹窗名称
            //da_view 控件名称
            //da_button_text 按钮文案
            BiReport.builder().putKey("da_activity", trialActivity)
                .putKey("da_dialog", trialDialog)
                .putKey("da_view", "${trialDialog}_按钮")
                .putKey("da_button_text", key)
                .apply("da_click")
        }
        // The back key and outside touches can't cancel it; the button handlers here dismiss it.
        dialog.setCancelable(false)
        DialogUtil.showDialog(dialog)

        //da_activity 页面名称
        //da_dialog 弹窗名称
        BiReport.builder().putKey("da_activity", trialActivity)
            .putKey("da_dialog", trialDialog)
            .apply("da_dialog_exposure")
    }

    // 试用会员 到期 弹窗
    // 弹窗名称：试用会员到期弹窗
    fun showTrialOverdueDialog(
        context: Context,
        type: String,
        function: (() -> Unit)?,
        function1: (() -> Unit)?
    ) {
        // type is sent as da_trial_type with every event of this dialog, and the two optional
        // callbacks run only after the matching button dismisses it.
        val dialog = DialogFactory.createDialog(context, R.layout.dialog_show_trial_overdue)
        //前往开通会员
        val tvGetImmediately = dialog.findViewById<TextView>(R.id.tv_get_immediately)

        //为bi上报赋值
        var trialActivity = "主界面"
        if (context is PageNameProvider) {
            trialActivity = context.getPageName()
        }
        //为bi上报赋值
        var trialDialog = "试用会员到期弹窗"
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            DialogUtil.dismissDialog(dialog)

            //da_activity 页面名称
            //da_dialog 弹窗名称
            //da_view 控件名称
            BiReport.builder().putKey("da_activity", trialActivity)
                .putKey("da_dialog", trialDialog)
                .putKey("da_view", "${trialDialog}_关闭")
                .putKey("da_trial_type", type)
                .apply("da_click")
            // The close callback runs after the click is reported; a null callback is skipped.
            function?.invoke()
        }
        tvGetImmediately.setOnClickListener {
            DialogUtil.dismissDialog(dialog)
            context.startActivity(GameUtil.getPayVipIntent(context))
            // The action callback runs right after the pay screen is started and before the
            // report.
            function1?.invoke()
            //da_activity 页面名称
            //da_dialog 弹窗名称
            //da_view 控件名称
            //da_button_text 按钮文案
            BiReport.builder().putKey("da_activity", trialActivity)
                .putKey("da_dialog", trialDialog)
                .putKey("da_view", "${trialDialog}_按钮")
                .putKey("da_trial_type", type)
                .putKey("da_button_text", "开通会员")
                .apply("da_click")
        }
        dialog.setCancelable(false)
        DialogUtil.showDialog(dialog)

        //da_activity 页面名称
        //da_dialog 弹窗名称
        //da_trial_type 开通类型
        BiReport.builder().putKey("da_activity", trialActivity)
            .putKey("da_dialog", trialDialog)
            .putKey("da_trial_type", type)
            .apply("da_dialog_exposure")
    }

    /**
     * Shows the trial-expiry dialog with "freeOne" as the trial type, passing both callbacks
     * through unchanged.
     */
    fun showFreeOneDialog(
        context: Context,
        function: (() -> Unit)?,
        function1: (() -> Unit)?
    ) {
        showTrialOverdueDialog(
            context,
            "freeOne",
            function,
            function1
        )
    }
}
