package com.android.app.recycler.grid

import android.content.Context
import android.view.View

import griditem.AdapterItem

/** A cell that shows nothing, for an item type that no holder of the adapter takes. */
class EmptyViewHolder(view: View) : BaseViewHolder(view) {

    constructor(context: Context) : this(View(context))

    override fun isContentVisible(): Boolean = false

    override fun isSelectable(): Boolean = false

    override fun bind(data: AdapterItem) {
    }
}
