/*
 * Sets up vendor push once per process. preInit installs the callback, and init moves to the main
 * thread and calls PushManager.init, running preInit first if it hasn't run yet. When a vendor
 * reports registration, the callback builds a JSON payload from the device id, the package name,
 * the platform result and any extras from listener. It then sends that payload over the socket
 * client as a "notification" message and reports the event. Deeplinks received from a vendor go to
 * DeeplinkNavigator.
 */
package com.android.zmpush

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Log
import com.android.app.push.report.PushReporter
import com.android.push.PushManager
import com.android.push.core.DeeplinkInfo
import com.android.push.core.PushCallback
import com.android.push.core.PushMessage
import com.android.push.core.PushInitResult
import com.android.socket.SocketMessage
import com.android.socket.ZMSocketClient
import com.mibelor.dualaid.util.log.LogUtil
import com.mibelor.dualaid.GUB
import com.galtenor.kxqp.util.ThreadUtil
import org.json.JSONObject

/**
 * 厂商推送初始化及回调事件监听
 */
object ManufacturerPushTask {

    private const val TAG = "ManufacturerPushTask"
    /**
     * One-way flags: once set they are never cleared, so later calls only log and return.
     */
    private var preInited = false
    private var initialized = false

    /**
     * Optional source of vendor-specific fields, read at each registration result. It must be set
     * before registration to be included.
     */
    var listener: PushExtrasProvider? = null

    fun preInit(app: Application) {
        Log.d(TAG, "preInit: $preInited")
        if (preInited) {
            Log.e(TAG, "ManufacturerPushTask: preInited")
            return
        }
        preInited = true
        PushManager.setCallback(ManufacturerPushCallback(app))
    }

    fun init(app: Application) {
        // Calls off the main thread are posted there, so initInner always runs on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ThreadUtil.runOnMainThread { initAsync(app) }
        } else {
            initInner(app)
        }
    }

    private fun initAsync(app: Application) {
        initInner(app)
    }

    private fun initInner(application: Application) {
        Log.d(TAG, "initInner: $initialized, $preInited")
        if (initialized) {
            Log.e(TAG, "ManufacturerPushTask: initialized")
            return
        }
        // Lets init be called without preInit; a callback is always installed before
        // PushManager.init.
        if (!preInited) {
            preInit(application)
        }
        PushManager.init(application)
        // Set after PushManager.init returns, so a throwing init leaves the flag false and a later
        // call tries again.
        initialized = true
    }

    /**
     * 存储特定厂商参数
     */
    interface PushExtrasProvider {
        fun getPushExtras(): JSONObject?
    }

    /**
     * 厂商推送回调默认实现
     */
    class ManufacturerPushCallback(private val app: Application) :
        PushCallback {

        /**
         * 推送注册结果回调
         */
        override fun onRegisterResult(context: Context, platform: PushInitResult) {
            LogUtil.debug(TAG, "onRegisterResult: $platform")
            val json = PushMessage.buildRegisterJson(
                GUB.getUqID(context),
                app.packageName,
                platform,
                listener?.getPushExtras()
            )
            ZMSocketClient.send(SocketMessage("notification", json))
            PushReporter.reportPushInitEvent(platform)
        }

        override fun onDeeplinkReceived(
            activity: Activity,
            deeplinkInfo: DeeplinkInfo
        ) {
            DeeplinkNavigator.navigate(activity, deeplinkInfo)
        }
    }
}
