/*
 * Tracks whether tapping an ad from certain ad platforms takes the user out of this app into the
 * app whose package click checks, and reports one analytics event per click. click records the ad
 * id and time, then either reports at once or watches the clicked activity's lifecycle. onStop and
 * onResume measure how long it took the user to leave and how long they stayed away, and
 * main-looper handler timeouts report when no lifecycle event does. The timing state lives in this
 * object's private fields, is cached in preferences while the user is away, and is cleared after
 * each report, and checkCacheClickInfo sends a cached record left over from an earlier run.
 */
package com.android.app.content.avds

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.bean.AdBean
import com.mibelor.dualaid.PackageHelper
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.shortcut.EventTracker
import com.mibelor.dualaid.shortcut.LifeCycleUtil
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.util.ParamBuilder

/**
 * 京东广告埋点统计.
 */
object AdAwakeStatisticUtil {
    const val TAG = "JDAdAwakeStatisticUtil"
    /**
     * Ad id of the pending click; null or empty makes isInvalid true, so onStop and onResume do
     * nothing until the next click.
     */
    private var mClickAdId: String? = null
    /**
     * Wall-clock milliseconds of the pending click; 0 means no click is pending.
     */
    private var clickTime = 0L
    /**
     * Milliseconds from the click to the clicked activity stopping, sent as key_awake_time.
     */
    private var awakeIntervalTime = 0L
    /**
     * Milliseconds the user stayed away after that stop, measured on return or when the 120 s
     * timeout fires.
     */
    private var pauseIntervalTime = 0L
    /**
     * Time of the stop that began the away period; onResume reports only while this is above 0.
     */
    private var pauseTime = 0L

    /**
     * Fires 3 s after a click if the activity has neither paused nor stopped, and reports the
     * click as not having left the app.
     */
    private const val MSG_CLICK_TIMEOUT = 1
    /**
     * Fires 120 s after onStop if the user has not come back, and reports with the away time so
     * far.
     */
    private const val MSG_PAUSE_TIMEOUT = 2
    /**
     * Fires 5 s after checkDeepLinkLeaveApp registers a listener; its obj is the activity class
     * name whose listener gets dropped.
     */
    private const val MSG_DEEPLINK_TIMEOUT = 3
    /**
     * Set true by onStop and false by click or the click timeout; statisticForAwakeJd does not
     * reset it, so each new click clears it in click.
     */
    private var isAwake = false
    private const val isClickAwaking = false

    /**
     * json中的字段
     */
    const val JSON_KEY_AD_ID = "key_id"
    private const val JSON_KEY_MODEL = "key_model"
    private const val JSON_KEY_AID = "key_aid"
    private const val JSON_KEY_JD_INSTALL = "key_jd_install"
    private const val JSON_KEY_IS_AWAKE = "key_is_awake"
    private const val JSON_KEY_AWAKE_TIME = "key_awake_time"
    private const val JSON_KEY_PAUSE_TIME = "key_pause_time"


