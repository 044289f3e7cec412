package com.mibelor.glide

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.mibelor.glide.target.LoadViewTarget

/**
 * Hands Glide's view-target events to a LoadViewTarget.
 */
class TargetViewAdapter<R>(private val target: LoadViewTarget<R>, view: View) :
    CustomViewTarget<View, R>(view) {

    /**
     * CustomViewTarget waits until the view has a size before the load starts.
     */
    override fun onResourceReady(resource: R & Any, transition: Transition<in R>?) {
        target.onResourceReady(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        target.onLoadFailed(errorDrawable)
    }

    /**
     * The view's resource is being cleared and may be reused after this, so the LoadViewTarget
     * must stop drawing it.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        target.onLoadCleared(placeholder)
    }
}
