package app.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import base.BaseViewHolder
import com.mibelor.dualaid.R
import entry.AppListItem
import griditem.AdapterItem

/** A cloned app's cell: its icon and name; a tap starts it and a long press opens its menu. */
class AppViewHolder(view: View) : BaseViewHolder(view) {

    private val iconView: ImageView = view.findViewById(R.id.item_app_icon)
    private val nameView: TextView = view.findViewById(R.id.tv_item_name)
    private val redPointView: ImageView = view.findViewById(R.id.iv_red_point)

    override fun isClickable(): Boolean = true

    override fun isLongClickable(): Boolean = true

    override fun bind(data: AdapterItem) {
        // Other item types are skipped, and the cell keeps whatever it showed before.
        if (data !is AppListItem) return
        val appInfo = data.appInfo
        val context = itemView.context
        nameView.text = appInfo.getLabel(context)
        // A cached bitmap comes first; otherwise the installed app's icon is used, and a null icon
        // leaves the view empty.
        val bitmap = appInfo.iconBitmap
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap)
        } else {
            iconView.setImageDrawable(installedIcon(itemView, appInfo.packageName))
        }
        // Reused cells may still show a red point, so it is hidden on every bind.
        redPointView.visibility = View.GONE
    }

    companion object {
        /** The icon of pkg as installed on the device, null when it is not. */
        fun installedIcon(view: View, pkg: String?): Drawable? {
            if (pkg == null) return null
            return try {
                view.context.packageManager.getApplicationIcon(pkg)
            } catch (e: Exception) {
                null
            }
        }
    }
}
