/*
 * Binds each menu row's icon and title, and turns a tap into an action chosen by the row's icon
 * resource, so rows are matched by icon rather than by position. Tile and list taps store a
 * Boolean through SpHelper and run the caller's runnable. The setting row opens
 * InstallTypeSettingActivity, the arrange row broadcasts a switch action, and the membership row
 * reports a navigation key. Handled taps then dismiss the owning LocalAppMenu popup.
 */
package com.android.app.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.android.app.mirror.ui.InstallTypeSettingActivity
import com.mibelor.dualaid.AppFlags
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.ToastHelper
import com.mibelor.dualaid.account.banner.BaseListAdapter
import com.mibelor.dualaid.account.banner.BaseViewHolder
import com.mibelor.dualaid.interstitial.MinifyUtil
import com.mibelor.dualaid.navigation.UriInterceptor
import com.mibelor.dualaid.shortcut.SpHelper
import model.MenuItem

/**
 * menu supplies both the context used by every action and the popup that is dismissed after a tap.
 */
class MenuAdapter(datas: List<MenuItem>, private val menu: LocalAppMenu, private val runnable: Runnable, context: Context) : BaseListAdapter<MenuItem>(context, R.layout.item_local_menu, datas) {

    @SuppressLint("NonConstantResourceId")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = datas[position]
        val itemText = holder.getView(R.id.item_pop_text) as TextView
        itemText.text = item.title()
        val icon = holder.getView(R.id.item_menu_icon) as ImageView
        icon.setImageResource(item.icon())
        holder.itemView.setOnClickListener {
            // The tile and list branches test MinifyUtil in opposite senses: on a supported
            // device tile is refused with a tip, on an unsupported one list is refused.
            if (item.icon() == com.mibelor.dualaid.R.drawable.ic_item_tile) {
                // Returning from the listener here skips the dismiss at the end, so the popup
                // stays open behind the tip.
                if (MinifyUtil.isMinifyShown(menu.context)) {
                    ToastHelper.showToastText(menu.context, menu.context.getString(com.mibelor.dualaid.R.string.minify_tips))
                    return@setOnClickListener
                } else {
                    SpHelper.getInstance().putBoolean(menu.context, true)
                    runnable.run()
                }
            } else if (item.icon() == com.mibelor.dualaid.R.drawable.ic_item_list) {
                if (MinifyUtil.isMinifyShown(menu.context)) {
                    SpHelper.getInstance().putBoolean(menu.context, false)
                    runnable.run()
                } else {
                    ToastHelper.showToastText(menu.context, menu.context.getString(com.mibelor.dualaid.R.string.minify_tips2))
                    return@setOnClickListener
                }
            } else if (item.icon() == R.drawable.ic_main_setting) {
                menu.context.startActivity(Intent(menu.context, InstallTypeSettingActivity::class.java))
            } else if (item.icon() == com.mibelor.dualaid.R.drawable.ic_item_sort) {
                // retryCount becomes 0 when MinifyUtil reports shown and -2 otherwise, and that
                // value is then sent as the uid extra.
                if (MinifyUtil.isMinifyShown(menu.context)) {
                    AppFlags.retryCount = 0
                } else {
                    AppFlags.retryCount = -2
                }
                // The action string is the app's package name plus a fixed suffix, and behavior is
                // always 1 for this row.
                val intent = Intent(menu.context.packageName + ".action.switch.button")
                intent.putExtra("behavior", 1)
                intent.putExtra("uid", AppFlags.retryCount)
                menu.context.sendBroadcast(intent)
            } else if (item.icon() == com.mibelor.dualaid.R.drawable.icon_vip) {
                UriInterceptor.from(menu.context).report("vipMember2")
            }
            // Every branch reaches this line except the two refusal paths, which return early.
            menu.mPopupWindow.dismiss()
        }
    }
}
