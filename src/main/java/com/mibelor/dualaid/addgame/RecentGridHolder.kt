/*
 * Shows the single recent-apps row: equally wide cells, created once and filled from the start of
 * the recent list. The header always shows, with the full list size even when fewer cells fit.
 * Cell taps go to onItemClick, which the adapter sets on each bind.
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

class RecentGridHolder(view: View, column: Int) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    /**
     * The same header and container ids as the hot row are used, since the adapter inflates one
     * shared layout for both.
     */
    private val headerView: TextView = view.findViewById(R.id.add_game_header_hot)
    private val itemContainer: LinearLayout = view.findViewById(R.id.fl_item_container)
    private val viewCache = arrayListOf<View>()

    var onItemClick: (AppInfo) -> Unit = {}

    init {
        // Cells share the width equally; viewCache holds one per column, which limits the column
        // count bind may use.
        for (i in 0 until column) {
            val child = ResourceUtil2.inflateLayout(context, R.layout.jg0)
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.weight = 1f
            itemContainer.addView(child, lp)
            viewCache += child
        }
    }

    /**
     * Only the first column entries appear: with 6 recent apps and 4 columns, apps 4 and 5 are not
     * shown while the header still counts 6.
     */
    fun bind(whiteList: List<AppInfo>, column: Int) {
        headerView.visibility = View.VISIBLE
        headerView.text =
            (context.resources.getString(R.string.rencent_added_app) + "(${whiteList.size})")
        for (i in 0 until column) {
            val view = viewCache[i]
            if (i >= whiteList.size) {
                // Keeps the space of empty cells so filled cells hold their grid positions.
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
                bindItem(view, whiteList[i])
            }
        }
    }

    private fun bindItem(view: View, item: AppInfo) {
        val root = view.findViewById<View>(R.id.add_game_grid_root)
        val icon = view.findViewById<ImageView>(R.id.app_icon)
        icon.setImageResource(R.drawable.default_icon)
        val name = view.findViewById<TextView>(R.id.app_name)
        // The fetched icon is stored on the item, so a successful lookup is not repeated.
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
                // Failures are only logged and the cell binds anyway.
                e.printStackTrace()
            }
        }
        icon.setImageDrawable(item.icon)
        name.text = item.name
        // Each bind swaps in a listener for the current item.
        root.setOnClickListener {
            onItemClick.invoke(item)
        }
    }

}
