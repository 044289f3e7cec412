/*
 * Shows a drop-down menu of four fixed entries under a TextView and restores that view's label
 * when the menu closes. The content view is inflated once per instance and reused. Each show call
 * rebuilds the entry list and creates a new LocalMenuAdapter that holds this popup and the
 * caller's runnable. The adapter dismisses the menu through the companion accessor, which hands
 * out the private PopupWindow, and the dismiss listener then resets the anchor's text.
 */
package com.mibelor.dualaid.app.manager

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.DimenUtil
import com.galtenor.kxqp.ui.view.BubbleLayout

class LocalMenuPopup constructor(val context: Context) {

    companion object {
        /**
         * Lets the adapter's companion reach the private window, so a tap on a row can dismiss it.
         */
        fun getPopupWindow(localMenu: LocalMenuPopup): PopupWindow {
            return localMenu.popupWindow
        }
    }

    private val contentView = LayoutInflater.from(context)
            .inflate(R.layout.bv, null)

    private val popupWindow: PopupWindow = PopupWindow(context).apply {
    }

    /**
     * Entries are added in a fixed order, so the rows read tile style, list style, arrange, then
     * the member entry from top to bottom. Their icon ids are what the adapter matches on.
     */
    fun show(view: TextView, runnable: Runnable) {
        val bubbleLayout = contentView.findViewById<BubbleLayout>(R.id.bubble_layout)
        bubbleLayout.setShadowLayer(10f)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycle_view_menu)
        val menuItems = mutableListOf<LocalMenuItem>()
        menuItems.add(LocalMenuItem(
            iconRes = R.drawable.he,
            title = context.getString(R.string.style_tile)
        ))

        menuItems.add(
            LocalMenuItem(
                iconRes = R.drawable.hc,
                title = context.getString(R.string.style_list)
            )
        )

        menuItems.add(
            LocalMenuItem(
                iconRes = R.drawable.hd,
                title = context.getString(R.string.arrange)
            )
        )
        menuItems.add(
            LocalMenuItem(
                iconRes = R.drawable.rw4,
                title = context.getString(R.string.my_vip)
            )
        )
        val menuAdapter = LocalMenuAdapter(menuItems, this, runnable, context)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context).apply {
        }
        recyclerView.adapter = menuAdapter
        popupWindow.contentView = contentView
        // The window gets a transparent background, so only what the inflated layout draws is
        // seen, and it is sized to wrap that content.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        // 设置外部可点击
        popupWindow.isOutsideTouchable = true
        // The label reset is posted to the anchor's message queue rather than run inside the
        // listener, so it happens after the dismiss callback returns.
        popupWindow.setOnDismissListener {
            onPopupDismissed(view, this@LocalMenuPopup)
        }
        // The negative x offset shifts the popup 72 dp left of the anchor's left edge, converted
        // to pixels for the current display.
        popupWindow.showAsDropDown(view, -DimenUtil.dpToPx(context, 72f), 0)
    }

    private fun restoreManagerLabel(view: TextView, localMenu: LocalMenuPopup) {
        view.text = localMenu.context.getString(R.string.manager)
    }

    private fun onPopupDismissed(view: TextView, localMenu: LocalMenuPopup) {
        view.post { restoreManagerLabel(view, localMenu) }
    }
}
