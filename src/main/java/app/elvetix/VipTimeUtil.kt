/*
 * Fills membership end-time TextViews from a numeric vip code and end-time strings, mixing in the
 * stored free-trial and no-ad-trial end times. showVipTimeInActivity and showVipTimeForView are
 * the two entry points. Each first resets its views, then branches on vip: equal to 4, above 1, or
 * neither. The first calls applyFreeTrialStatus and applyNoAdTrialStatus; the second calls
 * showFreeTrialEndTime and showNoAdEndTime. Trial end times are longs read from the "alipay" SpM
 * store and shown through PU.getDateTime. Because these helpers run after the branch code, their
 * text replaces what the branch wrote whenever their trial check holds.
 */
package app.elvetix

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.DisplayUtil
import com.mibelor.dualaid.account.VipChecker
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.pay.PayHelper
import abtest.AbInfo
import kotlin.math.max

object VipTimeUtil {

    @SuppressLint("UseCompatLoadingForDrawables")
    fun showFreeTrialEndTime(context: Context, mTvTime: TextView) {
        val checkFreePay = PU.checkFreePay(context)
        LogUtil.debug("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreePay")
        if (checkFreePay) {
            val freeEndTime = SpM.getLong(
                context,
                "alipay",
                if (AbInfo.isFreeOneTrialEnabled()) "free_one_trial_endTime" else "trial_endTime",
                0L
            )
            val endTime = PU.getDateTime(freeEndTime)
            mTvTime.text = String.format(context.getString(R.string.vip_end_time), endTime)
            mTvTime.visibility = View.VISIBLE
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun applyFreeTrialStatus(context: Context, mTvTime: TextView, userName: TextView) {
        val checkFreePay = PU.checkFreePay(context)
        LogUtil.debug("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreePay")
        // Both views lose their icons before the check, so a view drawn earlier in a VIP state
        // does not keep a stale icon when free pay is off.
        mTvTime.setCompoundDrawables(null, null, null, null)
        userName.setCompoundDrawables(null, null, null, null)
        if (checkFreePay) {
            val discountAllApp = PayHelper.getPangolinDiscount(context)
            // A null discount counts as the old style; only vipPageNew == 1 moves the icon to the
            // user name and enlarges it from 14dp to 18dp.
            val newStyle = discountAllApp != null && discountAllApp.vipPageNew == 1
            val freeEndTime = SpM.getLong(
                context,
                "alipay",
                if (AbInfo.isFreeOneTrialEnabled()) "free_one_trial_endTime" else "trial_endTime",
                0L
            )
            val endTime = PU.getDateTime(freeEndTime)
            mTvTime.text = buildColoredTimeText(context.getString(R.string.try_use_endtime_title), endTime)
            mTvTime.setTextColor(context.resources.getColor(R.color.color_999999))
            val vipDrawable = context.resources.getDrawable(R.drawable.icon_vip)
            val wh = DisplayUtil.dp(context, if (newStyle) 18F else 14F)
            // setCompoundDrawables draws with the bounds already set on the drawable, so without
            // setBounds the icon would have no size.
            vipDrawable.setBounds(0, 0, wh, wh)
            if (newStyle) {
                userName.setCompoundDrawables(null, null, vipDrawable, null)
            } else {
                mTvTime.setCompoundDrawables(vipDrawable, null, null, null)
            }
        }
    }

    /**
     * Reads no_ad_day_endTime and labels the date with no_ad_vip and try_use_endtime_title joined
     * with no separator. When VipChecker.isNoAdTrial is false, the view is left untouched, hidden
     * or not.
     */
    fun applyNoAdTrialStatus(context: Context, view: TextView) {
        val checkNoAdTrial = VipChecker.isNoAdTrial(context)
        LogUtil.debug("PayMoreUtil", "changeFreeTrialStatus: checkNoAdTrial=$checkNoAdTrial")
        if (checkNoAdTrial) {
            val freeEndTime = SpM.getLong(context, "alipay", "no_ad_day_endTime", 0L)
            val endTime = PU.getDateTime(freeEndTime)
            val text = context.getString(R.string.no_ad_vip) + context.getString(R.string.try_use_endtime_title)
            view.visibility = View.VISIBLE
            view.text = buildColoredTimeText(text, endTime)
            view.setTextColor(context.resources.getColor(R.color.color_999999))
        }
    }

    /**
     * Uses the same check and stored time as applyNoAdTrialStatus, but fills the no_ad_end_time
     * format with plain text and leaves the text color alone.
     */
    fun showNoAdEndTime(context: Context,view: TextView) {
        val checkNoAdTrial = VipChecker.isNoAdTrial(context)
        LogUtil.debug("PayMoreUtil", "changeFreeTrialStatus: checkNoAdTrial=$checkNoAdTrial")
        if (checkNoAdTrial) {
            val freeEndTime = SpM.getLong(context, "alipay", "no_ad_day_endTime", 0L)
            val endTime = PU.getDateTime(freeEndTime)
            view.visibility = View.VISIBLE
            view.text = String.format(context.getString(R.string.no_ad_end_time),endTime)
        }
    }

    /**
     * endTime and adEndTime are numeric strings parsed with toLong. An empty string or "null" in
     * any case means absent, and any other non-numeric value throws NumberFormatException. The
     * activity's layout must contain R.id.split_line.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun showVipTimeInActivity(
        activity: Activity,
        vip: Int,
        endTime: String,
        adEndTime: String,
        mTvTime: TextView,
        mTvNoAdTime: TextView,
        userName: TextView
    ) {
        LogUtil.debug("PayMoreUtil","dealVipTimeShow: activity = $activity vip = $vip, endTime = $endTime, ad_end_time = $adEndTime")
        // Every call starts from no icons, a visible gray time line and a hidden no-ad line and
        // divider, so the branches below only switch on what they need.
        mTvTime.setCompoundDrawables(null, null, null, null)
        userName.setCompoundDrawables(null, null, null, null)
        mTvTime.visibility = View.VISIBLE
        mTvTime.setTextColor(activity.resources.getColor(R.color.color_999999))
        mTvNoAdTime.visibility = View.GONE
        val splitLine = activity.findViewById<View>(R.id.split_line)
        splitLine.visibility = View.GONE
        // The red set here lasts only if applyFreeTrialStatus finds no free pay, since that call
        // resets the color to gray.
        if (vip == 4) {
            //会员过期
            mTvTime.setTextColor(Color.parseColor("#FF0000"))
            if (!TextUtils.isEmpty(endTime) && !"null".equals(endTime, ignoreCase = true)) {
                mTvTime.text = buildColoredTimeText(activity.getString(R.string.has_due_time),PU.getDateTime(endTime.toLong()))
            }
            applyFreeTrialStatus(activity, mTvTime, userName)
            applyNoAdTrialStatus(activity,mTvNoAdTime)
        } else if (vip > 1) {
            val hasAdEndTime = !TextUtils.isEmpty(adEndTime) && !"null".equals(adEndTime, ignoreCase = true)
            val hasEndTime = !TextUtils.isEmpty(endTime) && !"null".equals(endTime, ignoreCase = true)
            val checkFreePay = PU.checkFreePay(activity)
            val discountAllApp = PayHelper.getPangolinDiscount(activity)
            val newStyle = discountAllApp != null && discountAllApp.vipPageNew == 1

            //免广卡
            if(hasAdEndTime) {
                // The ad end time is saved even when the comparison below keeps it from being
                // shown.
                VipChecker.saveNoAdEndTime(activity, adEndTime)
                // Example: adEndTime "2000" with endTime "1500" shows the no-ad line and divider.
                // With endTime "3000", both stay hidden.
                if (!hasEndTime || adEndTime.toLong() > endTime.toLong()){
                    mTvNoAdTime.text = buildColoredTimeText(activity.getString(R.string.no_ad_vip_end_time),PU.getDateTime(adEndTime.toLong()))
                    mTvNoAdTime.visibility = View.VISIBLE
                    splitLine.visibility = View.VISIBLE
                    // && binds tighter than ||, so vip 5 always gets the no-ad icon here. The time
                    // line and divider are hidden only when free pay is off.
                    if (!hasEndTime && !checkFreePay || vip == 5) {
                        if(!checkFreePay) {
                            mTvTime.visibility = View.GONE
                            splitLine.visibility = View.GONE
                        }
                        val vipDrawable = activity.resources.getDrawable(R.drawable.superscript_no_id)
                        val wh = DisplayUtil.dp(activity, if (newStyle) 18F else 14F)
                        vipDrawable.setBounds(0, 0, wh, wh)
                        // In the new style, this icon can be replaced by icon_vip below, because
                        // setCompoundDrawables on userName sets all four slots.
                        if (newStyle) {
                            userName.setCompoundDrawables(null, null, vipDrawable, null)
                        } else {
                            mTvNoAdTime.setCompoundDrawables(vipDrawable, null, null, null)
                        }
                    }
                }
            }
            // Grouped as (hasEndTime && vip < 4) || checkFreePay, so vip 5 with an end time but no
            // free pay does not set mTvTime's text here.
            if (hasEndTime && vip < 4 || checkFreePay) {
                // "0" lets toLong succeed when only the free trial applies.
                val endTime0 = if(hasEndTime) endTime else "0"
                val vipDrawable = activity.resources.getDrawable(R.drawable.icon_vip)
                val wh = DisplayUtil.dp(activity, if (newStyle) 18F else 14F)
                vipDrawable.setBounds(0, 0, wh, wh)
                if (checkFreePay) {
                    val endTime = endTime0.toLong()
                    val freeEndTime = SpM.getLong(
                        activity,
                        "alipay",
                        if (AbInfo.isFreeOneTrialEnabled()) "free_one_trial_endTime" else "trial_endTime",
                        0L
                    )
                    // The later of the two times picks the label, and a tie counts as the trial.
                    // Example: endTime 1000 and freeEndTime 1500 give try_use_endtime_title, while
                    // endTime 2000 gives vip_pay_close_title.
                    val endTimeString =
                        max(endTime, freeEndTime).let { if (it == freeEndTime) R.string.try_use_endtime_title else R.string.vip_pay_close_title }
                    mTvTime.text = buildColoredTimeText(activity.getString(endTimeString),PU.getDateTime(max(endTime, freeEndTime)))
                } else {
                    mTvTime.text = buildColoredTimeText(activity.getString(R.string.vip_pay_close_title),PU.getDateTime(endTime0.toLong()))
                }
                if (newStyle) {
                    userName.setCompoundDrawables(null, null, vipDrawable, null)
                } else {
                    mTvTime.setCompoundDrawables(vipDrawable, null, null, null)
                }
            }
        } else {
            // For vip of 1 or less, the pay prompt is written only for users who are neither paid
            // nor on trial. The two helpers below may still overwrite it.
            if (!VipChecker.isPaidVip(activity) && !VipChecker.isVipTrial(activity)) {
                mTvTime.setText(R.string.pay_adv)
            }
            applyFreeTrialStatus(activity, mTvTime, userName)
            applyNoAdTrialStatus(activity,mTvNoAdTime)
            // The divider shows only when both lines end up with text.
            if (!TextUtils.isEmpty(mTvTime.text) && !TextUtils.isEmpty(mTvNoAdTime.text)) {
                splitLine.visibility = View.VISIBLE
            } else {
                splitLine.visibility = View.GONE
            }
        }
    }

    /**
     * Works from a Context, with no user name view, no divider and no icons. Styling depends on
     * whether the context is a PayMoreCountsActivity: orange text on bg_vip_time_new there, white
     * text on bg_vip_time_in_user elsewhere. Both use 8dp by 2dp padding and 10sp text.
     */
    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    fun showVipTimeForView(
        activity: Context,
        vip: Int,
        endTime: String,
        adEndTime: String,
        mTvTime: TextView,
        mTvNoAdTime: TextView
    ) {
        LogUtil.debug("PayMoreUtil", "dealVipTimeShow: activity = $activity vip = $vip, endTime = $endTime, ad_end_time = $adEndTime")
        val resources: Resources = activity.resources
        val isPayMore = activity is PayMoreCountsActivity
        mTvTime.setTextColor(resources.getColor(if(isPayMore) R.color.color_F38F19 else com.kwad.sdk.R.color.color_ffffff))
        mTvTime.setBackgroundResource(if(isPayMore) R.drawable.bg_vip_time_new else R.drawable.bg_vip_time_in_user)
        val w = DisplayUtil.dp(activity, 8f)
        val h = DisplayUtil.dp(activity, 2f)
        mTvTime.setPadding(w, h, w, h)
        mTvTime.textSize = 10f
        mTvTime.visibility = View.VISIBLE
        mTvNoAdTime.visibility = View.GONE
        if (vip == 4) {
            // For vip 4, each present date gets a tab and the has_due_time text appended, and a
            // blank end time hides its line. The trial helpers after this may re-show and
            // overwrite both lines.
            if (TextUtils.isEmpty(endTime) || "null".equals(endTime, ignoreCase = true)) {
                mTvTime.visibility = View.GONE
            } else {
                val endTime2 = String.format(
                    activity.getString(R.string.vip_end_time),
                    PU.getDateTime(endTime.toLong())
                ) + "\t" + activity.getString(R.string.has_due_time)
                mTvTime.text = endTime2
            }
            if (TextUtils.isEmpty(adEndTime) || "null".equals(adEndTime, ignoreCase = true)) {
                mTvNoAdTime.visibility = View.GONE
            } else {
                val endTime2 = String.format(
                    activity.getString(R.string.no_ad_end_time),
                    PU.getDateTime(adEndTime.toLong())
                ) + "\t" + activity.getString(R.string.has_due_time)
                mTvNoAdTime.text = endTime2
                mTvNoAdTime.visibility = View.VISIBLE
            }
            showFreeTrialEndTime(activity, mTvTime)
            showNoAdEndTime(activity, mTvNoAdTime)
        } else if (vip > 1) {
            val hasAdEndTime = !TextUtils.isEmpty(adEndTime) && !"null".equals(adEndTime, ignoreCase = true)
            val hasEndTime = !TextUtils.isEmpty(endTime) && !"null".equals(endTime, ignoreCase = true)
            val checkFreePay = PU.checkFreePay(activity)
            if (hasAdEndTime) {
                VipChecker.saveNoAdEndTime(activity, adEndTime)
                // Same comparison as in showVipTimeInActivity: the no-ad line shows only when
                // there is no VIP end time or the ad end time is later.
                if (!hasEndTime || adEndTime.toLong() > endTime.toLong()){
                    val endTime2 = String.format(
                        activity.getString(R.string.no_ad_end_time),
                        PU.getDateTime(adEndTime.toLong())
                    )
                    mTvNoAdTime.text = endTime2
                    mTvNoAdTime.visibility = View.VISIBLE
                    // Reduces to hiding mTvTime when free pay is off and either the end time is
                    // missing or vip is 5.
                    if (!hasEndTime && !checkFreePay || vip == 5) {
                        if(!checkFreePay){
                            mTvTime.visibility = View.GONE
                        }
                    }
                }
            }
            // Grouped as (hasEndTime && vip < 4) || checkFreePay, as in the activity variant.
            if (hasEndTime && vip < 4 || checkFreePay) {
                val endTime0 = if (hasEndTime) endTime else "0"
                // With free pay on, the later of the VIP and trial end times is shown. It is
                // turned back into a string so both paths feed the same toLong. Unlike the
                // activity variant, the label does not change with the winner.
                val formatDateTime = if (checkFreePay) {
                    val endTime = endTime0.toLong()
                    val freeEndTime = SpM.getLong(
                        activity,
                        "alipay",
                        if (AbInfo.isFreeOneTrialEnabled()) "free_one_trial_endTime" else "trial_endTime",
                        0L
                    )
                    max(endTime, freeEndTime).toString()
                } else {
                    endTime0
                }
                val endTime2 = String.format(
                    activity.getString(R.string.vip_end_time),
                    PU.getDateTime(formatDateTime.toLong())
                )
                mTvTime.text = endTime2
            }
        } else {
            // pay_adv is set for every user here. Only users who are neither paid nor on trial
            // also get the plain style: no background, zero padding, 12sp and a gray or circle_bg
            // color.
            mTvTime.setText(R.string.pay_adv)
            if (!VipChecker.isPaidVip(activity) && !VipChecker.isVipTrial(activity)) {
                mTvTime.setText(R.string.pay_adv)
                mTvTime.setTextColor(resources.getColor(if(isPayMore) R.color.color_999999 else R.color.circle_bg))
                mTvTime.setBackgroundResource(0)
                mTvTime.textSize = 12f
                mTvTime.setPadding(0, 0, 0, 0)
            }
            showFreeTrialEndTime(activity, mTvTime)
            showNoAdEndTime(activity, mTvNoAdTime)
        }
        // Runs after every branch. If the time line is hidden, empty or still shows the pay
        // prompt, a VIP end time known to VipChecker replaces it. getVipEndTime goes straight into
        // the format without PU.getDateTime, and styling set in the else branch is kept.
        if (
            mTvTime.visibility != View.VISIBLE
            || TextUtils.isEmpty(mTvTime.text.toString())
            || TextUtils.equals(mTvTime.text.toString(), activity.getString(R.string.pay_adv))) {
            val hasVipEndTime = VipChecker.hasVipEndTime(activity)
            if (hasVipEndTime) {
                val vipEndTime = VipChecker.getVipEndTime(activity)
                val endTime = String.format(activity.getString(R.string.vip_end_time), vipEndTime)
                mTvTime.text = endTime
                mTvTime.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Puts a space between the label and the date and colors only the date #6542dd.
     */
    fun buildColoredTimeText(s: String, endTime: String): Spanned {
        return Html.fromHtml("$s <font color='#6542dd'>${endTime}</font>")
    }
}
