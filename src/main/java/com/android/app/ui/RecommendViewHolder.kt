/*
 * Binds a GameDataItem to a square grid cell sized to a quarter of the real screen width, showing
 * the recommended game's name, its drawable as the icon background and a "new" dot. Other item
 * types are ignored.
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
import griditem.GameDataItem

class RecommendViewHolder(view: View): BaseViewHolder(view) {


    private val iconView: ImageView
    private val nameView: TextView
    private val redPointView: ImageView

    init {
        iconView = view.findViewById(R.id.item_app_icon)
        nameView = view.findViewById(R.id.tv_item_name)
        redPointView = view.findViewById(R.id.iv_red_point)
    }

    override fun bind(data: AdapterItem) {
        // A non-game item returns before sizing, so the cell keeps its previous size and content.
        if (data !is GameDataItem) return
        val recommendAppInfo = data.getRecommendApp()
        val context = itemView.context
        val height = ScreenChangeHelper.getRealScreenWidth(context) / 4
        (itemView.layoutParams as RecyclerView.LayoutParams).width = height
        (itemView.layoutParams as RecyclerView.LayoutParams).height = height
        nameView.text = recommendAppInfo.gameName
        // Set as the background rather than the image, so any image source left on the view is
        // drawn over it.
        iconView.background = recommendAppInfo.iconDrawable
        // The dot's visibility is never changed here, so it shows whenever the layout leaves it
        // visible.
        redPointView.setImageResource(R.drawable.point_new)
    }
}
