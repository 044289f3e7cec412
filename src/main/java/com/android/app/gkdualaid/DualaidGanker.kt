/*
 * Observes AppLog data callbacks and, once a uid arrives, runs a repeating report loop on
 * background coroutines. onUidReceived waits until the "hello" preferences hold statistics_uqid,
 * then scheduleReport may first query the timestamp endpoint, posts the report when needed and
 * reschedules itself after the returned ttl. The reportRunning flag lets only one round pass at a
 * time. A failed report leaves ttl null and hands retrying to RetryOnActiveHelper, which replays
 * pendingUid through onUidReceived. Request bodies come from native buildParams, and responses are
 * decrypted with PU before JSON parsing.
 */
package com.android.app.gkdualaid

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import com.android.network.ReportApi
import com.android.network.RetryOnActiveHelper
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.platform.PU
import com.galtenor.kxqp.util.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal object DualaidGanker : IDataObserver {

  private var initialized = false

  /**
   * Last uid accepted by onUidReceived; the retry helper replays it.
   */
  private var pendingUid: String? = null

  /**
   * Elapsed realtime of the last successful timestamp reply; while it is 0 each round asks
   * checkNeedReport first, and afterwards every round posts the report directly.
   */
  private var lastReportElapsed = 0L

  private var serverTime = 0L

  /**
   * Milliseconds from the timestamp reply, used as the delay when a round skips the report.
   */
  private var ttl: Long? = null

  private var app: Application? = null

  /**
   * Volatile because it is read in onUidReceived on the caller's thread and written from IO
   * coroutines.
   */
  @Volatile
  private var reportRunning = false

  private var retryHelper: RetryOnActiveHelper? = null

  /**
   * Debug builds; set by CP at start.
   */
  private var debug = false

  @JvmStatic
  fun setDebug(debug: Boolean) {
    this.debug = debug
  }

  @JvmStatic
  fun initialize(app: Application) {
    // Repeat calls are ignored, so the observer is registered only once.
    if (initialized) return
    this@DualaidGanker.app = app
    AppLog.addDataObserver(this)
    initialized = true
  }

  override external fun onIdLoaded(did: String, iid: String, ssid: String)

  override external fun onRemoteConfigGet(changed: Boolean, config: JSONObject)

  override external fun onRemoteIdGet(
    changed: Boolean,
    oldDid: String,
    newDid: String,
    oldIid: String,
    newIid: String,
    oldSsid: String,
    newSsid: String
  )

  override external fun onAbVidsChange(vids: String, extVids: String)

  override external fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject)

  /**
   * 当获取到了uid的时候
   */
  private fun onUidReceived(uid: String?) {
    if (uid.isNullOrBlank()) return
    // While a round is in progress the new uid is not stored.
    if (reportRunning) return
    pendingUid = uid
    val localApp = app ?: return

    val pref = localApp.getSharedPreferences("hello", Context.MODE_PRIVATE)
    // Without a stored statistics_uqid, reporting waits for a change to statistics_uqid and
    // then reads the value.
    if (!pref.contains("statistics_uqid")) {
      // The listener is created once and reused, and it captures the uid and app of that first
      // call, so later waiting calls still report with the first uid.
      if (prefsListener == null) {
        prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
          if (key == "statistics_uqid") {
            scheduleReport(localApp, uid, pref.getString("statistics_uqid", "") ?: "")
          }
        }
      }
      pref.registerOnSharedPreferenceChangeListener(prefsListener)
    } else {
      scheduleReport(
        localApp, uid, pref.getString("statistics_uqid", "") ?: ""
      )
    }
  }

  private var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

  /**
   * 上报后按 ttl 延迟，再次调度
   */
  @JvmStatic
  private fun scheduleReport(context: Context, uid: String, pid: String) {
    GlobalScope.launch(Dispatchers.IO) {
      if (reportRunning) return@launch
      reportRunning = true
      // Example: a first timestamp reply with now=0 gives needReport false and reuses that reply's
      // ttl; once lastReportElapsed is nonzero, every round posts the report.
      val needReport = (lastReportElapsed != 0L) || checkNeedReport(context, uid, pid)
      val ttl =
        if (needReport) {
          fetchReportTtl(context, uid, pid)
        } else {
          DualaidGanker.ttl
        }
      // Null comes only from a failed fetchReportTtl, because skipping the report requires a
      // timestamp reply that has already set ttl.
      if (ttl == null) {
        startRetryHelper(context)
        reportRunning = false
      } else {
        pauseRetryHelper()
        withContext(Dispatchers.IO) {
          // A ttl of zero or below, as from a reply without ttl, falls back to 30 minutes; a ttl
          // of 600 seconds waits 600000 ms.
          val delayMillis = if (ttl <= 0L) 30 * 60 * 1000L else ttl
          delay(delayMillis)
          // Cleared just before the recursive call so the new coroutine's guard lets it through.
          reportRunning = false
          scheduleReport(context, uid, pid)
        }
      }
    }
  }

  /**
   * 检测是否需要询问
   */
  private suspend fun checkNeedReport(
    context: Context, uid: String, pid: String
  ): Boolean = withContext(Dispatchers.IO) {
    BiReport.create().putKey("te-situation", "请求发起").putKey("te-action", "timestamp")
      .apply("te_event")
    try {
      val response = RetrofitUtil.create(ReportApi::class.java)
        .queryTimestamp(buildParams(context, uid, pid, false).toRequestBody()).execute().body()
      if (!response.isNullOrBlank()) {
        val json = JSONObject(PU.decrypt(response, "RESPONSE_KEY_PLACEHOLDER", "utf-8"))
        serverTime = json.optLong("timestamp")
        // The reply gives ttl in seconds, and it is kept in milliseconds; a missing field yields
        // 0.
        ttl = json.optLong("ttl") * 1000
        lastReportElapsed = SystemClock.elapsedRealtime()
        BiReport.create().putKey("te-situation", "请求成功")
          .putKey("te-action", "timestamp").putKey("te-rep", json.toString()).apply("te_event")
        // Only now == 1 asks for a report in this round.
        return@withContext json.optInt("now") == 1
      }
    } catch (e: Exception) {
      Log.d("Ganker", "checkNeedReport: $e")
    }
    // An empty body or any exception counts as needing a report.
    true
  }

  private suspend fun fetchReportTtl(context: Context, uid: String, pid: String): Long? =
    withContext(Dispatchers.IO) {
      BiReport.create().putKey("te-situation", "请求发起").putKey("te-action", "report")
        .apply("te_event")
      try {
        val response = RetrofitUtil.create(ReportApi::class.java)
          .report(buildParams(context, uid, pid, true).toRequestBody()).execute().body()
        if (!response.isNullOrBlank()) {
          val ttlSeconds = JSONObject(PU.decrypt(response, "RESPONSE_KEY_PLACEHOLDER", "utf-8")).optLong("ttl")
          BiReport.create().putKey("te-situation", "请求成功").putKey("te-action", "report")
            .putKey("te-rep", ttlSeconds.toString()).apply("te_event")
          return@withContext ttlSeconds * 1000
        }
      } catch (e: Exception) {
        Log.d("Ganker", "report: $e")
      }
      // Null tells scheduleReport that the report failed and retrying is needed.
      null
    }

  private suspend fun startRetryHelper(context: Context) {
    if (retryHelper == null) {
      // Created once; its action sends the pending uid back through the full preferences check.
      retryHelper = RetryOnActiveHelper(context) {
        onUidReceived(pendingUid)
      }
    }
    retryHelper?.start()
  }

  private suspend fun pauseRetryHelper() {
    retryHelper?.pause()
  }

  private external fun getStoredUid(): String?

  private external fun getServerTimestamp(): Long

  private external fun buildParams(
    context: Context, uid: String, pid: String, isReport: Boolean
  ): String

  private external fun signParams(queryParams: String, op: String): String

  private external fun encodeUid(uid: String): String

  private external fun decodeUid(uid: String): String

  private external fun buildQuery(
    uid: String, cry: Long, scene: String, gk: String, ak: String, device_id: String,
    vendor: String, code: Int
  ): String

  private external fun buildBody(
    uid: String, cry: Long, scene: String, gk: String, ak: String, device_id: String, vendor: String,
    code: Int
  ): ByteArray

  private external fun buildUrl(
    uid: String, cry: String, scene: Long, gk: String, ak: String, device_id: String, vendor: String,
    hawkey: String, code: Int, lang: String
  ): String

}
