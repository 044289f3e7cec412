/*
 * Binds an ExtraItem's entry to a grid cell sized as a square a quarter of the real screen width,
 * showing the entry's title, icon and a red-point image. Any other AdapterItem type returns at
 * once, so the cell keeps its earlier size and content.
 */
package com.android.app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.app.bean.ExtraItem
import com.android.app.recycler.base.ClickableViewHolder
import griditem.AdapterItem
import com.mibelor.dualaid.R
import com.galtenor.kxqp.ui.ScreenChangeHelper

class AppGroupViewHolder(view: View) : ClickableViewHolder(view) {
    private val icon: ImageView = view.findViewById(R.id.item_app_icon)
    private val name: TextView = view.findViewById(R.id.tv_item_name)
    private val redPoint: ImageView = view.findViewById(R.id.iv_red_point)

    override fun bind(data: AdapterItem) {
        if (data !is ExtraItem) return
        val item = data.entry
        // Integer division by four fits four cells across. For example, 1080 px gives 270 px,
        // which is used for both width and height.
        val width = ScreenChangeHelper.getRealScreenWidth(
            itemView.context
        ) / 4
        (itemView.layoutParams as RecyclerView.LayoutParams).width = width
        (itemView.layoutParams as RecyclerView.LayoutParams).height = width
        name.text = item.title
        // The drawable is set as the view's background, not its image source.
        icon.background = item.iconDrawable
        redPoint.setImageResource(R.drawable.ds9)
    }

    companion object
}
