/*
 * Opens a cloned app from its AppInfo, choosing between two MirrorProducerActivity entry points by
 * whether PackageUtil returns package info for the package name from Producer.a.
 */
package app.producer

import android.content.Context
import com.android.app.alone.producer.Producer
import com.android.app.mirror.ui.MirrorProducerActivity
import com.mibelor.dualaid.account.AddStatus
import com.mibelor.dualaid.account.AppInfo
import com.mibelor.dualaid.util.LogUtil
import pkg.PackageUtil

object ProducerHelper {
    fun launchProducer(context: Context, appInfo: AppInfo) {
        // Producer.a(String, int) names the standalone package of the clone.
        val alonePkg = Producer.a(appInfo.appPackageName, appInfo.cloneId)
        val localPackageInfo = PackageUtil.getPackageInfo(context, alonePkg, false)
        LogUtil.log("ProducerHelper", "onItemClick: localPackageInfo=$localPackageInfo, $alonePkg")
        // No package info sends the user to the producer screen with the flag false. Only the
        // other branch records a launch.
        if (localPackageInfo == null) {
            MirrorProducerActivity.startActivity(
                context,
                appInfo.appPackageName,
                false,
                appInfo.cloneId
            )
        } else {
            MirrorProducerActivity.startLaunchApp(
                context,
                appInfo.appPackageName,
                appInfo.cloneId
            )
            // The launch is recorded under the standalone package name, not appPackageName.
            AddStatus.recordLaunch(alonePkg, appInfo.cloneId)
        }
    }
}
