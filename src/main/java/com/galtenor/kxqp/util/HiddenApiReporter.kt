/*
 * Posts a statistics report holding the result of `PMW.getInstance().getHiddenApiState()` and the
 * version codes of three ART-related packages, unless this is the multi-app build. `reportState`
 * first checks the last-report time stored under "debug_config", then runs the VM check, JSON
 * building and network post on a background thread. The time is saved only after an `isOk`
 * response, so a failed or rejected post is sent again on a later call.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.mibelor.dualaid.ServiceStarter
import com.mibelor.dualaid.VmHelper
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.wra.PMW
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.network.GsonHolder
import com.galtenor.kxqp.network.RequestSubscriber
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object HiddenApiReporter {


    fun reportState(context: Context) {
        LogUtil.logDebug("HiddenApiUtil", "reportHiddenApiState: ")
        if (DualaidApkInfoUser.isMultiApp()) {
            Log.e("HiddenApiUtil", "reportHiddenApiState: is multiApp")
            return
        }
        val lastTime = SpM.getLong(
            context,
            "debug_config",
            "last_time_report_hidden_api_state",
            0L
        )
        // `abs` also treats a stored time ahead of the clock as recent: with last = now + 2h, the
        // difference is 2h, under 24h, so the call is skipped; the default 0 always passes.
        if (abs(System.currentTimeMillis() - lastTime) < TimeUnit.DAYS.toMillis(1)) {
            LogUtil.logDebug("HiddenApiUtil", "reportHiddenApiState: time limit")
            return
        }
        // `reportState` returns at once; the VM check, JSON building and post happen off the
        // caller's thread.
        ThreadUtil.runInBackground {
            if (!VmHelper.isVmLoaded()) {
                Log.e("HiddenApiUtil", "reportHiddenApiState: vm init failed")
                return@runInBackground
            }
            val json = ServiceStarter.createJson(context)
            try {
                val hiddenApiState =
                    PMW.getInstance().getHiddenApiState()
                LogUtil.logDebug("HiddenApiUtil", "reportHiddenApiState: hiddenApiState = $hiddenApiState")
                json.put("api_state", hiddenApiState)
                json.put(
                    "art_vc",
                    getPackageInfoOrNull(context, "com.android.art")?.versionCode ?: 0
                )
                json.put(
                    "google_art_vc",
                    getPackageInfoOrNull(context, "com.google.android.art")?.versionCode ?: 0
                )
                json.put(
                    "runtime_vc",
                    getPackageInfoOrNull(context, "com.android.runtime")?.versionCode ?: 0
                )
                val networkApi = GsonHolder.getNetworkApi()
                RequestSubscriber.subscribe(networkApi.postStatistics(json),
                    {
                        LogUtil.logDebug("HiddenApiUtil", "reportHiddenApiState: onSuccess: responseData = $it")
                        // Errors and non-ok responses leave the stored time unchanged, so the
                        // one-day wait restarts only after a successful report.
                        if (it.isOk) {
                            SpM.putLong(
                                context,
                                "debug_config",
                                "last_time_report_hidden_api_state",
                                System.currentTimeMillis()
                            )
                        }
                    }, {
                        LogUtil.logError("HiddenApiUtil", "reportHiddenApiState: onError: throwable = $it")
                    })
            } catch (e: Exception) {
                // This catches exceptions thrown while building the JSON or subscribing; errors
                // from the request itself go to the `onError` callback above.
                e.printStackTrace()
            }

        }
    }

    private fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? {
        return try {
            // `MATCH_APEX` lets the lookup include APEX module packages; an unknown name becomes
            // null rather than an exception.
            context.packageManager.getPackageInfo(packageName, PackageManager.MATCH_APEX)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

}
