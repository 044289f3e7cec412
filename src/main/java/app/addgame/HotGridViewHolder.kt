/*
 * Shows one row of a grid with a fixed number of columns. gridSpanCount equally weighted cells are
 * created once, and each bind fills them from the slice of the list that matches the row's
 * position. The adapter uses this holder for the hot rows and installs a fresh onItemClick on
 * every bind. Only row 0 shows the header with the list's total count.
 */
package app.addgame

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import branolio.BranoLioHelper
import app.icons.loader.IconLoader
import com.mibelor.dualaid.AppInfo2
import com.mibelor.dualaid.R
import com.galtenor.kxqp.util.ResourceHelper

/**
 * 热门网格ViewHolder
 */
class HotGridViewHolder(
    view: View,
    gridSpanCount: Int
) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    private val headerView: TextView = view.findViewById(R.id.add_game_header_hot)
    private val itemContainer: LinearLayout = view.findViewById(R.id.fl_item_container)
    /**
     * Replaced by the adapter on each bind. It defaults to doing nothing.
     */
    var onItemClick: (AppInfo2) -> Unit = {}
    private val gridCells = ArrayList<View>()

    init {
        // A width of 0 with weight 1 splits the row evenly among the gridSpanCount cells.
        for (i in 0 until gridSpanCount) {
            val gridView = ResourceHelper.inflateView(context, R.layout.add_game_grid_item)
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.weight = 1f
            itemContainer.addView(gridView, params)
            gridCells.add(gridView)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(position: Int, whiteList: List<AppInfo2>, gridSpanCount: Int) {
        headerView.visibility = View.GONE

        // Only the first row shows the header, with the size of the whole list.
        if (position == 0) {
            headerView.visibility = View.VISIBLE
            val text = context.resources.getString(R.string.hot_app) + "(" + whiteList.size + ")"
            headerView.text = text
        }

        // bind expects the same gridSpanCount used in the constructor, since gridCells holds
        // exactly that many cells.
        for (i in 0 until gridSpanCount) {
            val gridView = gridCells[i]
            // Row 2 with 4 columns covers indices 8 to 11. With 9 items, the last three cells have
            // their icons cleared and are set INVISIBLE, so they still keep their width.
            val index = position * gridSpanCount + i
            if (index >= whiteList.size) {
                IconLoader.clearIcons(gridView)
                gridView.visibility = View.INVISIBLE
            } else {
                gridView.visibility = View.VISIBLE
                val data = whiteList[index]
                bindGridItem(gridView, data)
            }
        }
    }

    private fun bindGridItem(gridView: View, data: AppInfo2) {
        val cell = gridView.findViewById<View>(R.id.add_game_grid_root)
        val icon = gridView.findViewById<ImageView>(R.id.app_icon)
        val name = gridView.findViewById<TextView>(R.id.app_name)

        IconLoader.loadIcon(icon, data)
        name.text = data.title
        // The click and long-press handlers are reattached on each bind so they refer to the item
        // now in this cell.
        cell.setOnClickListener { onItemClick(data) }
        BranoLioHelper.bindLongPress(cell, data)
    }
}
