/*
 * Shows one row of the hot-app grid. The row is a fixed set of equally wide cells, created once
 * and filled from a slice of the hot list chosen by the row index. Only the first row shows the
 * header with the total count. Each cell passes its app to onItemClick, which the adapter sets on
 * every bind.
 */
package com.mibelor.dualaid.addgame

import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.dualaid.AppInfo
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.InstalledAppCache
import com.galtenor.kxqp.util.ResourceUtil2

class HotGridHolder(view: View, column: Int) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    private val headerView: TextView = view.findViewById(R.id.add_game_header_hot)
    private val itemContainer: LinearLayout = view.findViewById(R.id.fl_item_container)
    private val viewCache = arrayListOf<View>()

    var onItemClick: (AppInfo) -> Unit = {}

    init {
        // Each cell gets zero width and weight 1 so the row splits evenly. viewCache keeps the
        // cells in order, so bind must not ask for more columns than are created here.
        for (i in 0 until column) {
            val child = ResourceUtil2.inflateLayout(context, R.layout.jg0)
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.weight = 1f
            itemContainer.addView(child, lp)
            viewCache += child
        }
    }

    /**
     * position is the row index within the hot rows.
     */
    fun bind(position: Int, whiteList: List<AppInfo>, column: Int) {
        headerView.visibility = View.GONE
        if (position == 0) {
            headerView.visibility = View.VISIBLE
            headerView.text = (context.resources.getString(R.string.hot_app) + "(${whiteList.size})")
        }
        for (i in 0 until column) {
            val view = viewCache[i]
            // Row 2 with 4 columns covers indices 8 to 11; with 9 hot apps only the first cell is
            // filled.
            val index = position * column + i
            if (index >= whiteList.size) {
                // INVISIBLE keeps the empty cell's space, so filled cells stay aligned with the
                // rows above.
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
                bindItem(view, whiteList[index])
            }
        }
    }

    private fun bindItem(view: View, item: AppInfo) {
        val root = view.findViewById<View>(R.id.add_game_grid_root)
        val icon = view.findViewById<ImageView>(R.id.app_icon)
        // Resets to the placeholder before the lookup, so a recycled cell does not keep the
        // previous app's icon.
        icon.setImageResource(R.drawable.default_icon)
        val name = view.findViewById<TextView>(R.id.app_name)
        // A fetched icon is cached on the item, so a successful lookup is not repeated.
        if (item.icon == null) {
            try {
                var info: PackageInfo? =
                    InstalledAppCache.getLocalPackageInfo(item.packageName)
                if (info == null) {
                    info = com.android.h.a.a(context, item.packageName)
                }
                if (info != null) {
                    item.icon = GameUtil.getAppIcon(info.applicationInfo, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        icon.setImageDrawable(item.icon)
        name.text = item.name
        // Replaces the listener from this cell's previous bind.
        root.setOnClickListener {
            onItemClick.invoke(item)
        }
    }

}
