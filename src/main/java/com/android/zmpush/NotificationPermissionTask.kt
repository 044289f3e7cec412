/*
 * Watches the process lifecycle and re-checks notification permission on every ON_RESUME. The
 * check runs off the main thread, and only a change from the previous result updates the analytics
 * properties and posts to permissionState. lastState starts at -1, so the first check after start
 * always publishes. Registration happens once, on the main thread.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.example.bytedancebi.BiManager
import com.mibelor.permissions.core.CancelableDialogTask
import com.galtenor.kxqp.util.ThreadUtil

object NotificationPermissionTask : LifecycleEventObserver {

    private const val TAG = "NotificationPermissionTask"
    /**
     * Guards against adding the observer twice, since repeated start calls would otherwise produce
     * duplicate checks per resume.
     */
    private var registered = false

    /**
     * Read by checkPermission, which does nothing until start has stored it.
     */
    private var application: Application? = null

    /**
     * 最近一次的状态
     */
    private var lastState = -1

    /**
     * 通知栏是否打开的状态变化回调
     */
    @JvmField
    val permissionState = MutableLiveData<Boolean>()

    fun start(app: Application) {
        application = app
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // Observers of ProcessLifecycleOwner are added on the main thread, so calls from other
            // threads are posted there first.
            ThreadUtil.runOnMainThread(::startDeferred)
        } else {
            register()
        }
    }

    private fun startDeferred() {
        register()
    }

    private fun register() {
        if (registered) {
            Log.e(TAG, "SocketKeepAliveTask: initialized")
            return
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        registered = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // The check runs in the background, which is why the result is delivered with
                // postValue rather than setValue.
                ThreadUtil.runAsync(::checkPermission)
            }
            else -> {}
        }
    }

    /**
     * 检查通知栏是否打开
     */
    private fun checkPermission() {
        val app = application ?: return
        val isOpen =
            if (CancelableDialogTask.isGranted(app, "android.permission.NOTIFICATION_SERVICE")) 1 else 0
        // Comparing with the stored 1 or 0 keeps repeated resumes with the same permission from
        // sending the same properties again.
        if (lastState != isOpen) {
            lastState = isOpen
            val valueState = if (isOpen == 1) "是" else "否"
            BiManager.putProperty("da_is_notice_permissions", valueState)
            BiManager.putUserProperty("da_is_notice_permissions", valueState)
            BiManager.putUserProperty("is_user_open_notice", if (isOpen == 1) "打开" else "关闭")
            //通知栏状态有改变
            permissionState.postValue(isOpen == 1)
        }
    }
}
