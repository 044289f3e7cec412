/*
 * Lets a Glide GIF be handed out under the app's own drawable type. The delegate is linked once at
 * construction. After that, drawing, size, opacity, paint and animation calls go down to it, and
 * its redraw and frame-scheduling requests come back up through the wrapper's own callback.
 */
package com.mibelor.glide

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

/**
 * Presents a Glide GIF as a platform Drawable and Animatable2Compat. Every call and the bounds are
 * forwarded, so frame state, paint settings and animation callbacks live only in the delegate; the
 * delegate's invalidations reach the view through the wrapper.
 */
class GifDrawable(val delegate: com.bumptech.glide.load.resource.gif.GifDrawable) : Drawable(), Animatable,
    Animatable2Compat, Drawable.Callback {

    /**
     * Without this link, the delegate's frame changes would never redraw the view that holds the
     * wrapper.
     */
    init {
        delegate.callback = this
    }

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

    /**
     * The who argument is ignored here and in the scheduling methods. Every request is re-issued
     * as coming from the wrapper, so the wrapper's own callback, usually the view, acts on it.
     */
    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun isRunning(): Boolean {
        return delegate.isRunning
    }

    /**
     * Keeps the delegate drawing in the same rectangle that was set on the wrapper.
     */
    override fun onBoundsChange(bounds: Rect) {
        delegate.bounds = bounds
    }

    override fun registerAnimationCallback(callback: Animatable2Compat.AnimationCallback) {
        delegate.registerAnimationCallback(callback)
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun setAlpha(alpha: Int) {
        delegate.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        delegate.colorFilter = colorFilter
    }

    /**
     * Returns the delegate's answer to whether its visibility changed.
     */
    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        return delegate.setVisible(visible, restart)
    }

    override fun start() {
        delegate.start()
    }

    override fun stop() {
        delegate.stop()
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }

    override fun unregisterAnimationCallback(callback: Animatable2Compat.AnimationCallback): Boolean {
        return delegate.unregisterAnimationCallback(callback)
    }
}
