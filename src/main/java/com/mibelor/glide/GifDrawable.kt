package com.mibelor.glide

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

/**
 * Presents a Glide GIF as a platform Drawable and Animatable2Compat. Every call is forwarded, so
 * frame state, paint settings and animation callbacks live only in the delegate.
 */
class GifDrawable(val delegate: com.bumptech.glide.load.resource.gif.GifDrawable) : Drawable(), Animatable,
    Animatable2Compat {

    override fun clearAnimationCallbacks() {
        delegate.clearAnimationCallbacks()
    }

    override fun draw(canvas: Canvas) {
        delegate.draw(canvas)
    }

    override fun getIntrinsicHeight(): Int {
        return delegate.intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return delegate.intrinsicWidth
    }

    override fun getOpacity(): Int {
        return delegate.opacity
    }

    override fun isRunning(): Boolean {
        return delegate.isRunning
    }

    /**
     * Callbacks are held by the delegate, so they fire on its animation events and must be removed
     * through unregisterAnimationCallback here.
     */
    override fun registerAnimationCallback(callback: Animatable2Compat.AnimationCallback) {
        delegate.registerAnimationCallback(callback)
    }

    override fun setAlpha(alpha: Int) {
        delegate.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        delegate.colorFilter = colorFilter
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        return delegate.setVisible(visible, restart)
    }

    override fun start() {
        delegate.start()
    }

    override fun stop() {
        delegate.stop()
    }

    override fun unregisterAnimationCallback(callback: Animatable2Compat.AnimationCallback): Boolean {
        return delegate.unregisterAnimationCallback(callback)
    }
}
