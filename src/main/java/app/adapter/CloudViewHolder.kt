package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import base.BaseViewHolder
import com.mibelor.dualaid.R
import entry.CloudListItem
import griditem.AdapterItem

/** A cloud app's cell: its icon and title; a tap adds it. */
class CloudViewHolder(view: View) : BaseViewHolder(view) {

    private val iconView: ImageView = view.findViewById(R.id.item_app_icon)
    private val nameView: TextView = view.findViewById(R.id.tv_item_name)
    private val redPointView: ImageView = view.findViewById(R.id.iv_red_point)

    override fun isClickable(): Boolean = true

    override fun bind(data: AdapterItem) {
        if (data !is CloudListItem) return
        val cloudInfo = data.cloudInfo
        // Without a title the package name is shown instead.
        nameView.text = cloudInfo.title ?: cloudInfo.packageName
        // The cached drawable comes first, then the icon of the same package if it is installed,
        // else no icon.
        iconView.setImageDrawable(
            cloudInfo.cachedDrawable ?: AppViewHolder.installedIcon(itemView, cloudInfo.packageName)
        )
        // Hidden on every bind because cells are reused.
        redPointView.visibility = View.GONE
    }
}
