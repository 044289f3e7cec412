/*
 * Runs a server-configured countdown on a set of views that open a web page when tapped.
 * showCountDown resets state and queries on an IO thread: queryVipConfig posts an AES-encrypted
 * JSON of device and version details, and a reply with code 1 becomes three durations posted to
 * the main thread, where startCountDown builds and starts a VipCountDownTimer. Each tick picks a
 * phase and fills the two text views. needStatistic and countDownCancelled are shared between the
 * controller and its timer, and cancelCountDown stops the timer and keeps a pending reply from
 * starting another.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import device.DeviceInfo

import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.EventReporter
import com.mibelor.dualaid.shortcut.TimeFormatter
import com.mibelor.dualaid.shortcut.WebActivity
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.dualaid.util.enc.AES
import com.mibelor.dualaid.uuu.info.DAI
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.RetrofitHelper
import com.galtenor.kxqp.util.ThreadPoolHelper

import org.json.JSONObject

import kotlin.math.max

/**
 * Owns at most one timer at a time; the context is used for device queries, event reports and
 * starting the web page.
 */
class DiscountVipController(val context: Context) {
    private var countDownTimer: CountDownTimer? = null

    /**
     * Set by cancelCountDown and cleared by showCountDown; startCountDown checks it on the main
     * thread, so a reply that arrives after a cancel starts no timer.
     */
    private var countDownCancelled = false

    /**
     * Stays true until the first tick that shows a phase. That tick clears it, so the views are
     * revealed and the display event is reported once per countdown; onFinish sets it back.
     */
    var needStatistic = true

    fun cancelCountDown() {
        countDownCancelled = true
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    /**
     * Cancels any running timer and resets both flags before querying, so each call starts a fresh
     * countdown with a fresh display report; the network work runs off the main thread.
     */
    fun showCountDown(mTvJumpToBuy: TextView, mTimeCountDown: TextView, mTimeStamp: TextView, vararg views: View) {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        needStatistic = true
        countDownCancelled = false
        ThreadPoolHelper.executeIo { queryVipConfig(this, mTvJumpToBuy, mTimeCountDown, mTimeStamp, views) }
    }

    private class VipCountDownTimer(
        private val offsetSeconds: Int,
        private val mTimeCountDown: TextView,
        private val mTimeStamp: TextView,
        private val firstPhaseSeconds: Long,
        private val secondPhaseSeconds: Long,
        private val controller: DiscountVipController,
        private val views: Array<out View>,
        private val activityId: Int,
        private val clickUrl: String,
        millisInFuture: Long
    ) : CountDownTimer(millisInFuture, 1000) {

        fun onButtonClick(view: View) {
            reportClick()
        }

        /**
         * 点击上报
         */
        fun reportClick() {
            EventReporter.getInstance().newEvent().setEventName("一元抢购入口点击")
                .setEventCode(57000)
                .setActionType(2)
                .setActivityId(activityId.toString())
                .build()
                .report(controller.context)
            // The page opens only after the click event is reported, and it carries the url from
            // the server reply under the click_url extra.
            val intent = Intent(controller.context, WebActivity::class.java)
            intent.putExtra("click_url", clickUrl)
            controller.context.startActivity(intent)
        }

        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            // Example with offset 0, first phase 600 and second phase 300: with 450 s left the
            // first phase shows 450 s; with 750 s left the second phase shows 750 - 600 = 150 s;
            // with 1000 s left the method returns and leaves the views as they are.
            if (seconds < offsetSeconds) {
                mTimeCountDown.visibility = View.GONE
                mTimeStamp.text = ""
            } else if (seconds < offsetSeconds + firstPhaseSeconds) {
                mTimeCountDown.setText(R.string.time_remaining)
                mTimeStamp.text = TimeFormatter.formatSeconds(seconds - offsetSeconds)
            } else if (seconds < offsetSeconds + firstPhaseSeconds + secondPhaseSeconds) {
                mTimeCountDown.setText(R.string.time_start)
                mTimeStamp.text = TimeFormatter.formatSeconds(seconds - offsetSeconds - firstPhaseSeconds)
            } else {
                // Before any phase begins the method returns early, so the views are not revealed
                // and nothing is reported.
                return
            }
            if (controller.needStatistic) {
                LogUtil.debug("ActivityForDiscount", "onTick: showNeedStatistic")
                controller.needStatistic = false
                for (view in views) {
                    view.visibility = View.VISIBLE
                    // This timer's click listener is attached only once a phase is shown; the
                    // tapped view itself is ignored by onButtonClick.
                    view.setOnClickListener { view -> onButtonClick(view) }
                }
                EventReporter.getInstance().newEvent().setEventName("一元抢购入口展示")
                    .setEventCode(57000)
                    .setActionType(1)
                    .setActivityId(activityId.toString())
                    .build()
                    .report(controller.context)
            }
        }

        /**
         * Hides every passed view once the full time runs out.
         */
        override fun onFinish() {
            LogUtil.debug("ActivityForDiscount", "onFinish: ")
            for (view in views) {
                view.visibility = View.GONE
            }
            controller.needStatistic = true
        }

    }

