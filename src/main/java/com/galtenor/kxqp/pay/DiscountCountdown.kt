/*
 * Shows a limited-time discount entry with a live countdown, based on a campaign config fetched
 * from a server. startCountdown bumps a generation counter and runs the request on a worker
 * thread. A successful reply is turned into a total duration and two second-based windows, and a
 * CountDownTimer is then built on the UI thread. Each tick picks which window the remaining
 * seconds fall in and updates the two text views. The first visible tick reveals the given views,
 * wires their clicks to open a web page, and reports a display event.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.shortcut.TimeFormatter
import com.mibelor.dualaid.shortcut.WebActivity
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.util.enc.AES
import com.mibelor.dualaid.uuu.info.DAI
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.HttpUtil
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.ThreadUtil

import org.json.JSONObject

import kotlin.math.max

/**
 * Holds the one running timer for the given context; calling startCountdown again replaces it
 * rather than adding a second one.
 */
class DiscountCountdown(val context: Context) {
    private var timer: CountDownTimer? = null
    /**
     * Read on the UI thread inside the posted block, so a reply is dropped if startCountdown or
     * cancelCountdown ran after its request was sent.
     */
    @Volatile
    private var generation = 0
    /**
     * True until the first tick that shows the entry, so the display event and the view setup
     * happen once per timer run; onFinish sets it back to true.
     */
    var needStatistic = true

    fun startCountdown(
        mTvJumpToBuy: TextView,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        vararg views: View
    ) {
        timer?.cancel()
        // The worker and UI steps carry this captured value; for example, after two quick calls
        // only the reply tagged 2 starts a timer.
        val gen = ++generation
        needStatistic = true
        ThreadUtil.runOnWorkerThread {
            queryOneGetVipConfig(gen, mTvJumpToBuy, mTimeCountDown, mTimeStamp, *views)
        }
    }

    fun cancelCountdown() {
        // Also makes any request still in flight stale, so its reply cannot start a new timer
        // after cancelling.
        generation++
        timer?.cancel()
    }

