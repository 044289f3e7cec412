package com.mibelor.dualaid

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import appcontext.AppContextHolder

/**
 * Short toasts for code that holds no context: shown over the application, on the main thread,
 * whichever thread asks.
 */
object DualaidToast {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showShort(msg: String) {
        // Before an application context is set, the message is dropped.
        val context = AppContextHolder.getContext() ?: return
        // Toast needs a looper thread, so the toast is posted to the main looper; any thread may
        // call this.
        handler.post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }
}
