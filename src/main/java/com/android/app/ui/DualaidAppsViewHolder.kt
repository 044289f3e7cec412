/*
 * Binds an AppDataItem to a square grid cell: it sizes the cell to a quarter of the real screen
 * width, toggles the red dot, sets the name (with a suffix in one case) and picks an icon. The
 * icon comes first from the AppInfo, then from the IconLoader cache keyed by package name plus
 * uid, then from a resource named by appIconPath. A bitmap that is not the cached one is composed
 * with a badge drawable and written back to both the AppInfo and the cache. When no bitmap is
 * found, GlideUtil loads one and IconLoadingListener composes and caches it the same way.
 */
package com.android.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.app.recycler.grid.BaseViewHolder
import com.android.app.util.resource.ResourceUtil
import com.mibelor.dualaid.R
import com.mibelor.dualaid.app.platforms.ASM
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.shortcut.AppInfo
import com.mibelor.dualaid.shortcut.DensityUtil2
import com.mibelor.dualaid.shortcut.IconLoader
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.ui.ScreenChangeHelper
import com.galtenor.kxqp.util.GlideUtil
import com.galtenor.kxqp.util.PackageInfoUtil
import com.galtenor.kxqp.callback.ImageLoadingListener

import griditem.AdapterItem
import griditem.AppDataItem

import java.io.File

class DualaidAppsViewHolder(view: View): BaseViewHolder(view) {

    /**
     * Public so that IconLoadingListener can set the loaded image on it.
     */
    val iconView: ImageView
    private val nameView: TextView
    private val redPointView: ImageView

    init {
        iconView = view.findViewById(R.id.item_app_icon)
        nameView = view.findViewById(R.id.tv_item_name)
        redPointView = view.findViewById(R.id.iv_red_point)
    }


    companion object {
        private const val TAG = "DualaidAppsViewHolder"
    }

    override fun bind(data: AdapterItem) {
        // Other item types return early and leave the recycled view showing its previous content.
        if (data !is AppDataItem) return
        val context = itemView.context

        val appInfo = data.getAppInfo()
        // For a real screen width of 1080 px, the cell becomes 270 × 270 px.
        val height = ScreenChangeHelper.getRealScreenWidth(context) / 4
        (itemView.layoutParams as RecyclerView.LayoutParams).width = height
        (itemView.layoutParams as RecyclerView.LayoutParams).height = height

        // This is a Boolean, used only to pick the dot's visibility.
        val readPointResId = ASM.shouldShowRedPoint(context, appInfo)

        redPointView.setImageResource(R.drawable.notifice_point)
        redPointView.visibility = if (readPointResId) View.VISIBLE else View.GONE

        // A waitInstall value of 1 shows the pending-install text instead of the app name.
        if (appInfo.waitInstall == 1) {
            nameView.setText(R.string.waitting_install)
        } else {
            var appName = appInfo.appName ?: ""
            // The suffix is added only when all of these hold: not multi-app, mirror enabled,
            // mirror applied to all apps or this package is the named one, and install type 1.
            if (!DualaidApkInfoUser.isMultiApp()
                && GlobalConfig.isMirrorEnabled(context)
                && (GlobalConfig.isMirrorForAll(context)
                        || TextUtils.equals(appInfo.appPackageName, "com.tencent.mm"))
                && appInfo.appInstallType == 1
            ) {
                appName += context.getString(R.string.app_independent)
                nameView.text = appName
            } else {
                nameView.text = appName
            }
        }


        var icon = appInfo.appIcon
        val iconUri = appInfo.appIconPath
        // The cache is read even when the AppInfo has an icon, because isComposed needs it for the
        // identity comparison.
        val cachedIcon = IconLoader.getInstance(context).getIcon(
            appInfo.appPackageName + appInfo.uid
        )
        if (icon == null) {
            icon = cachedIcon
        }
        // Only the bitmap this holder cached is already composed; an icon given with the AppInfo
        // is not.
        val isComposed = icon != null && icon === cachedIcon
        // Only a resource name (not a file path) can be resolved from the app's resources
        if (icon == null && !iconUri.contains(File.separator)) {
            try {
                icon = ResourceUtil.getBitmap(context, iconUri)
            } catch (e: Exception) {
                // On failure, icon stays null and the default-icon path below is taken.
                e.printStackTrace()
            }
        }
        // This package always gets the fixed drawable, whatever icon was found.
        if (TextUtils.equals(
                appInfo.appPackageName, "com.mm.tencent.unblock")
        ) {
            iconView.setImageResource(R.drawable.icon_account_unblock)
        } else {
            var isIndependentApp = false
            var useDefaultIcon = false
            // Install type 1 selects the independent badge; any other value selects the mirror
            // badge.
            if (appInfo.appInstallType == 1) {
                isIndependentApp = true
            }
            val appDrawable =
                if (isIndependentApp) R.drawable.icon_independent_app
                else R.drawable.icon_front_mirror
            if (icon != null && isComposed) {
                iconView.setImageBitmap(icon)
            } else if (icon != null) {
                val resultBitmap = DensityUtil2.composeIcon(
                    context, icon,
                    appDrawable, appInfo.uid, Color.parseColor("#ffffff")
                )
                // Stored back in both places so that later binds can reuse the composed bitmap
                // instead of composing again.
                appInfo.setIcon(resultBitmap)
                IconLoader.getInstance(context)
                    .putIcon(
                        appInfo.appPackageName + appInfo.uid, resultBitmap
                    )
                iconView.setImageBitmap(resultBitmap)
            } else if (TextUtils.equals(
                    appInfo.appPackageName,
                    "com.mm.tencent.unblock"
                )
            ) {
                iconView.setImageResource(R.drawable.icon_account_unblock)
            } else {
                // The flag is passed to GlideUtil together with the drawable id resolved from the
                // package's icon name.
                useDefaultIcon = true
                val iconName =
                    PackageInfoUtil.getIconName(appInfo.appPackageName)
                val iconResId = ResourceUtil.getIdOfDrawable(
                    context, iconName
                )
                GlideUtil.setImageDrawable(
                    context, appInfo, iconView,
                    iconResId,
                    false,
                    useDefaultIcon,
                    IconLoadingListener(
                        context, appDrawable, appInfo, this
                    )
                )
            }
        }
    }

    class IconLoadingListener(
        val context: Context,
        val appDrawable: Int,
        val appInfo: AppInfo,
        val holder: DualaidAppsViewHolder
    ): ImageLoadingListener {
        /**
         * Repeats the compose-and-cache steps of bind, so both routes store the icon in the same
         * composed form.
         */
        override fun onLoadingComplete(loadedImage: Bitmap) {
            Log.d(TAG, "onLoadingComplete: ")

            val resultBitmap = DensityUtil2.composeIcon(
                context, loadedImage,
                appDrawable,
                appInfo.uid, Color.parseColor("#ffffff")
            )
            appInfo.setIcon(resultBitmap)
            IconLoader.getInstance(context).putIcon(
                appInfo.appPackageName + appInfo.uid, resultBitmap
            )
            holder.iconView.setImageBitmap(resultBitmap)
        }

        /**
         * Nothing changes on failure, so the icon view keeps whatever it showed before.
         */
        override fun onLoadingFailed() {
            Log.d(TAG, "onLoadingFailed: ")
        }
    }
}
