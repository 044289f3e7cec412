package com.android.app.recycler.base

import android.view.View

import com.android.app.recycler.grid.BaseViewHolder

/** A grid cell that can be tapped and, unless it says otherwise, swiped and dragged. */
abstract class ClickableViewHolder(view: View) : BaseViewHolder(view) {

    open fun isSwipeEnabled(): Boolean = true

    open fun isDragEnabled(): Boolean = true
}
