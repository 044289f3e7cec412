/*
 * Builds the device, package, channel and version parameters sent with network requests, as a
 * mutable map or as a JSONObject. basicParams gathers the base set, collectParams adds two country
 * codes on top of it, and the Json variants pass either map through toJsonObject. Each call builds
 * a fresh map, so callers may add keys without affecting later calls.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build
import com.mibelor.dualaid.swipe.GlobalConfig
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import org.json.JSONException
import org.json.JSONObject

/**
 * 网络请求用的设备基础信息参数
 */
object DeviceInfoParams {

    /**
     * 设备、分包、渠道、版本等基础信息
     */
    private fun basicParams(context: Context): MutableMap<String, Any?> {
        // Values are taken as the helpers return them, with no defaults; uid is null when the
        // private userInfo preferences hold no uid.
        return mutableMapOf(
            "aid" to PhoneInfoUser.getPhoneAid(context),
            "pkgName" to context.packageName,
            "manufacturer" to PhoneInfoUser.getManufacturer(),
            "brand" to PhoneInfoUser.getBrand(),
            "model" to PhoneInfoUser.getModel(),
            "device" to PhoneInfoUser.getDeviceName(),
            "screen" to PhoneInfoUser.getScreenInfo(context),
            "compVer" to DualaidApkInfoUser.getCurrentUseCompVersion(context),
            "mainVer" to DualaidApkInfoUser.getMainVersion(context),
            "otaVer" to DualaidApkInfoUser.getOTAVersion(context),
            "chid" to DualaidApkInfoUser.getApkMainCh(context),
            "subchid" to DualaidApkInfoUser.getApkSubCh(context),
            "apiLevel" to Build.VERSION.SDK_INT,
            "targetSdkVer" to DualaidApkInfoUser.getTargetSdkVersion(context),
            "vercode" to DualaidApkInfoUser.getApkVersion(context),
            "vername" to DualaidApkInfoUser.getApkVersionName(context),
            "abTestType" to GlobalConfig.getAbTestType(context),
            "uid" to context.getSharedPreferences(
                "userInfo",
                Context.MODE_PRIVATE
            ).getString("uid", null)
        )
    }

    /**
     * 添加 国家码信息
     */
    @JvmStatic
    fun collectParams(context: Context): MutableMap<String, Any?> {
        // Starts from a fresh base map, then adds the two country keys, none of which share a name
        // with a base key.
        val collect = basicParams(context)
        collect["countryCode"] = PhoneInfoUser.getCountryCode(context)
        collect["localeCountryCode"] = PhoneInfoUser.getLocaleCountryCode()
        return collect
    }

    /**
     * 添加 国家码信息(Json）
     */
    @JvmStatic
    fun collectJson(context: Context): JSONObject {
        return toJsonObject(collectParams(context))
    }

    /**
     * 设备、分包、渠道、版本等基础信息(Json）
     */
    @JvmStatic
    fun basicJson(context: Context): JSONObject {
        return toJsonObject(basicParams(context))
    }

    fun toJsonObject(map: Map<String, Any?>): JSONObject {
        val obj = JSONObject()
        map.keys.forEach {
            // Each entry is put separately, so a value org.json refuses, such as a NaN or infinite
            // number, is logged and skipped while the rest still go in; on Android, putting a null
            // value removes the key, so a missing uid is left out of the JSON rather than written
            // as null.
            try {
                obj.put(it, map[it])
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return obj
    }
}
