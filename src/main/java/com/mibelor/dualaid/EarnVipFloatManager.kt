/*
 * Shows a floating entry on the activity through FloatViewManager, made of a pulsing icon, a
 * one-line label over its lower edge and a close button, whose look depends on the value EVDM.h
 * returns. refresh() runs updateState(), which builds the views through show() when they are not
 * attached, swaps the icon when that value changes and, while it is 1, re-posts itself on the
 * main-thread handler every second to redraw the countdown. pause() and release() stop that loop
 * and the pulse, and release() also drops the overlay and the views. close() sets dismissed, after
 * which no later refresh() shows the entry again for this instance.
 */
package com.mibelor.dualaid

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import floatview.FloatViewManager
import java.util.Locale
import kotlin.math.roundToInt

class EarnVipFloatManager(private val activity: Activity) {

    private val overlay = FloatViewManager()
    /**
     * Tied to the main looper so the queued refresh ticks touch the views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var floatIcon: ImageView? = null
    private var floatLabel: TextView? = null
    private var dialog: Dialog? = null
    private var pulseAnimator: AnimatorSet? = null
    /**
     * Kept as one Runnable instance so removeCallbacks can cancel whichever tick is pending.
     */
    private val refreshTask = Runnable { updateState() }
    /**
     * Set only by close() and never cleared in this class; once true, both updateState() and
     * show() return at once.
     */
    private var dismissed = false
    /**
     * -1 matches no state, so the first pass after show() always sets the icon and the label
     * visibility.
     */
    private var lastState: Int = -1

    /**
     * Leaves the views attached; a later refresh() restarts both the tick and the pulse.
     */
    fun pause() {
        handler.removeCallbacks(refreshTask)
        stopPulse()
    }

    fun refresh() {
        updateState()
    }

    /**
     * Does not touch dismissed, so a later refresh() builds the entry again from scratch.
     */
    fun release() {
        handler.removeCallbacks(refreshTask)
        stopPulse()
        dialog?.dismiss()
        dialog = null
        overlay.reset()
        floatIcon = null
        floatLabel = null
    }

    private fun updateState() {
        // Cancelling any pending tick first means each pass leaves at most one tick queued.
        handler.removeCallbacks(refreshTask)
        if (dismissed) return
        val state = EVDM.h(activity)
        // 状态 4 时不显示悬浮入口
        if (state == 4) {
            stopPulse()
            overlay.reset()
            // Clearing the view references makes the next pass that sees another state go through
            // show(); no tick is posted, so that only happens on a later refresh().
            lastState = state
            floatIcon = null
            floatLabel = null
            return
        }

        // On the first pass, or after a reset, show() builds the views and calls back into this
        // method, which then takes the path below.
        if (!overlay.isAttached() || floatIcon == null) {
            show()
            return
        }

        // Returns at once while an animator already runs, so calling it on every tick starts only
        // one.
        startPulse()
        if (state != lastState) {
            // Any value other than 1, 2 or 3 falls back to the claim drawable.
            val resId = when (state) {
                1 -> R.drawable.ic_earn_vip_float_countdown
                2 -> R.drawable.ic_earn_vip_float_expired
                3 -> R.drawable.ic_earn_vip_float_received
                else -> R.drawable.ic_earn_vip_float_claim
            }
            floatIcon?.setImageResource(resId)
            floatLabel?.visibility = if (state == 1) View.VISIBLE else View.GONE
            lastState = state
        }
        // 状态 1 时每秒刷新倒计时文字
        if (state == 1) {
            // True only when EVDM.x() is false and EVDM.y() is true; then the label shows a fixed
            // text instead of the time left.
            val readyToClaim = !(EVDM.x() || !EVDM.y())
            floatLabel?.text = if (readyToClaim) {
                "待领取"
            } else {
                val remain = EVDM.w(activity)
                formatCountdown(remain)
            }
            // Ticks continue only while the state stays 1; a pass that sees any other state queues
            // nothing.
            handler.postDelayed(refreshTask, 1_000L)
        }
    }

