/*
 * Starts the long-lived socket connection once, on the main thread. It points ZMSocketClient at
 * CommonData.PUSH_HOST on port 8888, installs a SocketCallback and starts the client. Later calls
 * only log.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil

/**
 * Socket长连接初始化
 */
object SocketKeepAliveTask {

    private const val TAG = "SocketKeepAliveTask"
    private var initialized = false

    fun init(app: Application) {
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
        Log.d(TAG, "initInner: initialized=$initialized, host=${CommonData.PUSH_HOST}")
        if (initialized) {
            Log.e(TAG, "SocketKeepAliveTask: initialized")
            return
        }
        // The server and callback are set before start, so the client has them from its first
        // connection.
        ZMSocketClient.setServer(CommonData.PUSH_HOST, 8888)
        ZMSocketClient.setCallback(SocketCallback(application))
        ZMSocketClient.start(application)
        initialized = true
    }
}