    private fun queryOneGetVipConfig(
        gen: Int,
        mTvJumpToBuy: TextView,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        vararg views: View
    ) {
        val tag = "ActivityForDiscount"
        try {
            val data = JSONObject()
            val json = JsonBuilder.create().also { it.json = data }.run {
                put("type", 1)
                put("aid", PhoneInfoUser.getAndroidId(context))
                put("pkgName", context.packageName)
                put("model", PhoneInfoUser.getModel())
                put("screen", PhoneInfoUser.getScreenInfo(context))
                put("vercode", DAI.getApkVersion(context))
                put("compVer", DAI.getCompVersion(context))
                put("mainVer", DAI.getMainVersion(context))
                put("otaVer", DAI.getOTAVersion(context))
                put("chid", DualaidApkInfoUser.getApkMainCh(context))
                put("subchid", DualaidApkInfoUser.getApkSubCh(context))
                this.json
            }
            LogUtil.debug(tag, "queryOneGetVipConfig: $json")
            // The request body is sent AES-encrypted, not as plain JSON.
            val encryptString = AES.encryptString(json.toString())
            LogUtil.debug(tag, "queryOneGetVipConfig: encryptToBase64 = $encryptString")
            val sb = StringBuilder(
                if (MJBManager.isMainApp()) CommonData.ONE_YUAN_GET_VIP_URL else CommonData.ONE_YUAN_GET_VIP_URL_MAJIA
            )
            sb.append("?")
            sb.append("supportType=202207")
            LogUtil.debug(tag, "queryOneGetVipConfig: $sb")
            val response = HttpUtil.post(sb.toString(), encryptString)
            LogUtil.debug(tag, "queryOneGetVipConfig response: $response")
            if (!TextUtils.isEmpty(response)) {
                val jsonResponse = JSONObject(response)
                if (jsonResponse.optInt("code") == 1) {
                    // A success code without a data object ends here, and no timer is started.
                    val dataObj = jsonResponse.optJSONObject("data") ?: return
                    val title = dataObj.optString("title")
                    val time = dataObj.optLong("time")
                    val startTime = dataObj.optLong("start_time")
                    val endTime = dataObj.optLong("end_time")
                    val url = dataObj.optString("url")
                    val timeRange = dataObj.optInt("time_range")
                    val activityId = dataObj.optInt("acitivity_id")
                    val showTimeEnd = dataObj.optLong("show_time_end")
                    val endTimeActual = max(showTimeEnd, endTime)

                    // Length of the start-to-end window in seconds, or 0 when the end is not after
                    // the start.
                    val initialStamp = if (endTime > startTime) endTime - startTime else 0L
                    // Seconds left from the server-sent time to the end; if this is zero or
                    // negative, startTimer does nothing.
                    val totalBeforeMinute = endTime - time
                    // time_range is treated as minutes; for example, 5 becomes 300 seconds.
                    val beforeMinutes = if (timeRange > 0) timeRange * 60L else 0L
                    // The timer has to be created on the main thread
                    ThreadUtil.runOnUiThread {
                        if (gen != generation) return@runOnUiThread
                        startTimer(
                            totalBeforeMinute,
                            mTvJumpToBuy,
                            title,
                            0,
                            mTimeCountDown,
                            mTimeStamp,
                            initialStamp,
                            beforeMinutes,
                            views,
                            activityId,
                            url
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Network, encryption or JSON failures are only printed, and the views are left as
            // they were.
            e.printStackTrace()
        }
    }

    private fun startTimer(
        totalTime: Long,
        mTvJumpToBuy: TextView,
        title: String,
        totalBeforeMinute: Int,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        initialStamp: Long,
        beforeMinutes: Long,
        views: Array<out View>,
        activityId: Int,
        url: String,
    ) {
        Log.d("ActivityForDiscount", "queryOneGetVipConfig: $totalTime")
        if (totalTime > 0) {
            timer?.cancel()
            // The duration and tick interval are in milliseconds, so the seconds from the server
            // are scaled by 1000.
            timer = object : CountDownTimer(totalTime * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // With end=1000, start=400, time=0 and range=5: totalTime=1000,
                    // initialStamp=600 and beforeMinutes=300. At 850 seconds left, the third
                    // branch shows 250. At 500 seconds left, the second branch shows 500.
                    val timeCurrent = millisUntilFinished / 1000

                    // The caller passes 0 here, and the remaining seconds are never negative, so
                    // this branch is not reached from queryOneGetVipConfig.
                    if (timeCurrent < totalBeforeMinute) { //已经开始
                        mTimeCountDown.visibility = View.GONE
                        mTimeStamp.text = ""
                    } else if (timeCurrent < totalBeforeMinute + initialStamp) {//开始倒计时
                        mTimeCountDown.setText(R.string.time_remaining)
                        mTimeStamp.text =
                            TimeFormatter.formatSeconds(timeCurrent - totalBeforeMinute)
                    } else if (timeCurrent < totalBeforeMinute + initialStamp + beforeMinutes) {//已经开抢
                        mTimeCountDown.setText(R.string.time_start)
                        mTimeStamp.text = TimeFormatter.formatSeconds(
                            timeCurrent - totalBeforeMinute - initialStamp
                        )
                    } else {//结束
                        // Ticks earlier than both windows leave the entry hidden and report
                        // nothing.
                        return
                    }
                    // This is reached only on ticks inside a window, so the views appear when the
                    // countdown first has something to show.
                    if (needStatistic) {
                        Log.d("ActivityForDiscount", "onTick: showNeedStatistic")
                        needStatistic = false
                        views.forEach {
                            it.visibility = View.VISIBLE
                            it.setOnClickListener { v -> onViewClick(v) }
                        }

                        EventTracker.getInstance().newEvent().setName("一元抢购入口展示")
                            .setEventId(57000)
                            .setAction(1)
                            .setActivityId(activityId)
                            .build().report(context)
                    }
                }

                private fun onViewClick(v: View) {
                    jumpToBuy()
                }

                // Reports the click event, then opens WebActivity with the server-given URL under
                // "click_url".
                private fun jumpToBuy() {
                    EventTracker.getInstance().newEvent().setName("一元抢购入口点击")
                        .setEventId(57000)
                        .setAction(2)
                        .setActivityId(activityId)
                        .build().report(context)

                    val it = Intent(context, WebActivity::class.java)
                    it.putExtra("click_url", url)
                    context.startActivity(it)
                }

                // Hides the entry at zero and re-arms needStatistic, so a later timer shows the
                // views and reports the display event again.
                override fun onFinish() {
                    LogUtil.debug("ActivityForDiscount", "onFinish: ")
                    views.forEach { it.visibility = View.GONE }
                    needStatistic = true
                }
            }
            // The title is set as soon as the timer starts, even though the views stay hidden
            // until a tick falls inside a window.
            mTvJumpToBuy.text = title
            timer?.start()
        }
    }

    companion object
}
