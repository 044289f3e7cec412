/*
 * Fills a membership status area: a main expiry line, an optional ad-free expiry line with a
 * divider, and a badge icon. dealVipTimeShow first resets every view to a neutral state. It then
 * branches on the vip level and on whether the membership and ad-free end times are present. It
 * asks PU.checkFreePay whether a trial is available and DiscountManager whether an event is
 * active. With an active event, badges go on the right of userName at 18dp, otherwise on the left
 * of a time line at 14dp. changeFreeTrialStatus is reused for expired and low levels to show the
 * stored trial end time, and every label goes through highlightTime.
 */
package com.android.app.pay

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.mibelor.dualaid.R
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.shortcut.DensityUtil
import com.mibelor.dualaid.shortcut.VipManager
import com.galtenor.kxqp.pay.DiscountManager

object PayMoreUtil {
    fun dealVipTimeShow(
        activity: Activity,
        vip: Int,
        endTime: String,
        adEndTime: String,
        mTvTime: TextView,
        mTvNoAdTime: TextView,
        userName: TextView
    ) {
        // Local copy, because a trial can replace the shown end time further down.
        var endTime = endTime
        Log.d(
            "PayMoreUtil",
            "dealVipTimeShow: activity = $activity vip = $vip, " +
                    "endTime = $endTime, ad_end_time = $adEndTime"
        )
        // Clears state left by a previous call first, since each branch below only adds the
        // drawables and visibility it needs.
        mTvTime.setCompoundDrawables(null, null, null, null)
        userName.setCompoundDrawables(null, null, null, null)
        mTvTime.visibility = View.VISIBLE
        mTvTime.setTextColor(activity.resources.getColor(R.color.color_999999))
        mTvNoAdTime.visibility = View.GONE
        val mSplitLineView: View = activity.findViewById(R.id.split_line)
        mSplitLineView.visibility = View.GONE
        // Level 4 is tested before vip > 1, so it never reaches the ad-free logic. If a trial
        // exists, changeFreeTrialStatus then replaces this red expiry text.
        if (vip == 4) {
            mTvTime.setTextColor(Color.parseColor("#FF0000"))
            val mHasDue = activity.getString(R.string.has_due_time)
            val result = PU.getDateTime(endTime)
            mTvTime.text = highlightTime(mHasDue, result)
            //去广告过期后，显示试用vip信息
            changeFreeTrialStatus(activity, mTvTime, userName)
        } else if (vip > 1) {
            // The literal string "null", in any case, counts as missing, the same as an empty
            // string, for both end times.
            val hasAdTime = !TextUtils.isEmpty(adEndTime) && !"null".equals(adEndTime, ignoreCase = true)
            val isNVip =
                TextUtils.isEmpty(endTime) || "null".equals(endTime, ignoreCase = true)
            val context = activity
            val checkFreePay = PU.checkFreePay(context)
            val discountBean = DiscountManager.getDiscountBean(context)
            val hasEvent = discountBean != null && discountBean.getEventStatus() == 1
            if (hasAdTime) {
                VipManager.saveAdEndTime(context, adEndTime)
                //当前是普通会员或vip到期时间小于去广告时间
                if (isNVip || adEndTime.toLong() > endTime.toLong()) {
                    val mNoAdStr = activity.getString(R.string.no_ad_vip_end_time)
                    val noAdTime = PU.getDateTime(adEndTime)
                    mTvNoAdTime.text = highlightTime(mNoAdStr, noAdTime)
                    mTvNoAdTime.visibility = View.VISIBLE
                    mSplitLineView.visibility = View.VISIBLE
                    // && binds tighter than ||, so this reads (isNVip && !checkFreePay) || vip ==
                    // 5. At level 5 with a trial available, the main line stays visible.
                    if (isNVip && !checkFreePay || vip == 5) {
                        //无试用
                        if (!checkFreePay) {
                            mTvTime.visibility = View.GONE
                            mSplitLineView.visibility = View.GONE
                        }
                        val arrowDrawable = activity.resources.getDrawable(R.drawable.superscript_no_id)
                        val drawablePadding = DensityUtil.dp2px(context, if (hasEvent) 18f else 14f)
                        arrowDrawable.setBounds(
                            0,
                            0,
                            drawablePadding,
                            drawablePadding
                        )
                        if (hasEvent) {
                            userName.setCompoundDrawables(
                                null,
                                null,
                                arrowDrawable,
                                null
                            )
                        } else {
                            mTvNoAdTime.setCompoundDrawables(arrowDrawable, null, null, null)
                        }
                    }
                }
            }
            // Reads (!isNVip && vip < 4) || checkFreePay: levels 2 and 3 that have a membership
            // end time, or any level here when a trial is available.
            if (!isNVip && vip < 4 || checkFreePay) {
                //普通vip
                var titleRes = R.string.vip_pay_close_title
                if (checkFreePay) {
                    if (isNVip) {
                        // A missing membership end time becomes 0, so the max below always picks
                        // the trial end time.
                        endTime = "0"
                    }
                    val trialEndTime =
                        SpM.getLong(context, "alipay", "trial_endTime", 0L)
                    val newEndTime = Math.max(endTime.toLong(), trialEndTime)
                    // Ties also pick the trial title. E.g. endTime 1000 and trialEndTime 2000
                    // shows 2000 with the trial title, while 3000 against 2000 keeps the close
                    // title.
                    if (newEndTime == trialEndTime) {
                        titleRes = R.string.try_use_endtime_title
                    }
                    endTime =
                        newEndTime.toString()
                }
                val result = PU.getDateTime(endTime)
                val mCloseStr =
                    activity.getString(titleRes)
                mTvTime.text = highlightTime(mCloseStr, result)
                val closeDrawable = activity.resources.getDrawable(R.drawable.icon_vip)
                val drawablePadding = DensityUtil.dp2px(context, if (hasEvent) 18f else 14f)
                closeDrawable.setBounds(
                    0,
                    0,
                    drawablePadding,
                    drawablePadding
                    )
                if (hasEvent) {
                    userName.setCompoundDrawables(null, null, closeDrawable, null) //折扣
                } else {
                    mTvTime.setCompoundDrawables(closeDrawable, null, null, null)
                }
            }
        } else {
            // Levels 1 and below get the pay prompt, which a trial, if available, then replaces.
            mTvTime.setText(R.string.pay_adv)
            changeFreeTrialStatus(activity, mTvTime, userName)
        }
    }


