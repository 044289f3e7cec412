/*
 * Handles a tap on a push message. The click is reported first, and then the deeplink is routed by
 * its scheme. http and https links open either in an external viewer or in the in-app web page;
 * any other link is parsed as an intent URI and handed to UriInterceptor. Every navigation failure
 * is caught and logged, so a bad link never escapes to the caller.
 */
package com.android.zmpush

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.android.app.push.report.PushReporter
import com.android.push.core.DeeplinkInfo
import com.mibelor.dualaid.navigation.UriInterceptor
import com.mibelor.dualaid.navigation.UriParamParser
import com.mibelor.dualaid.util.log.LogUtil
import java.util.Locale

object DeeplinkNavigator {

    @JvmStatic
    fun navigate(activity: Activity, data: DeeplinkInfo) {
        LogUtil.debug("ManufacturePushMessage", "navigation: $data")
        PushReporter.reportPushClickEvent(data)
        // A message with no deeplink stops here, after its click has already been reported.
        val link = data.getDeeplink() ?: return
        if (isWebLink(link)) {
            // Only the click type "outer" sends a web link out of the app.
            openWeb(activity, link, "outer" == data.getClickType())
        } else {
            openActivity(activity, link)
        }
    }

    @JvmStatic
    fun isWebLink(deeplink: String): Boolean {
        return try {
            val tag = Uri.parse(deeplink).scheme?.lowercase(Locale.ROOT)
            "http" == tag || "https" == tag
        } catch (e: Exception) {
            Log.e("ManufacturePushMessage", "isWeb: $e")
            false
        }
    }

    @JvmStatic
    fun openWeb(activity: Activity, deeplink: String, isOuter: Boolean) {
        Log.d("ManufacturePushMessage", "openWeb= $deeplink, isOuter= $isOuter")
        try {
            if (isOuter) {
                activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(deeplink)))
            } else if (deeplink.startsWith("dualaid://")) {
                UriInterceptor.create(activity).navigateToUriString(deeplink)
            } else {
                val encodeUrl = UriParamParser.encodeUriComponent(deeplink)
                UriInterceptor.create(activity).navigateToUriString("dualaid://page.da/aliWeb?url=$encodeUrl")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ManufacturePushMessage", "openWeb: $e")
        }
    }

    @JvmStatic
    fun openActivity(activity: Activity, deeplink: String) {
        Log.d("ManufacturePushMessage", "openActivity: $deeplink, $activity")
        try {
            val packageName = activity.getPackageName()
            // Intent.URI_INTENT_SCHEME has "intent:" URIs parsed as well. A
            // malformed link throws and lands in the catch.
            var intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME)
            Log.d("ManufacturePushMessage", "openActivity: intent = $intent")
            // The package is pinned only when the intent has no selector. UriInterceptor is then
            // given the original string, but only after parseUri has accepted it.
            if (null != intent && null == intent.getSelector()) {
                intent.setPackage(packageName)
            }
            if (null != intent) {
                UriInterceptor.create(activity).navigateToUriString(deeplink)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ManufacturePushMessage", "openActivity: $e")
        }
    }
}
