/*
 * Fills a grid slot with an empty square cell. Its icon, name and dot are hidden once, at
 * creation, and binding only resizes the cell, so any AdapterItem type is accepted. It reports
 * itself as neither visible content nor selectable.
 */
package com.android.app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.app.recycler.grid.BaseViewHolder
import com.mibelor.dualaid.R
import com.galtenor.kxqp.ui.ScreenChangeHelper

import griditem.AdapterItem

class WhiteSpaceViewHolder(view: View): BaseViewHolder(view) {

    private val iconView: ImageView
    private val nameView: TextView
    private val redPointView: ImageView

    init {
        iconView = view.findViewById(R.id.item_app_icon)
        nameView = view.findViewById(R.id.tv_item_name)
        redPointView = view.findViewById(R.id.iv_red_point)

        // Hidden here because bind never touches these views, so they stay hidden across
        // recycling.
        iconView.visibility = View.GONE
        nameView.visibility = View.GONE
        redPointView.visibility = View.GONE
    }

    override fun isContentVisible(): Boolean = false

    override fun isSelectable(): Boolean = false

    /**
     * The data is ignored; the sizing matches the other holders, so blank cells line up, for
     * example 270 px for a 1080 px screen.
     */
    override fun bind(data: AdapterItem) {
        val context = itemView.context
        val height = ScreenChangeHelper.getRealScreenWidth(context) / 4
        (itemView.layoutParams as RecyclerView.LayoutParams).width = height
        (itemView.layoutParams as RecyclerView.LayoutParams).height = height
    }
}
