/*
 * Binds one row of the alphabetical app list: icon, name, a letter header at the start of each
 * letter group and a divider that is hidden at the end of a group. bind works out the grouping by
 * comparing the first sortLetters character of the entry with its neighbours in the list it came
 * from. For this, the position passed in must be the index into that list. The first row also
 * carries a section title with the list size. An icon missing from AppInfo is looked up and stored
 * back on the item.
 */
package com.mibelor.dualaid.addgame

import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.dualaid.AppInfo
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.ViewUtil
import com.mibelor.dualaid.shortcut.InstalledAppCache
import com.galtenor.kxqp.util.ResourceIds
import com.galtenor.kxqp.util.ResourceUtil2
import com.galtenor.kxqp.util.ViewUtils

class GameItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context : Context = view.context
    private var header1Layout = view.findViewById<View>(R.id.game_item_header_layout)
    private var header2Layout = view.findViewById<View>(R.id.game_item_header2_layout)
    private var itemLayout = view.findViewById<View>(R.id.game_item_ll)
    private var header1Tv = view.findViewById<TextView>(R.id.game_item_header)
    private var header2Tv = view.findViewById<TextView>(R.id.game_item_header2)
    private var icon = view.findViewById<ImageView>(R.id.add_game_iv)
    private var name = view.findViewById<TextView>(R.id.add_game_tv)
    private var btn = view.findViewById<View>(R.id.add_game_btn)
    private var divider = view.findViewById<View>(R.id.list_divider)

    /**
     * Optional spacer views, looked up by resource name at runtime and typed nullable.
     */
    private var vTopFill: View? = ViewUtils.findView(ResourceIds.getId(context, "top_fill"), view)
    private val vHeader2FillBottom: View? =
        ViewUtils.findView(ResourceIds.getId(context, "game_item_header2_fill_bottom"), view)
    private val vHeader2FillTop: View? =
        ViewUtils.findView(ResourceIds.getId(context, "game_item_header2_fill_top"), view)

    init {
        // Placeholder until bind supplies the real icon.
        icon.setImageResource(R.drawable.default_icon)

        // Clears any layout background before the action icon is applied, as a background for an
        // ImageButton or as a top drawable for a Button.
        btn.setBackgroundResource(0)
        if (btn is ImageButton) {
            ViewUtil.setBackgroundDrawable(R.drawable.mi2, btn, context)
        } else if (btn is Button) {
            (btn as Button).setCompoundDrawablesWithIntrinsicBounds(
                null,
                ResourcesCompat.getDrawable(view.resources, R.drawable.mi2, context.theme),
                null,
                null
            )
        }
        ViewUtils.setBgDrawable(
            itemLayout,
            ResourceUtil2.getDrawable(context, R.drawable.mh0),
            "itemLl"
        )
    }

    /**
     * whiteList is the full sorted list and position is an index into it, not the adapter
     * position; hasHot picks the title text for the first row.
     */
    fun bind(data: AppInfo, position: Int, whiteList: List<AppInfo>, hasHot: Boolean) {
        // The spacers are reset on every bind because holders are recycled and only the first row
        // changes them.
        ViewUtils.setVisiable(vTopFill, View.GONE)
        ViewUtils.setVisiable(vHeader2FillBottom, View.VISIBLE)
        ViewUtils.setVisiable(vHeader2FillTop, View.GONE)
        // Every sortLetters value must be non-empty, since the first character is read here and in
        // both neighbour checks.
        if (isFirstOfLetter(data, whiteList, position)) {
            //对于一个新组的第一个位置，显示组索引
            if (position == 0) {
                // The first row shows both the letter header and the section title, which is the
                // title string followed by the list size in parentheses.
                header1Layout.visibility = View.VISIBLE
                header2Layout.visibility = View.VISIBLE
                val first = data.sortLetters.substring(0, 1)
                header1Tv.text = first
                if (!hasHot) {
                    header2Tv.text = (
                            context.resources.getString(R.string.all_app)
                                    + "(${whiteList.size})")
                } else {
                    // With hot apps above, the top spacer separates this section from the grid.
                    ViewUtils.setVisiable(vTopFill, View.VISIBLE)
                    header2Tv.text = (
                            context.resources.getString(R.string.other_app)
                                    + "(${whiteList.size})")
                }
            } else {
                // Later group starts show only the letter header.
                header1Layout.visibility = View.VISIBLE
                header2Layout.visibility = View.GONE
                val first = data.sortLetters.substring(0, 1)
                header1Tv.text = first
            }
        } else {
            header1Layout.visibility = View.GONE
            header2Layout.visibility = View.GONE
        }
        if (isLastOfLetter(data, whiteList, position)) {
            //对于一个新组的最后一个位置，不显示分割线
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }
        // The icon is fetched at most once per successful lookup, because the result is stored on
        // data. The installed-app cache is tried before the fallback call.
        if (data.icon == null) {
            try {
                var info: PackageInfo? =
                    InstalledAppCache.getLocalPackageInfo(data.packageName)
                if (info == null) {
                    info = com.android.h.a.a(context, data.packageName)
                }
                if (info != null) {
                    data.icon = GameUtil.getAppIcon(
                        info.applicationInfo,
                        context.packageManager
                    )
                }
            } catch (e: Exception) {
                // Lookup failures are only logged and the row still binds.
                e.printStackTrace()
            }
        }
        icon.setImageDrawable(data.icon)
        name.text = data.name
        // A non-clickable button lets taps reach the row listener that the adapter sets on
        // itemView.
        btn.isClickable = false
    }

    /**
     * Compares the first characters without regard to case: for apple, Avocado, banana, index 1 is
     * not a group start and index 2 is.
     */
    private fun isFirstOfLetter(
        data: AppInfo,
        whiteList: List<AppInfo>,
        position: Int
    ): Boolean {
        val preIndexValue: Char
        val currentValue: Char
        //对于一个新组的第一个位置，显示组索引
        if (position == 0) {
            return true
        } else {
            preIndexValue =
                whiteList[position - 1].sortLetters[0].uppercaseChar()
            currentValue = data.sortLetters[0].uppercaseChar()
            if (currentValue == preIndexValue) {
                return false
            }
        }
        return true
    }

    /**
     * True when the next entry starts with a different letter, as at index 1 of apple, Avocado,
     * banana. The final index returns false, so it keeps its divider.
     */
    private fun isLastOfLetter(
        data: AppInfo,
        whiteList: List<AppInfo>,
        position: Int
    ): Boolean {
        val nextIndexValue: Char
        val currentValue: Char
        //对于一个新组的最后一个位置，不显示分割线
        if (position == whiteList.size - 1) {
            return false
        } else {
            nextIndexValue =
                whiteList[position + 1].sortLetters[0].uppercaseChar()
            currentValue = data.sortLetters[0].uppercaseChar()
            if (currentValue == nextIndexValue) {
                return false
            }
        }
        return true
    }
}