    /**
     * Bound to the main looper, so the timeouts and the lifecycle callbacks that cancel them run
     * on one thread and never interleave.
     */
    val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "handleMessage: msg.what=${msg.what}")
            if (msg.what == MSG_CLICK_TIMEOUT) {
                removeMessages(MSG_CLICK_TIMEOUT)
                isAwake = false
                statisticForAwakeJd()
            } else if (msg.what == MSG_DEEPLINK_TIMEOUT) {
                removeMessages(MSG_DEEPLINK_TIMEOUT)
                // Drops the deep-link listener registered under msg.obj, which is the activity
                // class name.
                LifeCycleUtil.listenerMap.remove(msg.obj)
            } else if (msg.what == MSG_PAUSE_TIMEOUT) {
                removeMessages(MSG_PAUSE_TIMEOUT)
                pauseIntervalTime = System.currentTimeMillis() - pauseTime
                statisticForAwakeJd()
            }
        }
    }

    /**
     * 上报信息
     */
    fun statisticForAwakeJd() {
        val context = GlobalConfig.getContext()
        statisticForAwakeJd(getClickJsonInfo(context))
    }

    /**
     * 上报信息
     */
    private fun statisticForAwakeJd(stringKey: String) {
        LogUtil.logDebug(TAG, "statisticForAwakeJd: ")
        val context = GlobalConfig.getContext()
        // Sends the record as event 129000, then clears the cached copy and every timing field, so
        // a later onResume finds pauseTime 0 and cannot report the same click twice.
        EventTracker.getInstance().newEvent().eventId(129000).stringKey(stringKey).send(context)
        SpM.remove(context, "adConfig", "jd_ad_click_info")
        mClickAdId = null
        clickTime = 0L
        awakeIntervalTime = 0L
        pauseIntervalTime = 0L
        pauseTime = 0L
    }

    /**
     * 构造json信息
     */
    private fun getClickJsonInfo(context: Context): String {
        val jsonBuilder = ParamBuilder.newBuilder().asJson()
        val jdInstalled = PackageHelper.isInstalled(context, "com.jingdong.app.mall")
        // Example: a click at 10,000 ms, a stop at 11,500 and a return at 41,500 give
        // key_awake_time 1500, key_pause_time 30000 and key_is_awake 1.
        jsonBuilder.put(JSON_KEY_AD_ID, mClickAdId)
            .put(JSON_KEY_MODEL, PhoneInfoUser.getModel())
            .put(JSON_KEY_AID, PhoneInfoUser.getPhoneAid(context))
            .put(JSON_KEY_JD_INSTALL, if (jdInstalled) 1 else 0)
            .put(JSON_KEY_IS_AWAKE, if (isAwake) 1 else 0)
            .put(JSON_KEY_AWAKE_TIME, awakeIntervalTime)
            .put(JSON_KEY_PAUSE_TIME, pauseIntervalTime)
        LogUtil.logDebug(TAG, "getClickJsonInfo: ${jsonBuilder.build()}")
        return jsonBuilder.build()
    }


    /**
     * 点击广告
     */
    fun click(activity: Activity, adPlat: Int, adId: String?) {
        // Clicks whose platform number isJDAd rejects return here without touching the pending
        // state.
        if (!isJDAd(adPlat)) return
        isAwake = false
        mClickAdId = adId
        clickTime = System.currentTimeMillis()
        val jdInstalled = PackageHelper.isInstalled(GlobalConfig.getContext(), "com.jingdong.app.mall")
        LogUtil.logDebug(TAG, "click: jdInstalled=$jdInstalled, $clickTime")
        // When the package is absent, the click is reported at once with key_is_awake 0 and both
        // intervals 0.
        if (!jdInstalled) {
            statisticForAwakeJd()
        } else {
            //监听activity的相关状态
            mHandler.run {
                removeMessages(MSG_PAUSE_TIMEOUT)
                removeMessages(MSG_CLICK_TIMEOUT)
                // Cancels the timers of any earlier click first; if the activity neither pauses
                // nor stops within 3000 ms, MSG_CLICK_TIMEOUT reports the click as not awakened.
                sendEmptyMessageDelayed(MSG_CLICK_TIMEOUT, 3000)
            }
            val listener: LifeCycleUtil.ActivityCycleListener = object : LifeCycleUtil.ActivityCycleListener {
                override fun onActivityCreated(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {
                    LogUtil.logDebug(TAG, "onActivityResumed: ")
                    onResume()
                }

                override fun onActivityPaused(activity: Activity) {
                    LogUtil.logDebug(TAG, "onActivityPaused: ")
                    // A pause only cancels the 3 s timeout; the away period is measured from
                    // onActivityStopped.
                    mHandler.removeMessages(MSG_CLICK_TIMEOUT)
                }


                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {
                    Log.d(TAG, "onActivityStopped: ")
                    mHandler.removeMessages(MSG_CLICK_TIMEOUT)
                    onStop()
                }

                override fun onActivityDestroyed(activity: Activity) {}
            }
            LogUtil.logDebug(TAG, "click: activity=" + activity.componentName.className)
            // The listener is registered under the clicked activity's class name.
            LifeCycleUtil.setCycleListener(activity.componentName.className, listener)
        }
    }

    /**
     * 处理稍候获取信息的回调
     */
    fun onStop() {
        LogUtil.logDebug(TAG, "onStop: ")
        // Returns early when no click is pending, for example after a report has cleared the
        // fields.
        if (isInvalid()) return
        pauseTime = System.currentTimeMillis()
        // Example: a click at 10,000 and a stop at 11,500 give awakeIntervalTime 1,500.
        awakeIntervalTime = pauseTime - clickTime
        isAwake = true
        mHandler.run {
            removeMessages(MSG_PAUSE_TIMEOUT)
            sendEmptyMessageDelayed(MSG_PAUSE_TIMEOUT, 120 * 1000) //120s
        }
        LogUtil.logDebug(TAG, "onStop: $awakeIntervalTime, $clickTime, $pauseTime")
        val context = GlobalConfig.getContext()
        // Caches the record now so it survives if the process dies while the user is away;
        // checkCacheClickInfo sends it later, and each report removes it.
        SpM.put(context, "adConfig", "jd_ad_click_info", getClickJsonInfo(context))
    }

    /**
     * Cancels the 120 s timeout and, if a stop was seen, reports the away time; for example, a
     * stop at 11,500 and a resume at 41,500 give pauseIntervalTime 30,000.
     */
    fun onResume() {
        LogUtil.logDebug(TAG, "onResume: ")
        if (isInvalid()) return
        mHandler.removeMessages(MSG_PAUSE_TIMEOUT)
        LogUtil.logDebug(TAG, "onResume: $pauseTime")
        // pauseTime is still 0 when the activity resumes after only a pause, so nothing is sent
        // then.
        if (pauseTime > 0) {
            pauseIntervalTime = System.currentTimeMillis() - pauseTime
            statisticForAwakeJd()
        }
    }

    /**
     * 判断点击事件数据是否有效
     */
    private fun isInvalid() = TextUtils.isEmpty(mClickAdId) || clickTime == 0L

    /**
     * Only these four platform numbers are tracked.
     */
    private fun isJDAd(adPlat: Int): Boolean {
        return adPlat == 79 || adPlat == 70 || adPlat == 72 || adPlat == 1021
    }

    /**
     * 检测是否有缓存信息
     */
    fun checkCacheClickInfo() {
        // The empty default means nothing is cached.
        val string = SpM.get(GlobalConfig.getContext(), "adConfig", "jd_ad_click_info", "")
        LogUtil.logDebug(TAG, "checkCacheStatisticInfo: $string")
        if (!TextUtils.isEmpty(string)) {
            // Cancels any pending 120 s timeout, then sends the stored string as it is; sending
            // also clears the cache and the live fields.
            mHandler.removeMessages(MSG_PAUSE_TIMEOUT)
            statisticForAwakeJd(string)
        }
    }

    /**
     * deep link离开app.
     */
    fun checkDeepLinkLeaveApp(activity: Activity, map: Map<String, Any>, mAdReportBiBaseBean: AdBean, listener: LifeCycleUtil.ActivityCycleListener) {
        //判断是否点击了deeplink
        val clickTarget = map["has_deeplink_click"]
        // Both flags must be present and read as the integer 1; a value whose toString is not an
        // integer makes toInt throw NumberFormatException.
        val clickResult = map["load_deeplink_click"]
        LogUtil.logDebug(TAG, "click: activity=" + activity.componentName.className + ", mAdReportBiBaseBean=" + mAdReportBiBaseBean + ", map=" + map)
        if (clickTarget != null && clickResult != null && clickTarget.toString().toInt() == 1 && clickResult.toString().toInt() == 1) {
            val className = activity.componentName.className
            val lifeCycleListener = object : LifeCycleUtil.ActivityCycleListener {
                // isJump stays true until a delayed stop is forwarded or a quick destroy is seen,
                // onStopTime is set on every activity's stop, and reportPauseOnce limits pause
                // forwarding to one call.
                var isJump = true
                var onStopTime = 0L
                var reportPauseOnce = false
                override fun onActivityCreated(activity: Activity) {

                }

                override fun onActivityResumed(activity: Activity) {
                    LogUtil.logDebug(TAG, "onActivityResumed: ")
                }

                override fun onActivityPaused(activity: Activity) {
                    LogUtil.logDebug(TAG, "onActivityPaused: " + activity.componentName.className)
                    //防止多次上报
                    if (!reportPauseOnce && TextUtils.equals(className, activity.componentName.className)) {
                        reportPauseOnce = true
                        listener.onActivityPaused(activity)
                    }
                }

                override fun onActivityStarted(activity: Activity) {

                }

                override fun onActivityStopped(activity: Activity) {
                    Log.d(TAG, "onActivityStopped: " + activity.componentName.className)
                    onStopTime = System.currentTimeMillis()
                    if (TextUtils.equals(className, activity.componentName.className)) {
                        // Cancels the 5 s removal timeout, so after a stop, removal is left to the
                        // delayed check or to onActivityDestroyed.
                        mHandler.removeMessages(MSG_DEEPLINK_TIMEOUT)
                        // Waits 500 ms: if the activity is destroyed within that time,
                        // onActivityDestroyed clears isJump and the stop is not forwarded, so only
                        // a stop with no quick destroy counts as leaving the app.
                        mHandler.postDelayed({
                            LogUtil.logDebug(TAG, "onActivityStopped: isJump=$isJump")
                            if (isJump) {
                                isJump = false
                                listener.onActivityStopped(activity)
                                LifeCycleUtil.listenerMap.remove(className)
                            }
                        }, 500)
                    }

                }

                override fun onActivityDestroyed(activity: Activity) {
                    val diff = System.currentTimeMillis() - onStopTime
                    LogUtil.logDebug(TAG, "onActivityDestroyed: activity=" + activity.componentName.className + ", diff=" + diff)
                    // Example: a stop at 1,000 and a destroy at 1,300 give a diff of 300, below
                    // 500, so the stop is treated as the activity closing and not as a jump.
                    if (diff < 500) {
                        LifeCycleUtil.listenerMap.remove(className)
                        isJump = false
                    }
                }

            }
            LifeCycleUtil.setCycleListener(className, lifeCycleListener)
            //超时后移除监听
            mHandler.run {
                // Carries the class name as obj so the MSG_DEEPLINK_TIMEOUT branch removes the
                // matching listener.
                val msg = obtainMessage(MSG_DEEPLINK_TIMEOUT, activity.componentName.className)
                sendMessageDelayed(msg, 5 * 1000) //5s
            }
        }
    }
}
