package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import base.BaseViewHolder
import com.mibelor.dualaid.R
import griditem.AdapterItem

/** A blank cell that fills the last row; it shows nothing and takes no taps. */
class EmptyViewHolder(view: View) : BaseViewHolder(view) {

    override fun isContentVisible(): Boolean = false

    override fun isSelectable(): Boolean = false

    override fun bind(data: AdapterItem) {
        // Clears what a reused cell showed before; the ?. calls allow a layout that lacks these
        // views.
        itemView.findViewById<ImageView>(R.id.item_app_icon)?.setImageDrawable(null)
        itemView.findViewById<TextView>(R.id.tv_item_name)?.text = ""
        itemView.findViewById<View>(R.id.iv_red_point)?.visibility = View.GONE
    }
}
