/*
 * Binds ChoiceItem rows for the choice list and keeps a single row checked. A tap checks only the
 * tapped row, unchecks the rest and writes it into checkedItemBean, a Ref the creator also holds
 * so it can read the pick later.
 */
package com.android.app.manager

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.app.manager.AITD.ChoiceItem
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder
import kotlin.jvm.internal.Ref

class ChoiceAdapter(
    context: Context,
    list: ArrayList<ChoiceItem>,
    private val checkedItemBean: Ref.ObjectRef<ChoiceItem?>,
) :
    BaseRecyclerAdapter<ChoiceItem>(context, R.layout.al, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // If the holder has no adapter position (-1), the tap unchecks every row and leaves the
        // Ref as it was.
        holder.itemView.setOnClickListener { v: View? ->
            for (i in mDatas.indices) {
                mDatas[i].checked = i == holder.adapterPosition

                if (i == holder.adapterPosition) {
                    checkedItemBean.element = mDatas[i]
                }
            }
            notifyDataSetChanged()
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemBean = mDatas[position]
        (holder.getView(R.id.itemText) as TextView).text = itemBean.text

        val textView2 = holder.getView(R.id.itemText2) as TextView
        textView2.text = itemBean.text2
        textView2.visibility = if (TextUtils.isEmpty(itemBean.text2)) View.GONE else View.VISIBLE

        // The selected state drives the row's look, so notifyDataSetChanged after a tap redraws
        // every row's highlight.
        holder.itemView.isSelected = itemBean.checked
    }
}
