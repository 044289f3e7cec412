package com.android.app.mirror

import android.content.Context
import android.content.Intent
import com.android.app.alone.producer.Producer
import com.mibelor.dualaid.shortcut.AppInfo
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
}
