/*
 * Records when splash, banner and interstitial ads start loading, along with their position and
 * tag, and later uploads show events under event id 179 that carry the elapsed load time and that
 * tag. Splash and interstitial shows read the position saved by their setter, so setSplashLoadTime
 * or setInserLoadTime has to run before the matching upload. Action events go out with key1 130000
 * and the raw action as key2, passing through a separate per-type flag that lets action 4 through
 * only after an action 3 has set it. Nested enums map to integer codes for these payloads.
 * Separately, a JSON media record is built from an ad result map and a creative JSON object, and
 * can be posted to a save URL.
 */
package com.android.app.content.avds

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.android.app.content.avds.splash.SplashManager
import com.mibelor.dualaid.shortcut.interstitial.Md5Util
import com.mibelor.dualaid.shortcut.ConfigCallback
import com.mibelor.dualaid.shortcut.NetworkRequester
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.uuu.info.DAI
import com.galtenor.kxqp.network.NetRequestUtil
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ParamBuilder
import com.galtenor.kxqp.util.RetrofitUtil

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.abs

object AdStatisticUtil {
    private const val TAG = "AdStatisticUtil"

    /**
     * Timestamps are epoch milliseconds and stay 0 until the matching setter runs, so a show
     * uploaded before any setter reports the full time since the epoch.
     */
    private var bannerLoadTime = 0L
    private var splashLoadTime = 0L
    /**
     * Starts equal to splashLoadTime and is reset by each getSplashActionTime call, so it measures
     * the gap between successive splash actions rather than total load time.
     */
    private var splashActionTime = 0L
    private var insertLoadTime = 0L
    var splashTag: String? = null
    var bannerTag: String? = null
    var insertTag: String? = null

    /**
     * Stays OTHER, which getAdPosition encodes as 100, until setSplashLoadTime or setInserLoadTime
     * stores a real position.
     */
    private var splashPostion = AD_POSITION.OTHER //广告使用位置
    private var insertPostion =
        AD_POSITION.OTHER //广告使用位置

    const val KEY_BEST_AD = "ad_use"
    const val KEY_RULE_ID = "rule_id"

    const val KEY_AD_TAG = "ad_tag"
    const val KEY_AD_TYPE = "ad_type" // 广告类型

    /**
     * Gate for banner action 4, which uploadBannerAction sets on action 3 and clears after
     * reporting action 4.
     */
    private var canUploadBannerClick = false

    const val KEY_AD_POSITION = "ad_pos"


    enum class AD_TYPE {
        SPLASH, BANNER, INSERT
    }

    enum class AD_POSITION {
        MAIN, APP, SHORT, HOME, SWITCH, CACHE, OTHER
    }


