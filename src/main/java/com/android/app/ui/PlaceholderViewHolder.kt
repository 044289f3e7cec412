/*
 * Fills a grid slot with a blank square the same size as app cells. Its icon, name and red-point
 * views are hidden, and it cannot be swiped or dragged.
 */
package com.android.app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.recycler.base.ClickableViewHolder
import griditem.AdapterItem
import com.mibelor.dualaid.R
import com.galtenor.kxqp.ui.ScreenChangeHelper

class PlaceholderViewHolder(view: View) : ClickableViewHolder(view) {

    private val icon: ImageView = view.findViewById(R.id.item_app_icon)
    private val name: TextView = view.findViewById(R.id.tv_item_name)
    private val redPoint: ImageView = view.findViewById(R.id.iv_red_point)

    /**
     * The views are hidden once, when the holder is created. bind never shows them again, so a
     * recycled placeholder stays blank.
     */
    init {
        icon.visibility = View.GONE
        name.visibility = View.GONE
        redPoint.visibility = View.GONE
    }

    override fun bind(data: AdapterItem) {
        // Uses the same sizing as app cells: real screen width divided by four, for example 1080
        // px becomes 270 px, applied to both dimensions.
        val width = ScreenChangeHelper.getRealScreenWidth(
            itemView.context
        ) / 4
        val lp = itemView.layoutParams as RecyclerView.LayoutParams
        lp.width = width
        lp.height = width
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun isDragEnabled(): Boolean {
        return false
    }
}
