package com.android.app.mirror

import android.content.Context
import android.content.Intent
import com.android.app.alone.producer.Producer
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.shortcut.AppInfo
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil

/**
 * Starts the independent (mirror) install of a cloned app: the separate package made for that
 * clone (its name from [Producer.a]), through its own launch intent.
 */
object MirrorLauncher {

    fun launchInstall(context: Context, app: AppInfo?) {
        if (app == null) {
            return
        }
        val pkg = Producer.a(app.appPackageName, app.uid)
        val intent = pkg?.let { context.packageManager.getLaunchIntentForPackage(it) }
        if (intent == null) {
            LogUtil.logInfo("MirrorLauncher", "launchInstall: $pkg is not installed")
            return
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Hears how a clone is to be started: 0 as a clone, 1 as an independent (mirror) app. */
    interface InstallTypeListener {
        fun onResult(installType: Int)
    }

    /**
     * The install type of a clone whose type isn't known yet: the user's choice (the setting of
     * the install type page; the main space's apps are always clones).
     */
    fun checkMirror(context: Context, app: AppInfo, listener: InstallTypeListener) {
        val preferred = if (GlobalConfig.isPreferIndependent(context)) 1 else 0
        val type = if (app.uid == 0) 0 else SpM.getInt(context, "app_info", "choose_install_type", preferred)
        listener.onResult(type)
    }
}
