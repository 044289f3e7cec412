/*
 * Shows a floating hint bar near the top of the screen as soon as it is constructed. The init
 * block inflates the layout, restyles its button, close icon and text, then adds it to the
 * WindowManager with a 500 ms fade-in. Tapping the button ends the arranging state, broadcasts a
 * refresh action, removes the bar and shows a rounded toast view; dismiss() removes the bar from
 * outside. The add and both removals swallow exceptions, so calling dismiss() after the button
 * already removed the bar only logs.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mibelor.dualaid.R
import com.mibelor.dualaid.AnimationFlags
import com.mibelor.dualaid.shortcut.DensityUtil2
import com.mibelor.dualaid.account.ToastUtil

class BottomHintWindow(val context: Context) {

    private lateinit var mWindowManager: WindowManager
    private val hintView: View

    init {
        val inflater = LayoutInflater.from(context)
        hintView = inflater.inflate(R.layout.bx, null)
        hintView.findViewById<TextView>(R.id.go_to_use).let {
            it.setBackgroundResource(R.drawable.zx5)
            it.setPadding(DensityUtil2.dip2px(it.context, 14f), 0, DensityUtil2.dip2px(it.context, 14f), 0)
            it.textSize = 12f
            it.text = it.context.getString(R.string.sure_save)

            // This listener reads mWindowManager, which is assigned later in init. That works only
            // because a click cannot arrive before init has finished and added the view.
            it.setOnClickListener {
                // End the arranging (no space is dragged) before broadcasting so receivers of the
                // refresh action see the new value.
                AnimationFlags.dragUid = -1
                // The action string is the app's package name followed by .action.refresh.app, so
                // only receivers registered for this app-specific action react.
                it.context.sendBroadcast(Intent(it.context.getPackageName() + ".action.refresh.app"))
                try {
                    mWindowManager.removeView(hintView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                showToast()
            }
        }


        hintView.findViewById<ImageView>(R.id.hint_close).let {

            it.layoutParams.width = DensityUtil2.dip2px(context, 16f)
            it.layoutParams.height = DensityUtil2.dip2px(context, 16f)
            it.setPadding(0, 0, 0, 0)
            (it.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END)
            (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_VERTICAL)
            (it.layoutParams as RelativeLayout.LayoutParams).marginStart = DensityUtil2.dip2px(context, 12f)
            it.setImageResource(R.drawable.jo)
            it.background = null
        }

        hintView.findViewById<TextView>(R.id.hint_text).also {
            it.text=it.context.getString(R.string.long_click_icon_hint)
            (it.layoutParams as RelativeLayout.LayoutParams).marginStart = DensityUtil2.dip2px(it.context, 36f)
        }
        //设置悬浮窗参数
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        layoutParams.x = 0
        layoutParams.y = 0
        // The bar spans the screen width minus 12dp and is 56dp tall, centered horizontally
        // against the top edge.
        layoutParams.width = DensityUtil2.getScreenWidth(context) - DensityUtil2.dip2px(context, 12f)
        layoutParams.height = DensityUtil2.dip2px(context, 56f)
        // Not focusable and not touch-modal, so keys and touches outside the bar still reach the
        // window beneath. The no-limits flag lets the bar be laid out beyond the screen bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        try {
            // If addView throws, the constructor still completes and leaves a bar that is never
            // shown; a later dismiss() then just logs.
            mWindowManager.addView(hintView, layoutParams)
            AlphaAnimation(0f, 1f).let {
                it.duration = 500
                hintView.startAnimation(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss() {
        try {
            mWindowManager.removeView(hintView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun showToast() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.bz, null)
        val roundRadius=DensityUtil2.dip2px(context,8f)
        view.background = GradientDrawable().also{
            it.shape=GradientDrawable.RECTANGLE
            it.cornerRadius=roundRadius.toFloat()
            // #cc000000 is black with alpha 0xcc, about 80% opaque.
            it.setColor(Color.parseColor("#cc000000"))
        }
        ToastUtil.showToastView(context,view,2000)
    }
}
