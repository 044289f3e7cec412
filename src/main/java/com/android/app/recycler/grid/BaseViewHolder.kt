/*
 * Defines the bind contract for grid holders, with flags that subclasses override to mark blank or
 * unselectable cells.
 */
package com.android.app.recycler.grid

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import griditem.AdapterItem

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    open fun isContentVisible() = true

    abstract fun bind(data: AdapterItem)

    open fun isSelectable() = true

    /**
     * Payloads are ignored, so every partial update rebinds fully.
     */
    fun bindWithPayloads(data: AdapterItem, payLoads: List<Any?>?) {
        bind(data)
    }
}
