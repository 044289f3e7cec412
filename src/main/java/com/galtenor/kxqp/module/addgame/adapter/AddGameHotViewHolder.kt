/*
 * Builds one grid row of app cells. The constructor inflates a fixed number of equal-width cells
 * once, and each bind fills them from a slice of the list chosen by row position. An icon is
 * looked up from the installed package the first time and stored on the app object, so later binds
 * reuse it. Taps call whichever listener setOnItemClick set last.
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
import com.mibelor.dualaid.platform.AppPackageManager
import com.galtenor.kxqp.util.InflateUtil

import pkginfo.PackageInfoHelper

class AddGameHotViewHolder(view: View, columns: Int) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context
    private val header: TextView = view.findViewById(R.id.add_game_header_hot)
    private val container: LinearLayout = view.findViewById(R.id.fl_item_container)
    private var onItemClick: (RecommendAppInfo) -> Unit = {}
    var viewCache: ArrayList<View> = ArrayList<View>()

    init {
        for (index in 0 until columns) {
            val innerView =
                InflateUtil.inflate(context, R.layout.add_game_grid_item)
            // Width 0 with weight 1 gives every cell an equal share of the row.
            container.addView(innerView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })
            viewCache.add(innerView)
        }
    }

    fun setOnItemClick(listener: (RecommendAppInfo) -> Unit) {
        onItemClick = listener
    }

    @SuppressLint("SetTextI18n")
    fun bind(position: Int, whiteList: List<RecommendAppInfo>, columns: Int) {
        header.visibility = View.GONE
        // Only the first row shows the header, which carries the size of the whole list.
        if (position == 0) {
            header.visibility = View.VISIBLE
            header.text = "${context.resources.getString(R.string.hot_app)}(${whiteList.size})"
        }

        for (index in 0 until columns) {
            val view = viewCache[index]
            // Row 2 with 4 columns over 9 apps covers items 8–11. Item 8 is shown and the last
            // three cells become invisible, which keeps their space so the shown cell stays a
            // quarter wide.
            val itemPos = position * columns + index
            if (itemPos >= whiteList.size) {
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
                bindGameItem(view, whiteList[itemPos])
            }
        }
    }

    private fun bindGameItem(root: View, game: RecommendAppInfo) {
        val rootView: View = root.findViewById(R.id.add_game_grid_root)
        val iconView: ImageView = root.findViewById(R.id.app_icon)
        // Resetting the icon first stops a reused cell from keeping the previous app's image.
        iconView.setImageResource(R.drawable.default_icon)
        val nameView: TextView = root.findViewById(R.id.app_name)
        game.apply {
            if (iconDrawable == null) {
                try {
                    // Asks AppPackageManager first and falls back to PackageInfoHelper. Any
                    // exception is printed and the name and click are still bound.
                    var gameInfo: PackageInfo? = AppPackageManager.getPackageInfo(gameLib)
                    if (gameInfo == null) {
                        gameInfo = PackageInfoHelper.getPackageInfo(context, gameLib)
                    }
                    if (gameInfo != null) {
                        iconDrawable = GameUtil.loadAppIcon(gameInfo.applicationInfo, context.packageManager)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            iconView.setImageDrawable(iconDrawable)
            nameView.text = gameName
            rootView.setOnClickListener {
                onItemClick.invoke(this)
            }
        }
    }

    companion object
}
