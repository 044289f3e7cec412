/*
 * Shows a modal list of AITD.ChoiceItem rows in which one row at a time can be picked, then passes
 * that pick to an OnChoiceListener. The constructor does all the setup. It sizes the window, wires
 * the close icon, back key and confirm button, seeds selectedItem, and attaches ChoiceAdapter and
 * SpacingDecoration to the list. A row tap in ChoiceAdapter rewrites every item's checked flag and
 * writes selectedItem back into the dialog, and the confirm button later reads that value. Callers
 * chain setListener before show, because every user action goes through the listener.
 */
package com.android.app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.app.manager.AITD
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter
import com.mibelor.dualaid.shortcut.DensityUtil2
import com.galtenor.kxqp.util.DialogHelper

class ChoiceDialog(context: Context, accountItemBean: ArrayList<AITD.ChoiceItem>) {
    private val dialog = Dialog(context, com.mibelor.dualaid.R.style.CustomDialogStyle_chose_type)
    private val contentView: View = LayoutInflater.from(context).inflate(com.mibelor.dualaid.R.layout.am, null)
    /**
     * Shared with ChoiceAdapter, which overwrites it on each row tap; it is read only when the
     * confirm button is pressed.
     */
    private lateinit var selectedItem: AITD.ChoiceItem
    /**
     * lateinit, so a back press, close or confirm before setListener has run throws instead of
     * being ignored by the safe call.
     */
    private lateinit var mOnDialogClickListener: OnChoiceListener

    /**
     * Returns this so construction, setListener and show can be chained in one expression.
     */
    fun setListener(listener: OnChoiceListener): ChoiceDialog {
        this.mOnDialogClickListener = listener
        return this
    }

    private val dialogTag = "CustomDialogForChoseMul"

    init {
        dialog.setContentView(contentView)
        // With cancel disabled, neither the back key nor an outside touch closes the dialog by
        // itself; the key listener below handles back explicitly.
        dialog.setCancelable(false)
        dialog.window?.let { window ->
            window.run {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // 宽度为屏幕宽度减去70dp
                val params = attributes
                // For example, a 1080 px wide screen at density 3 gives 70 dp = 210 px, so the
                // dialog is 870 px wide; this replaces the MATCH_PARENT width set above.
                params.width = (context.resources.displayMetrics.widthPixels - dpToPx(context, 70))
                setAttributes(params)
            }
        }

        // Returning true consumes the back key so default handling does not also run; every other
        // key returns false and passes through.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                mOnDialogClickListener?.onBackPressed()
                true
            } else {
                false
            }
        }

        // Dismisses before notifying, so the listener sees an already closed dialog.
        contentView.findViewById<ImageView>(com.mibelor.dualaid.R.id.iv_close).setOnClickListener {
            dialog.dismiss()
            mOnDialogClickListener?.onClose()
        }
        // Throws on an empty list. Confirming without tapping a row returns the first checked
        // item, or the first item when none is checked.
        selectedItem = accountItemBean.firstOrNull { it.checked } ?: accountItemBean.get(0)

        // The adapter keeps this dialog so a row tap can write selectedItem directly.
        val adapter = ChoiceAdapter(context, accountItemBean, this)
        contentView.findViewById<RecyclerView>(com.mibelor.dualaid.R.id.recycler_choose_install).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            addItemDecoration(SpacingDecoration(context))
        }


        // Reports whatever selectedItem holds at press time, then dismisses.
        contentView.findViewById<View>(com.mibelor.dualaid.R.id.confirmButton).setOnClickListener {
            mOnDialogClickListener?.onConfirm(selectedItem)
            dialog.dismiss()
        }

    }

    /**
     * Turns each item into a row from layout al and keeps the list single-select, with the dialog
     * as the place where the current pick is stored.
     */
    class ChoiceAdapter(
        context: Context, data: ArrayList<AITD.ChoiceItem>,
        private val choiceDialog: ChoiceDialog,
    ) :
        BaseRecyclerAdapter<AITD.ChoiceItem>(
            context,
            com.mibelor.dualaid.R.layout.al,
            data
        ) {
        override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
            var vh = super.onCreateViewHolder(viewGroup, type)
            // Bound once per holder; adapterPosition is read at tap time, so the handler stays
            // correct after the holder is rebound to another row.
            vh.itemView.setOnClickListener {
                for (i in 0 until mDatas.size) {
                    // Tapping row 1 of three sets checked to false, true, false. If the position
                    // is -1 (no position), every flag clears and selectedItem keeps its old value.
                    mDatas.get(i).checked = i == vh.adapterPosition
                    if (i == vh.adapterPosition) {
                        choiceDialog.selectedItem = mDatas[i]
                    }
                }
                // Rebinds all rows so the previously checked row loses its bold text and selected
                // state.
                notifyDataSetChanged()
            }
            return vh
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            var item = mDatas.get(position)
            val itemText = holder.getView(com.mibelor.dualaid.R.id.itemText) as TextView
            itemText.text = item.text
            // A checked row is shown in bold and with the selected state. This is rebuilt from
            // checked on every bind, so recycled rows never keep a stale look.
            itemText.paint.isFakeBoldText = item.checked
            val itemText2 = holder.getView(com.mibelor.dualaid.R.id.itemText2) as TextView
            itemText2.text = item.text2
            // The second line is hidden when text2 is null or empty, so the row collapses to one
            // line.
            itemText2.visibility = if (TextUtils.isEmpty(item.text2)) View.GONE else View.VISIBLE
            holder.itemView.isSelected = item.checked
        }

    }

    fun show() {
        DialogHelper.showDialog(dialog)
    }

    /**
     * Truncates toward zero: 70 dp at density 2.75 is 192.5, which returns 192 px.
     */
    private fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    class SpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Puts the gap only between rows, so the first row sits flush with the top of the
            // list.
            if (position != 0) {
                outRect.top = DensityUtil2.dp2px(context, 6f) // 6dp converted to px
            }
        }
    }

    interface OnChoiceListener {
        fun onClose()
        fun onConfirm(item: AITD.ChoiceItem)
        fun onBackPressed()
    }

}
