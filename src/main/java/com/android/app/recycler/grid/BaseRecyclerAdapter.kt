/*
 * Holds a mutable list of AdapterItem entries and routes each one to a BaseViewHolder by the
 * item's own type. The base creates only EmptyViewHolder, so subclasses that use other holders
 * override onCreateViewHolder. Payload binds fall through to a full bind.
 */
package com.android.app.recycler.grid

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import griditem.AdapterItem

abstract class BaseRecyclerAdapter: RecyclerView.Adapter<BaseViewHolder>() {

    val items = ArrayList<AdapterItem>()

    /**
     * Returns null for an index out of range, while the binding methods index directly and would
     * throw.
     */
    fun getItem(position: Int) =
        if (position in items.indices) items[position] else null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        EmptyViewHolder(parent.context)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder.bindWithPayloads(items[position], payloads)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }
}
