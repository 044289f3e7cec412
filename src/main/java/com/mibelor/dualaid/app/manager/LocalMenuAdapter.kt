/*
 * Binds each local menu entry to a row showing its title and icon, and turns a tap on a row into
 * the action chosen by that entry's icon resource. Taps go through the companion's onItemClick.
 * Depending on the entry and the MinifyUtil state, it may store a flag through SpHelper and run
 * the caller's runnable, send a broadcast, or make a report. It then dismisses the owning
 * LocalMenuPopup.
 */
package com.mibelor.dualaid.app.manager

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mibelor.dualaid.AnimationFlags
import com.mibelor.dualaid.R
import com.mibelor.dualaid.navigation.UriInterceptor
import com.mibelor.dualaid.shortcut.SpHelper
import com.mibelor.dualaid.account.ToastUtil
import com.mibelor.dualaid.account.banner.BaseListAdapter
import com.mibelor.dualaid.account.banner.BaseViewHolder
import com.mibelor.dualaid.interstitial.MinifyUtil

class LocalMenuAdapter constructor(
    menuList: MutableList<LocalMenuItem>,
    private val popupWindow: LocalMenuPopup,
    private val runnable: Runnable,
    context: Context
) : BaseListAdapter<LocalMenuItem>(
    context,
    R.layout.bb,
    menuList
) {
    /**
     * Looks up the entry in datas by adapter position and fills the two views found by id in the
     * row layout. The click listener captures this entry, so each row acts on the item it was
     * bound to.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val menuItem = datas[position]
        val menuText = holder.getView(R.id.item_pop_text) as TextView
        menuText.text = menuItem.title
        (holder.getView(R.id.item_menu_icon) as ImageView)
            .setImageResource(menuItem.iconRes)
        holder.itemView.setOnClickListener { view ->
            onItemClick(menuItem, popupWindow, runnable, view)
        }
    }

    companion object {
        private fun onItemClick(
            menuItem: LocalMenuItem,
            popupWindow: LocalMenuPopup,
            runnable: Runnable,
            view: View
        ) {
            // Branches are chosen by comparing icon resources, not titles, so two entries sharing
            // an icon would take the same action. In LocalMenuPopup this icon belongs to the
            // tile-style entry.
            if (menuItem.iconRes == R.drawable.he) {
                // If minify is already shown, a tip toast appears and the return skips both the
                // stored flag and the dismiss call at the end, so the popup stays open.
                if(MinifyUtil.isMinifyShown(popupWindow.context)) {
                    ToastUtil.showToast(popupWindow.context, popupWindow.context.getString(R.string.minify_tips))
                    return
                }
                // The flag is stored before runnable.run(), so code in the runnable that reads it
                // through SpHelper sees the new value.
                SpHelper.getInstance().putBoolean(popupWindow.context, true)
                runnable.run()
            } else if (menuItem.iconRes == R.drawable.hc) {
                // This mirrors the tile case for the list-style entry. It acts only while minify
                // is shown; otherwise it shows a toast and returns with the popup still open.
                if(!MinifyUtil.isMinifyShown(popupWindow.context)) {
                    ToastUtil.showToast(popupWindow.context, popupWindow.context.getString(R.string.minify_tips2))
                    return
                }
                SpHelper.getInstance().putBoolean(popupWindow.context, false)
                runnable.run()
            } else if (menuItem.iconRes == R.drawable.hd) {
                if(MinifyUtil.isMinifyShown(popupWindow.context)) {
                    // The space arranged is 0 when minify is shown and -2 (every space) otherwise.
                    // It is kept in AnimationFlags.dragUid and sent in the broadcast.
                    AnimationFlags.dragUid = 0
                } else {
                    AnimationFlags.dragUid = -2
                }
                // The action string is the running package name plus a fixed suffix. The extras
                // carry behavior 1 and the same uid value just written to AnimationFlags.dragUid.
                val monthIntent = Intent(popupWindow.context.packageName
                    + ".action.switch.button")
                monthIntent.putExtra("behavior", 1)
                monthIntent.putExtra("uid", AnimationFlags.dragUid)
                popupWindow.context.sendBroadcast(monthIntent)
            } else if (menuItem.iconRes == R.drawable.rw4) {
                // This entry only makes a report through UriInterceptor; it changes no stored
                // state and does not run the runnable.
                UriInterceptor.from(popupWindow.context).report("vipMember2")
            }
            // Reached by every branch that does not return early, including a tap on an icon that
            // none of the branches match.
            LocalMenuPopup.getPopupWindow(popupWindow).dismiss()
        }
    }
}
