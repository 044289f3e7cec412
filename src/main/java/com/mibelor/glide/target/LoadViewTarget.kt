package com.mibelor.glide.target

import android.view.View

/**
 * A LoadTarget bound to a view, so that the load follows the view's size and life.
 */
interface LoadViewTarget<R> : LoadTarget<R> {
    /**
     * The load is sized by this view and follows its attachment.
     */
    fun getView(): View
}
