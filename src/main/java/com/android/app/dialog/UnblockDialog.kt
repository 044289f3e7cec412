/*
 * Shows a modal list of AITD.ChoiceItem account types where a single tap on a row both picks and
 * confirms it. The tap passes the item to an OnUnblockListener and closes the dialog. The
 * constructor sizes the window, sets the title and hides the confirm button. It also wires the
 * back key and close icon. Those two actions, and each call to show, also send an event through
 * BiReport tagged with pageName and dialogName. UnblockAdapter stores the tapped item in the
 * dialog, then calls the dialog's listener and dismiss itself, so setListener must run before
 * show.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.app.manager.AITD
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter
import com.mibelor.dualaid.shortcut.DensityUtil2

class UnblockDialog(context: Context, accountItemBean: ArrayList<AITD.ChoiceItem>) {
    private val dialog = Dialog(context, com.mibelor.dualaid.R.style.CustomDialogStyle_chose_type)
    private val contentView: View = LayoutInflater.from(context).inflate(com.mibelor.dualaid.R.layout.am, null)
    /**
     * pageName and dialogName are joined with '-' into the da_dialog and da_view values of every
     * report, as in "$pageName-$dialogName-BACK".
     */
    private val pageName = "解除限制页"
    private val dialogName = "选择解封的账号类型"
    /**
     * lateinit, so any tap, back press or close before setListener throws instead of being skipped
     * by the safe call.
     */
    private lateinit var mOnDialogClickListener: OnUnblockListener
    private lateinit var selectedItem: AITD.ChoiceItem

    fun setListener(listener: OnUnblockListener): UnblockDialog {
        this.mOnDialogClickListener = listener
        return this
    }

    init {
        dialog.setContentView(contentView)
        dialog.setCancelable(false)
        dialog.window?.let { window ->
            window.run {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // 宽度为屏幕宽度减去70dp
                val params = attributes
                // For example, a 720 px wide screen at density 2 gives 70 dp = 140 px, so the
                // dialog is 580 px wide.
                params.width = (context.resources.displayMetrics.widthPixels - dpToPx(context, 70))
                setAttributes(params)
            }
        }

        // The title is set here because layout am is also inflated by ChoiceDialog; only this
        // dialog replaces the title text.
        contentView.findViewById<TextView>(com.mibelor.dualaid.R.id.tv_title).setText(com.mibelor.dualaid.R.string.unblock_account_type)

        // Unlike ChoiceDialog, the checked flags are ignored and the first item is taken; an empty
        // list throws here.
        selectedItem = accountItemBean.get(0)

        val adapter = UnblockAdapter(context, accountItemBean, this)
        contentView.findViewById<RecyclerView>(com.mibelor.dualaid.R.id.recycler_choose_install).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            addItemDecoration(SpacingDecoration(context))
        }

        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A back press sends a da_click report whose view ends in BACK, then dismisses and
                // notifies the listener, in that order.
                BiReport.getInstance().putKey("da_activity", pageName)
                    .putKey("da_dialog", "$pageName-$dialogName").putKey("da_view", "$pageName-$dialogName-BACK")
                    .apply("da_click")
                dialog.dismiss()
                mOnDialogClickListener?.onBackPressed()
                true
            } else {
                false
            }
        }
        contentView.findViewById<ImageView>(com.mibelor.dualaid.R.id.iv_close).setOnClickListener {

            dialog.dismiss()

            // The close report is sent after dismiss and before the listener runs.
            BiReport.getInstance().putKey("da_activity", pageName).putKey("da_dialog", "$pageName-$dialogName")
                .putKey("da_view", "$pageName-$dialogName-关闭").apply("da_click")

            mOnDialogClickListener?.onClose()
        }

        // Because the button is hidden, confirmation comes from row taps in UnblockAdapter rather
        // than from this button.
        contentView.findViewById<Button>(com.mibelor.dualaid.R.id.confirmButton).visibility = View.GONE
        contentView.findViewById<Button>(com.mibelor.dualaid.R.id.confirmButton).setOnClickListener {
            mOnDialogClickListener?.onConfirm(selectedItem)
            dialog.dismiss()
        }

    }

    /**
     * Keeps context to resolve row text colours, and keeps the dialog so a tap can reach its
     * selectedItem, listener and window.
     */
    class UnblockAdapter(
        private val context: Context,
        data: ArrayList<AITD.ChoiceItem>,
        private val unblockDialog: UnblockDialog,
    ) :
        BaseRecyclerAdapter<AITD.ChoiceItem>(
            context,
            com.mibelor.dualaid.R.layout.al,
            data
        ) {
        override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
            var vh = super.onCreateViewHolder(viewGroup, type)
            vh.itemView.setOnClickListener {

                for (i in 0 until mDatas.size) {
                    // Tapping row 2 of three sets checked to false, false, true and stores that
                    // item as selectedItem.
                    mDatas.get(i).checked = i == vh.adapterPosition
                    if (i == vh.adapterPosition) {
                        unblockDialog.selectedItem = mDatas[i]
                    }
                }
                // The rebind is only queued; the listener gets the item straight away and the
                // dialog is dismissed right after.
                notifyDataSetChanged()

                val item = unblockDialog.selectedItem

                unblockDialog.mOnDialogClickListener?.onConfirm(item)
                unblockDialog.dialog.dismiss()
            }
            return vh
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            var item = mDatas.get(position)
            (holder.getView(com.mibelor.dualaid.R.id.itemText) as TextView).let {
                it.text = item.text
                // A checked row uses color_6542dd and the others use color_333333; this is
                // recomputed on every bind, so recycled rows pick up the current state.
                it.setTextColor(context.getResources().getColor(if (item.checked) com.mibelor.dualaid.R.color.color_6542dd else com.mibelor.dualaid.R.color.color_333333))

            }
            (holder.getView(com.mibelor.dualaid.R.id.itemText2) as TextView).let {
                it.text = item.text2
                // The second line is hidden when text2 is null or empty.
                it.visibility = if (TextUtils.isEmpty(item.text2) == true) View.GONE else View.VISIBLE
            }
            holder.itemView.isSelected = item.checked
        }

    }

    fun show() {

        // The exposure event is sent on every call to show, before the dialog appears.
        BiReport.getInstance().putKey("da_activity", pageName).putKey("da_dialog", "$pageName-$dialogName")
            .apply("da_dialog_exposure")

        dialog.show()
    }

    /**
     * Truncates toward zero, so fractional pixels are dropped.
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
            // Adds the 6 dp gap above every row except the first, so rows are spaced but the list
            // starts flush.
            if (position != 0) {
                outRect.top = DensityUtil2.dp2px(context, 6f) // 6dp converted to px
            }
        }
    }

    interface OnUnblockListener {
        fun onClose()
        fun onConfirm(item: AITD.ChoiceItem)
        fun onBackPressed()
    }

}
