/*
 * Keeps an estimate of server time taken from the HTTP Date header of one request. It moves that
 * estimate forward with SystemClock.elapsedRealtime(), so changing the device clock does not shift
 * it. syncTime checks the network and queues the caller's callback; only the first of several
 * concurrent callers enqueues the request. SyncCallback validates the header, stores serverTime
 * together with elapsedBase, and notifyCallbacks hands the same result to every queued caller.
 * serverNow, currentTimeFor and serverTimeFor read that stored pair and fall back until a sync has
 * succeeded.
 */
package com.mibelor.dualaid

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import aj.ApiService
import aj.AppInitializer
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * 服务器时间同步管理器
 *
 * 通过响应头中的 Date 获取服务器时间，维护同步状态。
 * 提供 [serverTimeFor] 将本地打水时间转换为服务器时间基准。
 */
object EVTM {

    /**
     * Result handed to each queued syncTime callback; SyncError carries a message meant to be
     * shown to the user.
     */
    sealed class SyncResult {
        object SyncSuccess : SyncResult()
        data class SyncError(val message: String) : SyncResult()
    }

    /** 最近一次同步成功时的服务器时间（毫秒） */
    private var serverTime: Long = 0L

    /** 最近一次同步成功时的 SystemClock.elapsedRealtime()，用于单调计时 */
    private var elapsedBase: Long = 0L

    /** 是否已成功同步过服务器时间 */
    val isSynced: Boolean
        get() = serverTime > 0L

    /**
     * Callbacks waiting on the request in flight; read and written together with syncing only
     * inside synchronized(this).
     */
    private val callbacks = mutableListOf<(SyncResult) -> Unit>()
    private var syncing = false

    /**
     * 执行一次时间同步。
     * 正在同步中则排队等待。
     *
     * @param callback 同步结果回调
     */
    fun syncTime(context: Context, callback: (SyncResult) -> Unit) {
        // The no-network error goes straight to this caller on the calling thread and is never
        // queued, so syncing is not touched.
        if (!isNetworkAvailable(context)) {
            callback(SyncResult.SyncError("当前网络不可用，请检查网络后重试"))
            return
        }
        val shouldExecute: Boolean
        // Every caller is queued, but only the one that finds syncing false issues the request;
        // callers arriving meanwhile receive the result of that same request.
        synchronized(this) {
            callbacks.add(callback)
            shouldExecute = !syncing
            if (shouldExecute) syncing = true
        }
        if (!shouldExecute) return

        val appContext = context.applicationContext
        // 请求服务器并从响应头读取时间
        val call = AppInitializer.getRetrofit(appContext)
            .create(ApiService::class.java)
            .getAdAutoPubCount()
        // A null call must still pass through notifyCallbacks: without it syncing would stay true
        // and every later syncTime would only queue and never be answered.
        if (call == null) {
            notifyCallbacks(SyncResult.SyncError("服务器时间同步失败，请稍后重试"))
            return
        }
        call.enqueue(SyncCallback())
    }

    /**
     * 通知所有等待回调的调用方
     * 加锁取出并清空回调池，然后在锁外执行回调
     */
    private fun notifyCallbacks(result: SyncResult) {
        // Callbacks run after the lock is released, so a callback may call syncTime again and
        // start a fresh round without deadlocking.
        val pending: List<(SyncResult) -> Unit>
        synchronized(this) {
            syncing = false
            pending = callbacks.toList()
            callbacks.clear()
        }
        // 在锁外回调
        for (cb in pending) {
            cb(result)
        }
    }

    /**
     * 将本地 SharedPreferences 的打水时间转换为服务器时间基准。
     * - 上限：serverTime + 本地 elapsedNow - elapsedBase，保证不超过服务器当前时间。
     * - 下限：serverTime - 3 分钟。
     */
    fun serverTimeFor(context: Context?): Long {
        // A null context or a missing key both end as -1, which makes the method return 0 below.
        val sp = context?.getSharedPreferences("ad_auto_pub", Context.MODE_PRIVATE)
        val lastAdTime = sp?.getLong("last_ad_time", -1L) ?: -1L

        if (!isSynced || lastAdTime <= 0) return 0L

        val elapsedNow = android.os.SystemClock.elapsedRealtime()
        // Treats last_ad_time as an elapsedRealtime reading: subtracting the time elapsed since
        // then from the estimated server time gives the server-time moment of that event.
        val localElapsedAtAd = serverTime + (elapsedNow - elapsedBase) - (elapsedNow - lastAdTime)

        // 上限：保证不超过服务器当前时间
        val capped = minOf(serverTime + (elapsedNow - elapsedBase), localElapsedAtAd)
        // 下限：serverTime - 3 分钟
        val floor = serverTime - 3 * 60 * 1000L

        // 取上限与下限中的较大值
        return maxOf(capped, floor)
    }

    /**
     * 已同步时返回推算的服务器当前时间，否则返回本地时间
     */
    fun currentTimeFor(context: Context?): Long {
        // The context argument is not used.
        return if (isSynced) serverNow() else System.currentTimeMillis()
    }

    /**
     * 按单调时钟推算的服务器当前时间
     */
    fun serverNow(): Long = serverTime + (SystemClock.elapsedRealtime() - elapsedBase)

    /**
     * 检测网络是否可用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.isConnected == true
        }
    }

    /**
     * A new SimpleDateFormat is built on each call because that class is not thread-safe. The
     * pattern is the RFC 1123 form of the HTTP Date header, parsed strictly in GMT; blank or
     * unparseable input gives null.
     */
    private fun parseHttpDate(dateStr: String?): Long? {
        if (dateStr.isNullOrBlank()) return null
        return try {
            val fmt = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
            fmt.isLenient = false
            fmt.timeZone = java.util.TimeZone.getTimeZone("GMT")
            fmt.parse(dateStr)?.time
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 响应头 Date 的异步回调
     */
    private class SyncCallback : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Only the headers are read, so the body is closed at once to free the connection.
            response.body()?.close()
            if (!response.isSuccessful) {
                notifyCallbacks(SyncResult.SyncError("服务器时间同步失败，请稍后重试"))
                return
            }
            val headerDate = response.headers()["Date"]
            val now = parseHttpDate(headerDate)
            if (now == null) {
                notifyCallbacks(SyncResult.SyncError("服务器未返回有效时间，请稍后重试"))
                return
            }
            // If the device clock is more than 300_000 ms (5 minutes) from the server's, nothing
            // is stored and callers get an error.
            if (abs(System.currentTimeMillis() - now) > 300_000L) {
                notifyCallbacks(SyncResult.SyncError("设备时间异常，请开启自动设置时间后重试"))
                return
            }
            // Both values are captured at the same moment; serverNow and serverTimeFor depend on
            // this pairing.
            serverTime = now
            elapsedBase = SystemClock.elapsedRealtime()
            notifyCallbacks(SyncResult.SyncSuccess)
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            notifyCallbacks(SyncResult.SyncError("服务器时间同步失败，请稍后重试"))
        }
    }
}
