/*
 * Gathers installed and extra package names, builds a JSON list holding each package's signature
 * hash and, where allowed, its APK MD5, and posts it to the server to get a white list.
 * requestWhitePkgList hands the work to ThreadUtil, doRequest builds and sends the request, and
 * WhitePkgCallback stores the reply and reports to the caller. A single requestInProgress flag is
 * shared across these steps. doRequest sets it. It is cleared here on the empty-list and exception
 * paths, or, once the call is enqueued, by WhitePkgCallback through setRequestInProgress.
 */
package com.mibelor.dualaid.app.manager

import android.content.Context
import android.text.TextUtils
import com.android.app.sign.SVS
import com.android.pkg.PackageQuery
import com.mibelor.dualaid.shortcut.AbiChecker
import com.mibelor.dualaid.shortcut.InstalledAppCache
import com.mibelor.dualaid.apk.hash.ApkHashUtil
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.network.NetRequestUtil
import com.galtenor.kxqp.util.AppListConfig
import com.galtenor.kxqp.util.ThreadUtil
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object WPM {

    internal const val TAG = "WhitePkgManager"
    private var requestInProgress = false // 请求进行中标志，避免重复请求

    /**
     * 请求白名单数据
     */
    @JvmStatic
    @Synchronized
    fun requestWhitePkgList(context: Context, packageNames: List<String>?, callback: ((success: Boolean, result: String) -> Unit)?) {
        // While a request is marked in progress, the caller gets a false result at once and
        // nothing is queued.
        if (requestInProgress) {
            callback?.invoke(false, "Request already in progress")
            return
        }
        
        ThreadUtil.execute {
            doRequest(context, packageNames, callback)
        }
    }

    /**
     * 实际执行请求的方法
     */
    private fun doRequest(context: Context, packageNames: List<String>?, callback: ((success: Boolean, result: String) -> Unit)?) {
        try {
            // Set on the worker thread. From here on every exit must clear it: the else and catch
            // branches do so, and the enqueued callback does so on both of its outcomes.
            requestInProgress = true

            // 确保appList不为空
            val appList = AbiChecker.getAllAppInfos(context)
            // Installed packages come first, then the extra names. toSet keeps first-seen order,
            // so installed [a, b] plus extra [b, c] becomes [a, b, c].
            val allPackageNames = appList.map { it.appPackageName }.toMutableList()
            allPackageNames.addAll(packageNames.orEmpty())
            val uniquePackageNames = allPackageNames.toSet().toList()
            LogUtil.logInfo(TAG, "requestWhitePkgList: ${uniquePackageNames.size}")
            if (uniquePackageNames.isNotEmpty()) {
                // createJsonRequest throws when no package yields an entry, and that lands in the
                // catch below.
                val json = createJsonRequest(context, uniquePackageNames)
                sendRequest(json, context, callback)
            } else {
                requestInProgress = false
                callback?.invoke(false, "App list is empty")
            }
        } catch (e: Exception) {
            LogUtil.logError(TAG, "Error in requestWhitePkgList: ${e.message}")
            requestInProgress = false
            callback?.invoke(false, "Error: ${e.message}")
        }
    }

    private fun createJsonRequest(context: Context, pkgList: List<String>): JSONObject {
        val jsonArray = JSONArray()
        for (pkg in pkgList) {
            val itemObj = JSONObject()
            // Packages with no signature hash are left out of the list entirely; every other
            // package gets pkg and signMd5.
            val signMd5 = InstalledAppCache.getAppSignHash(context, pkg)
            if (!TextUtils.isEmpty(signMd5)) {
                itemObj.put("signMd5", signMd5)
                val appInfo = PackageQuery.getApplicationInfo(context, pkg)
                if (appInfo != null) {
                    var contains: Boolean
                    // A hash already cached for this APK path in SVS.sMd5Map is reused without
                    // reading the file.
                    if (SVS.sMd5Map.containsKey(appInfo.sourceDir)) {
                        itemObj.put("apkMd5", SVS.sMd5Map[appInfo.sourceDir])
                    } else {
                        // 前二十个包不计算apk的md5
                        var whitePkgSet: List<String> = AppListConfig.firstPackageList.toList()
                        // With 25 names in the list, only indices 0 to 19 are exempt, so the 21st
                        // and later packages can still be hashed.
                        if (whitePkgSet.size > 20) {
                            whitePkgSet = whitePkgSet.subList(0, 20)
                        }
                        contains = whitePkgSet.contains(appInfo.packageName)
                        if (contains) {
                            contains = false
                        } else {
                            // Outside that list, hashing depends on SVS.verify for the APK path;
                            // contains ends up true only for packages that pass it.
                            contains = SVS.verify(appInfo.sourceDir)
                        }
                        if (contains) {
                            val md5 = ApkHashUtil.computeMd5(File(appInfo.sourceDir))
                            if (!TextUtils.isEmpty(md5)) {
                                itemObj.put("apkMd5", md5)
                                // Caching by source path lets later requests for the same APK skip
                                // the hash.
                                SVS.sMd5Map[appInfo.sourceDir] = md5
                            }
                        }
                    }
                }
                itemObj.put("pkg", pkg)
                jsonArray.put(itemObj)
            }
        }
        
        if (jsonArray.length() > 0) {
            val json = JSONObject()
            json.put("list", jsonArray)
            // The payload shape is {"list": [...], "swl": 1}.
            json.put("swl", 1)
            LogUtil.logInfo(TAG, "createJsonRequest: $json")
            return json
        } else {
            throw Exception("Empty app list")
        }
    }

    /**
     * Returns as soon as the call is enqueued. Completion arrives only through the
     * WhitePkgCallback built here with the caller's context and callback.
     */
    private fun sendRequest(json: JSONObject, context: Context, callback: ((success: Boolean, result: String) -> Unit)?) {
        // The white-list request of the app's API (apiservice/app/appWhiteList), posted as JSON text.
        NetRequestUtil.getDefaultApi().getAppWhiteList(json.toString())
            .enqueue(WhitePkgCallback(context, callback))
    }

    @JvmStatic
    fun saveWhitePkgList(context: Context, appList: List<String>) {
    }

    @JvmStatic
    fun clearCache(context: Context) {
    }

    @JvmStatic
    fun setRequestInProgress(inProgress: Boolean) {
        // Used by WhitePkgCallback to clear the flag when the call ends.
        requestInProgress = inProgress
    }
}