    /**
     * Also resets splashActionTime, so the first getSplashActionTime after a load measures from
     * the load itself.
     */
    fun setSplashLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.d(TAG, "setSplashLoadTime: $position, userTag= $tag")
        splashLoadTime = System.currentTimeMillis()
        splashActionTime = splashLoadTime
        splashPostion = position
        splashTag = tag
    }

    fun setBannerLoadTime(tag: String?) {
        LogUtil.d(TAG, "setBannerLoadTime: userTag= $tag")
        bannerLoadTime = System.currentTimeMillis()
        bannerTag = tag
    }

    fun setInserLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.d(TAG, "setInserLoadTime: $position, userTag= $tag")
        insertLoadTime = System.currentTimeMillis()
        insertPostion = position
        insertTag = tag
    }

    /**
     * Position and tag come from the last setSplashLoadTime call, not from parameters; the
     * cold-start flag is only logged and is not part of the upload.
     */
    fun uploadSplashShow(context: Context) {
        val adTypeValue = getAdTypeValue(AD_TYPE.SPLASH)
        val adPosition = getAdPosition(splashPostion)
        val diffLoadTime = splashDiffLoadTime
        val splashColdStart = SplashManager.isColdStart()
        Log.d(TAG, "uploadSplashShow: codeLaunch = $splashColdStart")
        LogUtil.d(
            TAG, "AD_DEBUG 开屏上报 uploadSplashShow: " + splashPostion +
                    ", 类型=" + adTypeValue + ", 位置=" + adPosition + ", 耗时=" + diffLoadTime + ", " + splashTag
        )
        val logMap = ParamBuilder.getInstance().begin()
            .put("time", diffLoadTime)
            .put("tag", splashTag)
            .build()
        EventTracker.getInstance().builder()
            .setEventId(179)
            .setKey1(adTypeValue)
            .setKey2(adPosition)
            .setParams(logMap)
            .upload(context.applicationContext)
    }

    //开屏加载耗时
    val splashDiffLoadTime get() = abs(System.currentTimeMillis() - splashLoadTime)

    //开屏操作时间，返回距上次记录的间隔并重新计时
    fun getSplashActionTime(): Long {
        // The elapsed value is computed before also resets the mark; with a load at t=1000, a call
        // at 1500 returns 500 and a following call at 1800 returns 300.
        return abs(System.currentTimeMillis() - splashActionTime).also {
            splashActionTime = System.currentTimeMillis()
        }
    }

    /**
     * Unlike splash and interstitial, the banner position is passed per call; only the load time
     * and tag come from setBannerLoadTime.
     */
    fun uploadBannerShow(context: Context, position: AD_POSITION) {
        val adTypeValue = getAdTypeValue(AD_TYPE.BANNER)
        val adPosition = getAdPosition(position)
        val diffLoadTime = abs(System.currentTimeMillis() - bannerLoadTime)
        LogUtil.d(
            TAG, "AD_DEBUG banner上报 uploadBannerShow: 类型=" + adTypeValue +
                    ", 位置=" + adPosition + ", 耗时=" + diffLoadTime + ", " + bannerTag
        )
        val logMap = ParamBuilder.getInstance().begin()
            .put("time", diffLoadTime)
            .put("tag", bannerTag)
            .build()
        EventTracker.getInstance().builder()
            .setEventId(179)
            .setKey1(adTypeValue)
            .setKey2(adPosition)
            .setParams(logMap)
            .upload(context.applicationContext)
    }

    /**
     * Reads the position, time and tag stored by setInserLoadTime; calling it twice without a new
     * load reports a growing time and the same tag.
     */
    fun uploadInsertShow(context: Context) {
        val adTypeValue = getAdTypeValue(AD_TYPE.INSERT)
        val adPosition = getAdPosition(insertPostion)
        val insertDiffLoadTime = getInsertDiffLoadTime()
        LogUtil.d(
            TAG, "AD_DEBUG 插屏上报 uploadInsertShow: " + insertPostion +
                    ", 类型=" + adTypeValue + ", 位置=" + adPosition + ", 耗时=" + insertDiffLoadTime + ", " + insertTag
        )
        val logMap = ParamBuilder.getInstance().begin()
            .put("time", insertDiffLoadTime)
            .put("tag", insertTag)
            .build()
        EventTracker.getInstance().builder()
            .setEventId(179)
            .setKey1(adTypeValue)
            .setKey2(adPosition)
            .setParams(logMap)
            .upload(context.applicationContext)
    }

    //插屏加载时间
    fun getInsertDiffLoadTime() = abs(System.currentTimeMillis() - insertLoadTime)

    /**
     * MAIN through CACHE map to 1 through 6; the else branch only catches OTHER, which becomes
     * 100.
     */
    fun getAdPosition(position: AD_POSITION): Int {
        val result = when (position) {
            AD_POSITION.MAIN -> 1
            AD_POSITION.APP -> 2
            AD_POSITION.SHORT -> 3
            AD_POSITION.HOME -> 4
            AD_POSITION.SWITCH -> 5
            AD_POSITION.CACHE -> 6
            else -> 100
        }
        Log.d(TAG, "getAdPosition: $position, $result")
        return result
    }

    /**
     * Inverse of the enum-to-int mapping; any int outside 1..6, including 100, yields OTHER, so
     * OTHER survives a round trip.
     */
    fun getAdPosition(splashPosition: Int): AD_POSITION {
        return when (splashPosition) {
            1 -> AD_POSITION.MAIN
            2 -> AD_POSITION.APP
            3 -> AD_POSITION.SHORT
            4 -> AD_POSITION.HOME
            5 -> AD_POSITION.SWITCH
            6 -> AD_POSITION.CACHE
            else -> AD_POSITION.OTHER
        }
    }

    /**
     * The when is exhaustive without else, so adding an AD_TYPE value forces a new code here at
     * compile time.
     */
    fun getAdTypeValue(type: AD_TYPE): Int {
        val result = when (type) {
            AD_TYPE.SPLASH -> 1
            AD_TYPE.BANNER -> 2
            AD_TYPE.INSERT -> 3
        }
        Log.d(TAG, "getAdTypeValue: $type, $result")
        return result
    }

    /**
     * Both flags start false, so an action 4 arriving before any action 3 is dropped.
     */
    private var canUploadSplashClick = false
    private var canUploadInsertClick = false

    /**
     * 上传开屏行为
     */
    @JvmStatic
    fun uploadSplashAction(
        context: Context,
        positionType: AD_POSITION,
        adTag: String,
        action: Int
    ) {
        // action 3 allows the next click to be reported, action 4 is reported once per show
        if (action == 3) {
            canUploadSplashClick = true
        } else if (action == 4) {
            // The sequence 3, 4, 4 uploads the 3 and the first 4, then drops the second 4 until
            // another 3 arrives; action codes other than 3 and 4 skip the gate and are uploaded
            // every time.
            if (!canUploadSplashClick) {
                Log.d(TAG, "uploadSplashAction: hasclicked return")
                return
            } else {
                canUploadSplashClick = false
            }
        }
        // KEY_AD_TAG is "ad_tag", so the later put writes the same key again with the same value.
        val logMap = ParamBuilder.getInstance().begin()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.SPLASH))
            .put(KEY_AD_POSITION, getAdPosition(positionType))
            .put(KEY_AD_TAG, adTag)
            .put("ad_tag", adTag)
            .put("apkVer", DAI.getApkVersion(context))
            .build()
        LogUtil.d(
            TAG,
            "uploadSplashAction: $logMap, action = $action"
        )
        // No event id is set here, unlike the show events; key1 130000 groups the action stats and
        // key2 carries the raw action code.
        EventTracker.getInstance()
            .builder().setDescription("广告行为统计").setKey1(130000)
            .setKey2(action).setParams(logMap).upload(context)
    }

    /**
     * 上传插屏行为
     */
    @JvmStatic
    fun uploadInsertAction(
        context: Context,
        positionType: AD_POSITION,
        adTag: String,
        action: Int
    ) {
        // Same gating as splash actions but with its own flag, so splash and interstitial clicks
        // never unlock each other.
        if (action == 3) {
            canUploadInsertClick = true
        } else if (action == 4) {
            if (!canUploadInsertClick) {
                Log.d(TAG, "uploadInsertAction: hasclicked return")
                return
            } else {
                canUploadInsertClick = false
            }
        }
        val logMap = ParamBuilder.getInstance().begin()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.INSERT))
            .put(KEY_AD_POSITION, getAdPosition(positionType))
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", DAI.getApkVersion(context))
            .build()
        LogUtil.d(
            TAG,
            "uploadInsertAction: $logMap, action = $action"
        )
        EventTracker.getInstance()
            .builder().setDescription("广告行为统计").setKey1(130000).setKey2(action)
            .setParams(logMap).upload(context)
    }

    @JvmStatic
    fun uploadBannerAction(
        context: Context,
        adTag: String,
        action: Int
    ) {
        if (action == 3) {
            canUploadBannerClick = true
        } else if (action == 4) {
            if (!canUploadBannerClick) {
                Log.d(TAG, "uploadBannerAction: hasclicked return")
                return
            } else {
                canUploadBannerClick = false
            }
        }
        val logMap = ParamBuilder.getInstance().begin()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.BANNER))
            .put(KEY_AD_POSITION, 1)
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", DAI.getApkVersion(context))
            .build()
        LogUtil.d(
            TAG,
            "uploadBannerAction: $logMap, action = $action"
        )
        EventTracker.getInstance()
            .builder().setDescription("广告行为统计").setKey1(130000).setKey2(action)
            .setParams(logMap).upload(context)
    }

    @JvmStatic
    fun uploadSplashMediaInfo(stringKey: String) {
        LogUtil.d(
            TAG,
            "uploadSplashMediaInfo: $stringKey"
        )
        // The string is sent as the request body to the save URL asynchronously; success and
        // failure are only logged and nothing is retried.
        val call = NetRequestUtil.getDefaultApi()
            .postToUrl(CommonData.SAVE_ALL_AD_MEDIA_URL, stringKey)
        RetrofitUtil.enqueueRetrofitCall(call, object : NetworkRequester.Callback {
            override fun onSuccess(response: String) {
                Log.d(
                    TAG,
                    "uploadSplashMediaInfo onSuccess: $response"
                )
            }

            override fun onFailed(info: String?) {
                Log.d(TAG, "uploadSplashMediaInfo onFailed: $info")
            }
        })

    }

    /**
     * Returns an empty string when either jsonObject or adResultMap is null, so callers must check
     * before uploading; adPosition is only logged.
     */
    @JvmStatic
    fun scheduleSaveSplashAdMedia(
        adPosition: Int,
        adResultMap: Map<String, Any>?,
        jsonObject: JSONObject?
    ): String {
        var result: String = ""
        jsonObject?.let {
            adResultMap?.let {
                // adPlat must be a numeric string; a missing key gives "null", and toInt then
                // throws NumberFormatException, which the JSONException catch below does not
                // handle.
                val adPlat = it["adPlat"].toString().toInt()
                val adId = it["adId"].toString()
                LogUtil.d(TAG, "scheduleSaveSplashAdMedia: $adPlat, $adId, $adPosition")
                // optString returns an empty string for absent keys, so the isEmpty checks below
                // leave out fields the creative lacks.
                val url = jsonObject.optString("image")
                val videoUrl = jsonObject.optString("video")
                val title = jsonObject.optString("title")
                val subTitle = jsonObject.optString("sub_title")
                val targetUrl = jsonObject.optString("landing_url")
                val saveAdInfo = JSONObject()
                try {
                    saveAdInfo.put("adPlat", adPlat)
                    saveAdInfo.put("adId", adId)
                    if (!TextUtils.isEmpty(title)) {
                        saveAdInfo.put("ad_title", title)
                    }
                    if (!TextUtils.isEmpty(subTitle)) {
                        saveAdInfo.put("ad_description", subTitle)
                    }
                    if (!TextUtils.isEmpty(targetUrl)) {
                        saveAdInfo.put("target_url", targetUrl)
                    }
                    // Video wins over image: when both are present, media_url is the video URL
                    // plus its md5, and when neither is present no media fields are written.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        saveAdInfo.put("media_url", videoUrl)
                        saveAdInfo.put("media_url_md5", Md5Util.md5(videoUrl))
                    } else if (!TextUtils.isEmpty(url)) {
                        saveAdInfo.put("media_url", url)
                        saveAdInfo.put("media_url_md5", Md5Util.md5(url))
                    }
                } catch (e: JSONException) {
                    // A failed put is only printed, and whatever fields were already added still
                    // get serialized into the result.
                    e.printStackTrace()
                }
                result = saveAdInfo.toString()
            }
        }
        return result
    }
}
