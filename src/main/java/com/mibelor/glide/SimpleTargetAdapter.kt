package com.mibelor.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mibelor.glide.target.LoadTarget

/**
 * Hands Glide's target events to a LoadTarget.
 */
class SimpleTargetAdapter<R>(private val target: LoadTarget<R>) : CustomTarget<R>() {

    /**
     * The resource type R & Any means Glide never passes null here.
     */
    override fun onResourceReady(resource: R & Any, transition: Transition<in R>?) {
        target.onResourceReady(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        target.onLoadFailed(errorDrawable)
    }

    /**
     * From here on, the resource given to onResourceReady may be reused, so the LoadTarget must
     * stop using it.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        target.onLoadCleared(placeholder)
    }
}
