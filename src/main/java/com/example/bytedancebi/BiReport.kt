/*
 * Builds analytics events as JSON maps and sends them through AppLog.onEventV3 on one background
 * thread. Callers chain putKey calls on a BiReport, then apply(key) copies the map under a lock
 * and hands the copy to a, which queues applyEvent on the executor. applyEvent drops everything
 * until agreePrivcy is true. It then enriches the event from companion state shared by all
 * instances: the price filter list, the push flag, the ui, ad-config and ad-params callbacks, and
 * the main-screen checker. These must be set before the events they should affect are processed.
 */
package com.example.bytedancebi

import android.text.TextUtils
import com.bytedance.applog.AppLog
import com.mibelor.dualaid.swipe.BaseGlobalConfig
import com.mibelor.dualaid.util.LogUtil
import bicallback.AdConfigCallBack
import bicallback.AdParamsCallBack
import bicallback.UiCallBack
import adconfig.PullStatusConfig
import pkginfo.PkgListProvider
import logging.LogManager
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Each instance holds one accumulating parameter map, and every factory below returns a new
 * instance.
 */
class BiReport {

  companion object {
    private val TAG: String = "BiReport"

    @JvmStatic
    fun builder(): BiReport {
      return BiReport()
    }

    @JvmStatic
    fun create(): BiReport {
      return builder()
    }

    @JvmStatic
    fun getInstance(): BiReport {
      return builder()
    }

    @JvmStatic
    fun newInstance(): BiReport {
      return builder()
    }

    /**
     * The string is parsed lazily on first access to mJsonOb, so malformed JSON throws then and
     * not here.
     */
    @JvmStatic
    fun builder(json: String?): BiReport {
      val report = BiReport()
      report.json = json
      return report
    }

    /**
     * Both null and false block sending in applyEvent; only true lets events through.
     */
    var agreePrivcy: Boolean? = null
    /**
     * When this is null or false no launch source is added; true tags the two launch events with
     * push.
     */
    var isFromPush: Boolean? = null
    private var uiCallBack: UiCallBack? = null
    private var adConfigCallBack: AdConfigCallBack? = null
    private var adParamsCallBack: AdParamsCallBack? = null
    /**
     * Empty keeps every price; otherwise da_ad_price is removed from events whose da_ad_type_new
     * is not in this list.
     */
    var supportPriceList: ArrayList<String> = arrayListOf()

    @JvmField
    var launchFromOther = false

    @JvmStatic
    fun setAgreePrivcy(agree: Boolean) {
      agreePrivcy = agree
      LogManager.get(TAG).info("setAgreePrivcy: $agreePrivcy")
    }

    @JvmStatic
    fun setFromPush(fromPush: Boolean) {
      isFromPush = fromPush
    }

    fun setUiCallBack(uiCallBack: UiCallBack) {
      LogManager.get(TAG).info("setUICallBack: ")
      this.uiCallBack = uiCallBack
    }

    fun setAdConfigCallBack(adConfigCallBack: AdConfigCallBack) {
        LogManager.get(TAG).info("setAdConfigCallBack: ")
        this.adConfigCallBack = adConfigCallBack
    }

    fun setAdParamsCallBack(adParamsCallBack: AdParamsCallBack) {
        LogManager.get(TAG).info("setAdConfigCallBack: ")
        this.adParamsCallBack = adParamsCallBack
    }

    fun getUiCallBack(): UiCallBack? {
        return uiCallBack
    }

    private var mainActivityChecker: (() -> Boolean)? = null

    /** Says whether the main screen is in front, for the interstitial events on app switching. */
    fun setMainActivityChecker(checker: () -> Boolean) {
      mainActivityChecker = checker
    }

    // Events are sent one after another, off the caller's thread.
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
      Thread(r, "BiReport").apply { isDaemon = true }
    }