    /**
     * 过期后的是否显示试用vip界面
     */
    fun changeFreeTrialStatus(context: Context, mTvTime: TextView, userName: TextView) {
        val checkFreePay = PU.checkFreePay(context)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreePay")
        //修改试用信息
        mTvTime.setCompoundDrawables(null, null, null, null)
        // Badges are cleared even when no trial exists, while the caller's text and color are
        // kept.
        userName.setCompoundDrawables(null, null, null, null)
        if (checkFreePay) {
            val discountBean = DiscountManager.getDiscountBean(context)
            val hasEvent = discountBean != null && discountBean.getEventStatus() == 1
            val trialEndTime: String =
                SpM.getLong(context, "alipay", "trial_endTime", 0L).toString()
            val result = PU.getDateTime(trialEndTime)
            val mCloseStr = context.getString(R.string.try_use_endtime_title)
            mTvTime.text = highlightTime(mCloseStr, result)
            mTvTime.setTextColor(context.resources.getColor(R.color.color_999999))
            val closeDrawable = context.resources.getDrawable(R.drawable.icon_vip)
            val drawablePadding = DensityUtil.dp2px(context, if (hasEvent) 18f else 14f)
            closeDrawable.setBounds(0, 0, drawablePadding, drawablePadding)
            if (hasEvent) {
                userName.setCompoundDrawables(null, null, closeDrawable, null) //折扣
            } else {
                mTvTime.setCompoundDrawables(closeDrawable, null, null, null)
            }
        }
    }

    /**
     * Returns a Spanned where only the time part is colored; text and time are placed into the
     * HTML as they are.
     */
    private fun highlightTime(text: String, time: String) = Html.fromHtml(
        "$text <font color='#6542dd'>$time</font>"
    )
}
