package com.mibelor.glide.target

import android.graphics.drawable.Drawable

/**
 * Takes the result of an image load that is not shown in a view of its own.
 */
interface LoadTarget<R> {
    fun onResourceReady(resource: R)

    /**
     * Failure and clearing are ignored unless an implementation overrides them.
     */
    fun onLoadFailed(errorDrawable: Drawable?) {}

    fun onLoadCleared(placeholder: Drawable?) {}
}
