/*
 * Builds and shows a drop-down popup menu beneath a given text view, with view-style, setting,
 * arrange and membership rows. The inflated layout and the PopupWindow are created once per
 * instance and reconfigured on each showMenu call. The instance is handed to MenuAdapter so a
 * tapped row can use its context and dismiss the popup. Dismissing the popup restores the anchor's
 * text and makes it clickable again.
 */
package com.android.app.manager

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.DensityUtil
import com.mibelor.dualaid.account.VipChecker
import com.mibelor.dualaid.common.SpM
import com.galtenor.kxqp.ui.view.BubbleLayout
import model.MenuItem

class LocalAppMenu(val context: Context) {
    /**
     * Inflated once with no parent, so every showMenu call reuses the same view tree and only
     * replaces the list and its adapter.
     */
    private val inflate: View = LayoutInflater.from(context).inflate(com.mibelor.dualaid.R.layout.layout_local_menu, null)
    /**
     * Internal so MenuAdapter can dismiss it after handling a tap.
     */
    internal val mPopupWindow: PopupWindow = PopupWindow(context)

    fun showMenu(view: TextView, runnable: Runnable) {
        val bubbleLayout = inflate.findViewById<BubbleLayout>(R.id.bubble_layout)
        bubbleLayout.setShadowLayer(10f)
        val recycleViewMenu = inflate.findViewById<RecyclerView>(R.id.recycle_view_menu)
        val datas = ArrayList<MenuItem>()
        var title = context.getString(com.mibelor.dualaid.R.string.style_tile)
        datas.add(MenuItem(com.mibelor.dualaid.R.drawable.ic_item_tile, title))
        title = context.getString(com.mibelor.dualaid.R.string.style_list)
        datas.add(MenuItem(com.mibelor.dualaid.R.drawable.ic_item_list, title))

        val wechatDialogForCloud = SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_", false)
        val firstEnterCloudTab = SpM.getBoolean(context, "cloud_phone", "first_enter_cloud_tab", true)
        // The setting row appears only if cloud display is on or the cloud tab has been entered.
        // With both stored defaults (false and true) the test is false || false, so a fresh
        // install hides the row.
        if (wechatDialogForCloud || !firstEnterCloudTab) {
            title = context.getString(R.string.main_page_setting)
            datas.add(MenuItem(R.drawable.ic_main_setting, title))
        }
        title = context.getString(com.mibelor.dualaid.R.string.arrange)
        datas.add(MenuItem(com.mibelor.dualaid.R.drawable.ic_item_sort, title))
        // Non-members get a membership row as the last entry.
        if (!VipChecker.isVip(context)) {
            title = context.getString(com.mibelor.dualaid.R.string.my_vip)
            datas.add(MenuItem(com.mibelor.dualaid.R.drawable.icon_vip, title))
        }

        val adapter = MenuAdapter(datas, this, runnable, context)
        recycleViewMenu.setHasFixedSize(true)
        recycleViewMenu.layoutManager = LinearLayoutManager(context)
        recycleViewMenu.adapter = adapter

        mPopupWindow.contentView = inflate
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.isOutsideTouchable = true
        // After dismissal, waits 200 ms before resetting the anchor's text to the manager string
        // and making it clickable again.
        mPopupWindow.setOnDismissListener { view.postDelayed({
            view.text = context.getString(com.mibelor.dualaid.R.string.manager)
            view.isClickable = true
        }, 200) }
        // Shifts the popup 72 dp to the left of the anchor's left edge, converted to pixels for
        // the screen density.
        mPopupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 72f), 0)
    }
}