    companion object {

        private fun queryVipConfig(
            controller: DiscountVipController, mTvJumpToBuy: TextView, mTimeCountDown: TextView,
            mTimeStamp: TextView, views: Array<out View>
        ) {
            try {
                // The request body carries type 1 plus the aid, package name, device model and
                // screen, and app version and channel values.
                val params = JsonBuilder.create().reset()
                params.put("type", 1)
                params.put("aid", PhoneInfoUser.getAid(controller.context))
                params.put("pkgName", controller.context.packageName)
                params.put("model",  DeviceInfo.getModel())
                params.put("screen",  DeviceInfo.getScreen(controller.context))
                params.put("vercode",  DAI.getApkVersion(controller.context))
                params.put("compVer",  DAI.getCompVersion(controller.context))
                params.put("mainVer",  DAI.getMainVersion(controller.context))
                params.put("otaVer",  DAI.getOTAVersion(controller.context))
                params.put("chid",  DAI.getApkMainCh(controller.context))
                params.put("subchid",  DAI.getApkSubCh(controller.context))
                val body = params.json
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig: $body")
                // The whole JSON is encrypted as one string and sent as the POST body.
                val encryptData = AES.encryptString(body.toString())
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig: encryptToBase64 = $encryptData")
                // The endpoint depends on MJBManager.isMjbEnabled(), and supportType is appended
                // as a fixed query value.
                val baseUrl = if (MJBManager.isMjbEnabled()) CommonData.ONE_YUAN_GET_VIP_URL else CommonData.ONE_YUAN_GET_VIP_URL_MAJIA
                val urlBuilder = StringBuilder(baseUrl)
                urlBuilder.append("?")
                urlBuilder.append("supportType=").append("202207")
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig: $urlBuilder")
                val resultData = RetrofitHelper.postUrl2(urlBuilder.toString(), encryptData)
                LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig response: $resultData")
                // An empty reply, a code other than 1 or a missing data object ends the query here
                // with no timer. Any exception, such as malformed JSON, is caught and printed,
                // with the same result.
                if (!TextUtils.isEmpty(resultData)) {
                    val result = JSONObject(resultData)
                    val code = result.optInt("code")
                    if (code == 1) {
                        val data = result.optJSONObject("data") ?: return
                        val title = data.optString("title")
                        val totalPhaseTime = data.optLong("time")
                        val firstStartTime = data.optLong("start_time")
                        val eventEndTime = data.optLong("end_time")
                        val clickUrl = data.optString("url")
                        val timeRange = data.optInt("time_range") // 分钟数
                        val activityId = data.optInt("acitivity_id")
                        val showTimeEnd = max(data.optLong("show_time_end"), eventEndTime)

                        // Durations are differences of the reply's values, in seconds. Example:
                        // end_time 5000, time 1000, start_time 4400 and time_range 5 give
                        // totalTime 4000, countDownTime 600 and showTime 300.
                        val totalTime = eventEndTime - totalPhaseTime
                        // countDownTime falls to 0 when end_time is not after start_time, so the
                        // first phase then has no length.
                        val countDownTime = if (eventEndTime > firstStartTime) eventEndTime - firstStartTime else 0L
                        val showTime = if (timeRange > 0) timeRange * 60L else 0L
                        // Views and the timer are handled on the main thread, so the result is
                        // posted there.
                        ThreadPoolHelper.postMain {
                            startCountDown(totalTime, controller, mTvJumpToBuy, title, 0, mTimeCountDown, mTimeStamp,
                            countDownTime, showTime, views, activityId, clickUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun startCountDown(totalTime: Long, controller: DiscountVipController,
                                   mTvJumpToBuy: TextView, title:String, offset: Int,
                                   mTimeCountDown: TextView, mTimeStamp: TextView,
                                   countDownTime: Long, showTime: Long, views: Array<out View>,
                                   activityId: Int, clickUrl: String) {
            LogUtil.debug("ActivityForDiscount", "queryOneGetVipConfig: $totalTime")
            // When totalTime is 0 or less, or the countdown was cancelled, no timer starts and the
            // title keeps its old text.
            if (totalTime > 0 && !controller.countDownCancelled) {
                // An earlier timer is cancelled before the field is replaced.
                controller.countDownTimer?.cancel()
                // countDownTime becomes the first phase and showTime the second, and totalTime
                // seconds become milliseconds.
                controller.countDownTimer = VipCountDownTimer(offset, mTimeCountDown, mTimeStamp, countDownTime, showTime, controller, views, activityId, clickUrl, totalTime * 1000)
                mTvJumpToBuy.setText(title)
                if (controller.countDownTimer != null) {
                    controller.countDownTimer!!.start()
                }
            }
        }
    }

}