    /** Sends one event on the report thread. */
    @JvmStatic
    fun a(key: String, jsonObject: JSONObject, biReport: BiReport) {
      // Tasks run in submission order on one daemon thread, so events reach AppLog in the order
      // apply was called, and pending events do not hold the process open at exit.
      executor.execute {
        try {
          // A failure in one event is only logged as a warning; later queued events still run.
          biReport.applyEvent(key, jsonObject)
        } catch (e: Exception) {
          LogManager.get(TAG).warn("apply: $key failed, ${e.message}")
        }
      }
    }
  }

  private val lock = Object()
  /**
   * A null json gives an empty object; json must be set before the first put or read, as
   * builder(json) does.
   */
  private val mJsonOb: JSONObject by lazy {
    json?.let {
      JSONObject(it)
    } ?: JSONObject()
  }
  private var json: String? = null

  // 实际上报逻辑，由 apply 调度执行
  private fun applyEvent(key: String, jsonObject: JSONObject) {
    // Events are dropped, not held back, so anything applied before consent is lost.
    if (agreePrivcy != true) {
      LogManager.get(TAG).warn("apply: not agreePrivcy, key = $key, biHasInit = ${BiManager.hasInit()}")
      return
    }
    // Example: with the list holding only type A, an event of type B loses da_ad_price, while type
    // A keeps it.
    if (supportPriceList.isNotEmpty()) {
      val adType = jsonObject.optString("da_ad_type_new")
      if (!supportPriceList.contains(adType)) {
        jsonObject.remove("da_ad_price")
      }
    }
    // Ad show and click events get ad enrichment; other events only get launch-source tagging for
    // the two launch keys; the steps after this branch run for every event.
    if (!TextUtils.equals(key, "da_ad_event_show") && !TextUtils.equals(key, "da_ad_event_click")) {
      if (TextUtils.equals(key, "da_launch_app") || TextUtils.equals(key, "da_click_app_launch")) {
        if (isFromPush != null) {
          // A caller-supplied da_launch_from is kept, and isFromPush false adds nothing.
          if (!jsonObject.has("da_launch_from")) {
            if (isFromPush!!) {
              jsonObject.put("da_launch_from", "push")
            }
          }
        }
      }
    } else {
      // Every non-splash ad event is marked not double; splash events keep whatever the caller
      // set.
      if (jsonObject.has("da_ad_type_new")
        && !TextUtils.equals(jsonObject.optString("da_ad_type_new"), "开屏广告")) {
        jsonObject.put("da_ad_is_double", false)
      }
      // da_ad_pull_status wins over da_pull_status when both exist; packages are attached only if
      // the status is in PullStatusConfig's list and the array is non-empty.
      val needPkgs = if (jsonObject.has("da_ad_pull_status")) {
        PullStatusConfig.getPkgStatusList().contains(jsonObject.optString("da_ad_pull_status"))
      } else if (jsonObject.has("da_pull_status")) {
        PullStatusConfig.getPkgStatusList().contains(jsonObject.optString("da_pull_status"))
      } else {
        false
      }
      if (needPkgs) {
        val array = PkgListProvider.getPkgArray(BaseGlobalConfig.getContext())
        if (array != null && array.length() > 0) {
          jsonObject.put("da_pkgs", array)
        }
      }
      if (jsonObject.has("da_ad_type_new") && jsonObject.has("da_ad_position_new")) {
        val adType = jsonObject.optString("da_ad_type_new")
        val adPosition = jsonObject.optString("da_ad_position_new")
        uiCallBack?.let {
          // The lookup key is type and position joined by an underscore: type X at position Y
          // gives X_Y.
          val userTypePos = it.getUserTypePos(adType + "_" + adPosition)
          if (!TextUtils.isEmpty(userTypePos)) {
            jsonObject.put("da_ad_user_type_pos", userTypePos)
          }
        }
        if (TextUtils.equals(adType, "插屏广告") && TextUtils.equals(adPosition, "切换应用")
          && !jsonObject.has("da_ad_main_is_foreground")) {
          // uiCallBack answers first, the checker is used only when uiCallBack gives no value, and
          // if neither answers the field is left out.
          val foreground = uiCallBack?.isMainForeground() ?: mainActivityChecker?.invoke()
          if (foreground != null) {
            jsonObject.put("da_ad_main_is_foreground", foreground)
          }
        }
      }
      // Server params are added after everything above, and appendAdServerParams skips existing
      // keys, so they cannot overwrite any key set earlier.
      appendAdPlatName(jsonObject)
      appendAdServerParams(jsonObject)
    }
    // This applies to every event type; optInt parses numbers and numeric strings, so price 5 with
    // plat 131 becomes 0, while price 0 or other plats are left alone.
    if (jsonObject.has("da_ad_price") && jsonObject.has("da_ad_plat")) {
      val adPlat = jsonObject.optInt("da_ad_plat")
      if (jsonObject.optInt("da_ad_price") > 0 && (adPlat == 131 || adPlat == 132)) {
        jsonObject.put("da_ad_price", 0)
      }
    }
    try {
      // The local time is taken on the report thread when the event is processed, not when apply
      // was called.
      jsonObject.put("da_local_time_ms", System.currentTimeMillis())
      val date = Date()
      jsonObject.put("da_local_time_date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    uiCallBack?.let {
      // This is recomputed for every event while a uiCallBack is set, overwriting any caller
      // value.
      jsonObject.put("da_is_wls_true2", if (it.isWlsTrue(BaseGlobalConfig.getContext())) "是" else "否")
    }
    LogUtil.i(TAG, "apply: key: $key : $jsonObject, biHasInit = ${BiManager.hasInit()}")
    // An empty object is sent through the overload without parameters.
    if (jsonObject.length() == 0) {
      LogManager.get(TAG).info("apply: jsonObject is empty")
      AppLog.onEventV3(key)
    } else {
      AppLog.onEventV3(key, jsonObject)
    }
  }

  /**
   * Sent directly on the caller's thread, skipping the privacy check, the executor and the
   * instance map, as are applyWxloseSo and applyActive.
   */
  fun applyNewUser() {
    LogUtil.i(TAG, "applyNewUser: biHasInit = ${BiManager.hasInit()}")
    AppLog.onEventV3("da_app_new_user")
  }

  fun applyWxloseSo() {
    LogManager.get(TAG).info("applyWxloseSo: ")
    AppLog.onEventV3("da_wx_lose_so")
  }

  //bi上报
  fun apply(key: String) {
    // Copying under the lock keeps later putKey calls from changing the queued event; the map is
    // not cleared, so its keys also go into any later apply on this instance.
    val copy = synchronized(lock) { JSONObject(mJsonOb.toString()) }
    a(key, copy, this)
  }

  fun clickView(pageName: String?, viewName: String?) {
    clickView(pageName, viewName, null, null)
  }

  fun clickView(pageName: String?, viewName: String?, position: String?) {
    clickView(pageName, viewName, position, null)
  }

  /**
   * A null position or uid leaves any earlier value of that key in the map.
   */
  fun clickView(pageName: String?, viewName: String?, position: String?, uid: String?) {
    putKey("da_activity", pageName).putKey("da_view", viewName)
    if (position != null) {
      putKey("da_position", position)
    }
    if (uid != null) {
      putKey("da_uid", uid)
    }
    apply("da_click")
  }

  fun clickDialogBtn(pageName: String?, dialogName: String?, viewName: String?) {
    putKey("da_activity", pageName).putKey("da_dialog", dialogName).putKey("da_view", viewName)
      .apply("da_click")
  }

  fun exposureView(pageName: String?, viewName: String?) {
    exposureView(pageName, viewName, null, null)
  }

  fun exposureView(pageName: String?, viewName: String?, position: String?) {
    exposureView(pageName, viewName, null, position)
  }

  fun exposureDialog(pageName: String?, dialogName: String?) {
    putKey("da_activity", pageName).putKey("da_dialog", dialogName).apply("da_dialog_exposure")
  }

  fun exposureView(pageName: String?, viewName: String?, adTitle: String?, position: String?) {
    putKey("da_activity", pageName).putKey("da_view", viewName)
    if (adTitle != null) {
      putKey("da_ad_title", adTitle)
    }
    if (position != null) {
      putKey("da_position", position)
    }
    apply("da_view_exposure")
  }

  private fun put(key: String, eventVal: Any?): BiReport {
    synchronized(lock) {
      // Android's JSONObject.put with a null value removes the key, so putKey(key, null as
      // String?) deletes it.
      mJsonOb.put(key, eventVal)
    }
    return this
  }

  fun putKey(key: String, eventVal: Int): BiReport = put(key, eventVal)
  fun putKey(key: String, eventVal: Long): BiReport = put(key, eventVal)
  /**
   * Float is widened to Double before storing.
   */
  fun putKey(key: String, eventVal: Float): BiReport = put(key, eventVal.toDouble())
  fun putKey(key: String, eventVal: Boolean): BiReport = put(key, eventVal)
  fun putKey(key: String, eventVal: String?): BiReport = put(key, eventVal)
  fun putKey(key: String, eventVal: JSONArray): BiReport = put(key, eventVal)

  /** Adds the platform's name for da_ad_plat, when a config callback knows it. */
  private fun appendAdPlatName(jsonObject: JSONObject) {
    // Without a config callback no platform name is added.
    val callBack = adConfigCallBack ?: return
    if (jsonObject.has("da_ad_plat")) {
      val name = callBack.getAdPlatName(jsonObject.optInt("da_ad_plat"))
      if (!TextUtils.isEmpty(name)) {
        jsonObject.put("da_ad_plat_name", name)
      }
    }
  }

  /** Adds the ad server's parameters, keeping the keys the event already has. */
  private fun appendAdServerParams(jsonObject: JSONObject) {
    // Nothing is added when no params callback is set or it returns null.
    val params = adParamsCallBack?.getAdServerParams() ?: return
    val keys = params.keys()
    while (keys.hasNext()) {
      val k = keys.next()
      if (!jsonObject.has(k)) {
        jsonObject.put(k, params.opt(k))
      }
    }
  }

  fun getJsonObject(): JSONObject = synchronized(lock) { mJsonOb }

  fun toJsonString(): String = synchronized(lock) { mJsonOb.toString() }

  fun applyActive() {
    LogUtil.i(TAG, "applyActive: biHasInit = ${BiManager.hasInit()}")
    AppLog.onEventV3("da_app_active")
  }

}
