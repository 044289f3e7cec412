package com.galtenor.kxqp.pay

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.android.ai.model.PangolinDiscountBean
import com.mibelor.dualaid.GameUtil

/**
 * The discount's own screens: the bottom hint that a discount is running and the discount dialog,
 * whose button opens the VIP pay page.
 */
class PangolinDiscountHelper {

    /** Whether the bottom hint is up. */
    var isShowing = false
        private set

    private var hint: Toast? = null
    private var dialog: AlertDialog? = null

    fun showBottomHint(context: Context, show: Boolean) {
        // Any earlier hint is cancelled first, so at most one is up; show=false only hides it.
        hint?.cancel()
        hint = null
        // Follows the request even when no text means no toast appears.
        isShowing = show
        if (show) {
            val bean = DiscountManager.getDiscountBean(context)
            // A missing half is left out; both missing gives "" and then no toast.
            val text = listOfNotNull(bean?.couponLeft, bean?.couponRight).joinToString(" ")
            if (text.isNotEmpty()) {
                // The application context keeps the toast from holding on to an activity.
                hint = Toast.makeText(context.applicationContext, text, Toast.LENGTH_LONG).also { it.show() }
            }
        }
    }

    /** Shows the dialog on an activity; another context has no window for it. */
    fun showDiscountDialog(context: Context, bean: PangolinDiscountBean) {
        if (context !is Activity || context.isFinishing) {
            return
        }
        // The old dialog is dismissed first, so only one stays open.
        dialog?.dismiss()
        dialog = AlertDialog.Builder(context)
            .setTitle(bean.title)
            .setMessage(bean.userMsg)
            .setPositiveButton(bean.dialogBtn ?: bean.firstDialogBtn) { _, _ ->
                val intent: Intent = GameUtil.getPayVipIntent(context)
                context.startActivity(intent)
            }
            .show()
    }

    fun destroy() {
        hint?.cancel()
        hint = null
        dialog?.dismiss()
        dialog = null
        isShowing = false
    }
}
