/*
 * Binds one row of an alphabetically grouped app list. A row shows a letter header when it starts
 * a new first-letter group, and the first row also shows a title with the total item count. The
 * divider is hidden on the last row of each group, except the final row of the list. The
 * constructor looks up the views once and sets the default icon, the add-button drawable and the
 * row background. bind then resets the optional fill views and sets header and divider visibility
 * by comparing sortLetters with the neighbouring items. Icons are cached on the RecommendAppInfo
 * itself, so later binds of the same item skip the package lookup.
 */
package com.galtenor.kxqp.module.addgame.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.app.util.resource.ResourceUtil
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.ImageHelper
import com.mibelor.dualaid.R
import com.mibelor.dualaid.RecommendAppInfo
import com.mibelor.dualaid.packages.PackageInfoProvider
import com.galtenor.kxqp.util.ResUtil
import com.galtenor.kxqp.util.ViewFinder

import system.SystemPackages

import ui.ViewHelper

class AddGameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    private val headerLayout: View = view.findViewById(R.id.game_item_header_layout)
    private val header2Layout: View = view.findViewById(R.id.game_item_header2_layout)
    private val itemLayout: View = view.findViewById(R.id.game_item_ll)
    private val headerText: TextView = view.findViewById(R.id.game_item_header)
    private val header2Text: TextView = view.findViewById(R.id.game_item_header2)
    private val addGameIcon: ImageView = view.findViewById(R.id.add_game_iv)
    private val addGameText: TextView = view.findViewById(R.id.add_game_tv)
    private val addGameButton: View = view.findViewById(R.id.add_game_btn)
    private val dividerView: View = view.findViewById(R.id.list_divider)

    /**
     * These three views are nullable, and bind passes them to ViewHelper.setVisiable rather than
     * touching them directly.
     */
    private val topFillView: View? = ViewFinder.findViewById(ResourceUtil.getId(context, "top_fill"), view)

    private val header2FillBottomView: View? = ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view)

    private val header2FillTopView: View? = ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_top"), view)

    init {
        addGameIcon.setImageResource(R.drawable.default_icon)
        // The background is cleared first so only the add drawable shows. The branch below handles
        // both view types: an ImageButton gets it as its image, and a Button gets it as a top
        // compound drawable.
        addGameButton.setBackgroundResource(0)
        if (addGameButton is ImageButton) {
            ImageHelper.setImageResource(R.drawable.button_add, addGameButton, context)
        } else if (addGameButton is Button) {
            val buttonAdd = ResourcesCompat.getDrawable(view.resources, R.drawable.button_add, context.theme)
            addGameButton.setCompoundDrawablesWithIntrinsicBounds(null, buttonAdd, null, null)
        }
        ViewHelper.setBgDrawable(itemLayout, ResUtil.getDrawable(context, R.drawable.app_list_item_selector), "itemLl")
    }

    /**
     * The first row always starts a section. Other rows compare their upper-cased first sort
     * letter with the previous item's, so "apple" after "Banana" gives 'A' against 'B' and returns
     * true, while "a" after "A" returns false. An empty sortLetters throws.
     */
    private fun isSectionStart(item: RecommendAppInfo, list: List<RecommendAppInfo>, position: Int): Boolean {
        if  (position == 0) return true
        val current = item.sortLetters[0].uppercaseChar()
        val previous = list[position - 1].sortLetters[0].uppercaseChar()
        return current != previous
    }

    /**
     * Returns false for the final position, so the list's last row keeps its divider even though
     * it closes a group.
     */
    private fun isSectionEnd(item: RecommendAppInfo, list: List<RecommendAppInfo>, position: Int): Boolean {
        if (position == list.size - 1) return false
        val current = item.sortLetters[0].uppercaseChar()
        val next = list[position + 1].sortLetters[0].uppercaseChar()
        return current != next
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: RecommendAppInfo, position: Int, list: List<RecommendAppInfo>, isOther: Boolean) {
        // Holders are recycled, so every bind first resets the three fill views to their defaults
        // before the header logic may show topFillView.
        ViewHelper.setVisiable(topFillView, View.GONE)

        ViewHelper.setVisiable(header2FillBottomView, View.VISIBLE)

        ViewHelper.setVisiable(header2FillTopView, View.GONE)

        if (isSectionStart(data, list, position)) {
            // Row 0 shows both headers. header2Text gets a title plus the list size, for example
            // "title(12)" for 12 items. isOther picks the other_app title and also shows
            // topFillView.
            if (position == 0) {
                headerLayout.visibility=View.VISIBLE
                // header2Layout is shown on row 0 to display the title set into header2Text.
                header2Layout.visibility=View.VISIBLE
                headerText.text=data.sortLetters.substring(0, 1)
                if (!isOther) {
                    val tips = context.resources.getString(R.string.all_app)
                header2Text.text= "$tips(${list.size})"
                } else {
                    ViewHelper.setVisiable(topFillView, View.VISIBLE)
                    val tips = context.resources.getString(R.string.other_app)
                    header2Text.text="$tips(${list.size})"
                }
            } else {
                headerLayout.visibility=View.VISIBLE
                header2Layout.visibility=View.GONE
                headerText.text=data.sortLetters.substring(0, 1)
            }
        } else {
            headerLayout.visibility=View.GONE
            header2Layout.visibility=View.GONE
        }

        // A row whose next item has a different first letter ends its group and hides its divider.
        if (isSectionEnd(data, list, position)) {
            dividerView.visibility=View.GONE
        } else {
            dividerView.visibility=View.VISIBLE
        }

        // 加载图标
        if (data.iconDrawable == null) {
            // The lookup tries PackageInfoProvider first and falls back to SystemPackages. Any
            // exception is printed and the item keeps no cached icon, so the next bind tries
            // again.
            try {
                var packageInfo: PackageInfo? = PackageInfoProvider.getPackageInfo(data.gameLib)
                if (packageInfo == null) {
                    packageInfo = SystemPackages.getPackageInfo(
                        context, data.gameLib
                    )
                }
                if (packageInfo != null) {
                    val ai = packageInfo.applicationInfo
                    data.iconDrawable = GameUtil.loadIcon(ai, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        addGameIcon.setImageDrawable(data.iconDrawable)
        addGameText.text=data.gameName
        // A non-clickable button does not consume touches itself.
        addGameButton.isClickable=false
    }
}
