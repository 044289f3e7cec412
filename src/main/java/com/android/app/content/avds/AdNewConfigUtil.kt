/*
 * Refreshes ad-related settings from the server and keeps a few device values in preferences.
 * loadAdConfig is the entry point: it throttles repeated calls and starts the AB config pull on a
 * background thread, followed there by the frequency, publisher and app-id pulls. The counter,
 * local defend config and location requests start on the calling thread without waiting. Location
 * is fetched at most once per 48 hours unless asked for immediately, and is stored as strings that
 * the latitude and longitude getters read back. The remaining helpers parse the parallel-strategy
 * config and keep a splash price per ad platform.
 */
package com.android.app.content.avds

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import com.mibelor.dualaid.ServiceStarter
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.ui.MJBManager
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.network.NetRequestUtil
import com.galtenor.kxqp.splash.bean.AdPriceBean
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean
import com.google.gson.Gson
import config.AdConfigUtil2
import com.galtenor.kxqp.util.ThreadUtil

/**
 * 广告配置更新工具类
 */
object AdNewConfigUtil {
    private const val TAG = "AdNewConfigUtil"
    /**
     * Wall-clock milliseconds of the last accepted loadAdConfig call; 0 before the first.
     */
    var lastLoadTime = 0L
    /**
     * False from the start of each load until the AB pull has been started in the background.
     */
    var hasPullServerAB = false
    /**
     * Run once in the background right after the AB pull; each load clears it, so a value set
     * before loadAdConfig is dropped, and one set after the task passes that point is not run by
     * that load.
     */
    var discountHintRunnable: Runnable? = null
    var sAdPriceBean: AdPriceBean? = null

    const val USER_FACTORY = "factory"

    const val USER_TAG = "tag"

    const val USER_STRATEGY_TYPE = "ty"

    /**
     * 拉取所有广告相关的配置
     */
    @JvmStatic
    fun loadAdConfig() {
        Log.d(TAG, "loadAdConfig: $lastLoadTime")
        val context = GlobalConfig.getContext()
        if (context == null) {
            Log.e(TAG, "loadAdConfig: context error")
            return
        }
        // Drops calls within 3000 ms of the last accepted one; because of abs, it also drops calls
        // made when the clock has moved back by less than 3 s.
        if (lastLoadTime > 0 && Math.abs(System.currentTimeMillis() - lastLoadTime) < 3000) {
            Log.e(TAG, "loadAdConfig: too frequent")
            return  //太频繁
        }
        lastLoadTime = System.currentTimeMillis()
        hasPullServerAB = false
        discountHintRunnable = null
        ThreadUtil.runInBackground {
            // Runs before the other background pulls, so the flag and the runnable follow it.
            pullServerABConfig(context)
            hasPullServerAB = true
            discountHintRunnable?.run()
            Log.d(TAG, "loadAdConfig pullAdPubConfig start: $discountHintRunnable")
            NetRequestUtil.pullAdFrequencyConfigForPackages(context, null)
            AdConfigUtil.pullAdPubConfig(context)
            NetRequestUtil.pullAdAppIdConfig(context)
            Log.d(TAG, "loadAdConfig pullAdPubConfig end")
        }
        // These run on the caller's thread and do not wait for the background task.
        NetRequestUtil.pullAutoPubCnt(context)
        NetRequestUtil.pullComAutoPubCnt(context)
        NetRequestUtil.pullLocalAppDefendConfig(context)
        getLocationInfo(context)
    }


    private fun pullServerABConfig(context: Context) {
        ServiceStarter.start(context, ServiceStarter.Builder()
                .setForce(false)
                .setKey(MJBManager.getAbConfigKey())
                .setAsync(true))
        Log.d(TAG, "run: pullAdShowDayABConfig")
    }


    /**
     * 获取位置信息纬度
     */
    fun getLocationLatitude(context: Context): Double {
        val latitude = SpM.get(context, "user_phone_info", "user_location_latitude", "")
        return if (latitude.isNullOrEmpty()) 0.0 else latitude.toDouble()
    }

    /**
     * 获取位置信息经度
     */
    fun getLocationLongitude(context: Context): Double {
        val longitude = SpM.get(context, "user_phone_info", "user_location_longitude", "")
        return if (longitude.isNullOrEmpty()) 0.0 else longitude.toDouble()
    }

    /**
     * 获取地理位置信息
     */

    fun getLocationInfo(context: Context, immediately: Boolean = false) {
        /**
         * 更新定位信息
         */
        fun setLocationInfo(location: Location?, context: Context) {
            location?.let {
                SpM.put(context, "user_phone_info", "user_location_latitude", it.latitude.toString())
                SpM.put(context, "user_phone_info", "user_location_longitude", it.longitude.toString())
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            // Defaults to the first install time, so the first fetch waits until 48 hours after
            // install unless immediately is true.
            val lastLocalTime = SpM.get(context, "user_phone_info", "permission_location_info", PhoneInfoUser.getFirstInstallTime(context))
            //距上次定位超过48小时
            val timeToTurn = Math.abs(System.currentTimeMillis() - lastLocalTime) >= 1000 * 3600 * 48
            Log.d(TAG, "getLocationInfo: timeToTurn = $timeToTurn")
            if (!immediately && !timeToTurn) {
                return
            }
            val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val locationListener: LocationListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    setLocationInfo(location, context)
                    // Unregisters after the first fix, so each request stores at most one update.
                    locationManager.removeUpdates(this)
                }
            }
            // Records the time before asking, so a request that fails still waits another 48
            // hours.
            SpM.put(context, "user_phone_info", "permission_location_info", System.currentTimeMillis())
            try {
                //请求定位
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0f, locationListener)
                // Stores the last known network location right away; a null result stores nothing,
                // and the listener may store a fresh fix later.
                val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                Log.d(TAG, "method: location:$location")
                setLocationInfo(location, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The server's parallel-strategy config ("parallel_strategy" in the app config); null when the
     * server sent none or it does not parse.
     */
    @JvmStatic
    fun getParallelStrategyBean(context: Context): ParallelStrategyBean? {
        val json = AdConfigUtil2.getConfigString(context, "parallel_strategy", null) ?: return null
        return try {
            Gson().fromJson(json, ParallelStrategyBean::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "getParallelStrategyBean: " + e.message)
            null
        }
    }

    /**
     * The price (cents) a platform's splash last took its group with; 0 when none yet.
     */
    @JvmStatic
    fun getCacheSplashAdPrice(context: Context, adPlat: Int): Int {
        return SpM.getInt(context, SP_SPLASH_PRICE, adPlat.toString(), 0)
    }

    /**
     * Overwrites the price kept for adPlat, keyed by its decimal string in the splash_ad_price
     * preferences.
     */
    @JvmStatic
    fun putCacheSplashAdPrice(context: Context, adPlat: Int, price: Int) {
        SpM.putInt(context, SP_SPLASH_PRICE, adPlat.toString(), price)
    }

    private const val SP_SPLASH_PRICE = "splash_ad_price"
}
