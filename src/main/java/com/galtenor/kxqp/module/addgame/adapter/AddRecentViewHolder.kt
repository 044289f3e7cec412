/*
 * Shows a "recently added" header with the list count above a single row of equal-width grid
 * cells. The constructor inflates exactly `columns` cells into the container and caches them in
 * order. bindWhiteList fills the cells from the front of the list and marks unused cells
 * INVISIBLE, so they keep their space. Tapping a cell's root passes its item to onItemClick.
 */
package com.galtenor.kxqp.module.addgame.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.RecommendAppInfo
import com.mibelor.dualaid.packages.PackageInfoProvider
import com.galtenor.kxqp.util.ResUtil

import system.SystemPackages

class AddRecentViewHolder(view: View, columns: Int) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    private val hotHeaderText: TextView = view.findViewById(R.id.add_game_header_hot)
    private val itemContainer: LinearLayout = view.findViewById(R.id.fl_item_container)
    /**
     * Replaceable click callback; the default does nothing, so taps are ignored until it is
     * assigned.
     */
    var onItemClick: (RecommendAppInfo) -> Unit = {}
    private val viewCache = ArrayList<View>()

    companion object {}

    init {
        repeat(columns) {
            val child = ResUtil.inflate(context, R.layout.add_game_grid_item)
            // Zero width with weight 1 splits the container equally, so with 4 columns each cell
            // takes a quarter.
            val childParams = LinearLayout.LayoutParams(0, RecyclerView.LayoutParams.WRAP_CONTENT)
            childParams.weight = 1f
            itemContainer.addView(child, childParams)
            viewCache.add(child)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindWhiteList(whiteList: List<RecommendAppInfo>, columns: Int) {
        hotHeaderText.visibility = View.VISIBLE
        val tips = context.resources.getString(R.string.rencent_added_app)
        hotHeaderText.text = "$tips(${whiteList.size})"
        // columns must not exceed the count used in the constructor, or viewCache[index] throws.
        // With 4 columns and 2 items, cells 2 and 3 become invisible. With 6 items, only the first
        // 4 show while the header still reads (6).
        repeat(columns) { index ->
            val childItem = viewCache[index]
            if (index >= whiteList.size) {
                childItem.visibility = View.INVISIBLE
            } else {
                childItem.visibility = View.VISIBLE
                bindGameItem(childItem, whiteList[index])
            }
        }
    }

    /**
     * Child views are looked up on every bind. The icon is loaded once and cached on the item,
     * first from PackageInfoProvider and then from SystemPackages. Failures are printed and leave
     * the cache empty, so the next bind tries again.
     */
    private fun bindGameItem(view: View, item: RecommendAppInfo) {
        val root = view.findViewById<View>(R.id.add_game_grid_root)
        val appIcon = view.findViewById<ImageView>(R.id.app_icon)
        // 为了避免图片还没加载出来, 尝试先设置默认icon
        appIcon.setImageResource(R.drawable.default_icon)
        val appName = view.findViewById<TextView>(R.id.app_name)
        // 加载图标
        if (item.iconDrawable == null) {
            try {
                var packageInfo: PackageInfo? = PackageInfoProvider.getPackageInfo(item.gameLib)
                if (packageInfo == null) {
                    packageInfo = SystemPackages.getPackageInfo(
                        context, item.gameLib
                    )
                }
                if (packageInfo != null) {
                    val ai = packageInfo.applicationInfo
                    item.iconDrawable = GameUtil.loadIcon(ai, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        appIcon.setImageDrawable(item.iconDrawable)
        appName.text = item.gameName
        // Setting a new listener replaces the old one, so a reused cell reports the item from its
        // latest bind.
        root.setOnClickListener {
            onItemClick(item)
        }
    }
}
