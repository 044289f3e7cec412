/*
 * Builds view decorations for a tap-to-pay button: a white stroked arrow drawable, a background
 * drawable coloured from server-supplied colour strings, and an endless pulse animation. Each
 * helper is stateless and returns or starts a new object per call.
 */
package com.android.app.content.avds

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.mibelor.dualaid.shortcut.DensityUtil
import com.mibelor.dualaid.interstitial.TriangleDrawable
import com.galtenor.kxqp.model.ToNoAdBtnBean

/**
 * 点击图标去付费工具类
 */
object AdToPayUtil {

    /**
     * 获取白色箭头
     */
    @JvmStatic
    fun getWhiteArrowDrawable(context: Context): TriangleDrawable {
        val whiteArrowDrawable: TriangleDrawable = TriangleDrawable(Color.WHITE, Gravity.END)
        // Stroke style with round caps draws the triangle as an outline; the 1.67 dp width is
        // converted to pixels for the screen density.
        whiteArrowDrawable.paint?.apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = DensityUtil.dp2px(context, 1.67f).toFloat()
        }
        return whiteArrowDrawable
    }

    /**
     * 获取按钮背景drawable
     */
    @JvmStatic
    fun getBtnServerDrawable(
        btnBean: ToNoAdBtnBean,
        cornerValue: Float,
        shape: Int
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        drawable.cornerRadius = cornerValue
        // Both colours set gives a left-to-right linear gradient, only btnColor gives a solid
        // fill, and neither leaves the drawable with shape and corners but no fill;
        // Color.parseColor throws IllegalArgumentException on a malformed string.
        if (!TextUtils.isEmpty(btnBean.btnColor)
            && !TextUtils.isEmpty(btnBean.btnColorEnd)
        ) {
            //渐变色
            drawable.colors = intArrayOf(
                Color.parseColor(btnBean.btnColor),
                Color.parseColor(btnBean.btnColorEnd),
            )
            drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        } else if (!TextUtils.isEmpty(btnBean.btnColor)) {
            drawable.setColor(Color.parseColor(btnBean.btnColor))
        }
        return drawable
    }

    /**
     * 执行scale缩放动画
     */
    @JvmStatic
    fun scaleAnimation(btnAdToPay: View) {
        // Posting defers the start until the view's message queue runs; each axis goes 1.0 to 1.2
        // to 1.0 over the set's 1000 ms and repeats forever. No animator reference is returned, so
        // callers cannot cancel it, and a second call on the same view starts another set.
        btnAdToPay.post {
            val scaleButX = ObjectAnimator.ofFloat(btnAdToPay, "scaleX", 1.0f, 1.2f, 1.0f)
            val scaleButY = ObjectAnimator.ofFloat(btnAdToPay, "scaleY", 1.0f, 1.2f, 1.0f)
            val animatorSet = AnimatorSet()
            scaleButX.repeatCount = ValueAnimator.INFINITE
            scaleButY.repeatCount = ValueAnimator.INFINITE
            animatorSet.play(scaleButX).with(scaleButY)
            animatorSet.duration = 1000
            animatorSet.start()
        }
    }
}