    private fun show(onShown: Runnable? = null) {
        if (dismissed) return
        if (EVDM.h(activity) == 4) return
        // Forces the updateState() call at the end of this method to set the icon and the label.
        lastState = -1

        // Icon and label are both pinned bottom-start, so the 16 dp label covers the lower strip
        // of the 50 dp icon, while the 24 dp close button sits in the top-end corner of the 58 x
        // 63 dp minimum area.
        val root = FrameLayout(activity).apply {
            clipChildren = false
            clipToPadding = false
            minimumWidth = dpToPx(58)
            minimumHeight = dpToPx(63)
        }
        floatIcon = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setOnClickListener { onIconClicked(it) }
        }
        root.addView(floatIcon, FrameLayout.LayoutParams(dpToPx(50), dpToPx(50)).apply {
            gravity = Gravity.BOTTOM or Gravity.START
        })
        floatLabel = TextView(activity).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP,8f)
            includeFontPadding = false
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            isSingleLine = true
            setOnClickListener { onLabelClicked(it) }
        }
        root.addView(floatLabel, FrameLayout.LayoutParams(dpToPx(50), dpToPx(16)).apply {
            gravity = Gravity.BOTTOM or Gravity.START
        })
        root.addView(ImageView(activity).apply {
            setImageResource(R.drawable.ic_earn_vip_float_close)
            scaleType = ImageView.ScaleType.CENTER
            contentDescription = "关闭"
            setOnClickListener { onCloseClicked(it) }
        }, FrameLayout.LayoutParams(dpToPx(24), dpToPx(24)).apply {
            gravity = Gravity.TOP or Gravity.END
        })

        overlay.show(activity, root)
        onShown?.run()
        startPulse()
        // The overlay is now attached and floatIcon is set, so this call does not come back into
        // show().
        updateState()
    }

    /**
     * The icon and label handlers send the same click report and open the same screen.
     */
    private fun onIconClicked(view: View) {
        BiReport.create()
            .putKey("da_activity", "主界面")
            .putKey("da_view", "主界面-右下角悬浮看广告兑换VIP")
            .putKey("da_ad_earn_days", EVDM.getElapsedDays(activity))
            .putKey("da_ad_earn_status", EVDM.m(activity) )
            .putKey("da_ad_all_coins", EVDM.s())
            .putKey("da_ad_earn_insert_counts", EVDM.u())
            .putKey("da_ad_earn_video_counts", EVDM.v())
            .apply("da_click")
        EarnVipActivity.launch(activity)
    }

    private fun onLabelClicked(view: View) {
        BiReport.create()
            .putKey("da_activity", "主界面")
            .putKey("da_view", "主界面-右下角悬浮看广告兑换VIP")
            .putKey("da_ad_earn_days", EVDM.getElapsedDays(activity))
            .putKey("da_ad_earn_status", EVDM.m(activity) )
            .putKey("da_ad_all_coins", EVDM.s())
            .putKey("da_ad_earn_insert_counts", EVDM.u())
            .putKey("da_ad_earn_video_counts", EVDM.v())
            .apply("da_click")
        
        EarnVipActivity.launch(activity)
    }

    private fun onCloseClicked(view: View) {
        // 关闭按钮
        close()
    }

    /**
     * Returns without reporting while the activity is finishing or destroyed, or while dialog is
     * showing.
     */
    fun close() {
        if (activity.isFinishing || activity.isDestroyed) return
        if (dialog?.isShowing == true) return
        BiReport.create()
            .putKey("da_activity", "主界面")
            .putKey("da_view", "主界面-右下角悬浮看广告兑换VIP入口-关闭")
            .apply("da_click")
        dismissed = true
        handler.removeCallbacks(refreshTask)
        overlay.reset()
    }

    /**
     * Shrinks the icon to 80% and back, each leg 700 ms, repeating until stopPulse() cancels it.
     */
    private fun startPulse() {
        val icon = floatIcon ?: return
        if (pulseAnimator != null) return
        val scaleX = ObjectAnimator.ofFloat(icon, View.SCALE_X, 1f, 0.8f).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        val scaleY = ObjectAnimator.ofFloat(icon, View.SCALE_Y, 1f, 0.8f).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        pulseAnimator = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 700L
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    /**
     * Cancelling leaves the icon at whatever scale it had reached, so both scales are reset to 1.
     */
    private fun stopPulse() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        floatIcon?.scaleX = 1f
        floatIcon?.scaleY = 1f
    }

    /**
     * For example, at density 2.75, 58 dp gives 159.5, which rounds to 160 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * activity.resources.displayMetrics.density).roundToInt()
    }

    /**
     * Rounds up to whole seconds and clamps negatives to 0: 90061001 ms gives 90062 s, that is 1
     * day and 3662 s, so "1天01:01:02"; under a day the day part is omitted.
     */
    private fun formatCountdown(millis: Long): String {
        val totalSeconds = maxOf(0L, (millis + 999) / 1_000)
        val days = totalSeconds / 86_400
        val hours = (totalSeconds % 86_400) / 3_600
        val minutes = (totalSeconds % 3_600) / 60
        val seconds = totalSeconds % 60
        return if (days > 0) {
            String.format(Locale.CHINA, "%d天%02d:%02d:%02d", days, hours, minutes, seconds)
        } else {
            String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    companion object
}
