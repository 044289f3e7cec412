package com.android.zmpush

import android.app.Application
import android.util.Log
import com.android.app.push.report.PushReporter
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.android.socket.SocketMessage
import com.android.socket.ZMSocketClient
import com.google.gson.Gson

/**
 * Receives what the long connection reports: a notification is shown, a command is reported, the
 * server's answer to the registration ("register", with manufacturer and push_id) and connection
 * failures go to the push report.
 */
class SocketCallback(private val app: Application) : ZMSocketClient.Callback {

    override fun onConnected() {
        PushReporter.reportSocketInitEvent(true, null)
    }

    /**
     * A malformed data field makes Gson throw a RuntimeException. It is logged here, so one bad
     * message does not escape onMessage.
     */
    override fun onMessage(message: SocketMessage) {
        try {
            when (message.type) {
                "notification" -> SocketMessageDispatcher.dispatchNotification(
                    app, Gson().fromJson(message.data, NotificationInfo::class.java)
                )
                "command" -> SocketMessageDispatcher.dispatchCommand(
                    Gson().fromJson(message.data, Command::class.java)
                )
                "register" -> PushReporter.reportSocketInitEvent(true, message.data)
                else -> Log.d(TAG, "onMessage: $message")
            }
        } catch (e: RuntimeException) {
            Log.e(TAG, "onMessage: $e")
        }
    }

    /**
     * Failures report false with the reason; a successful connect and the register answer both
     * report true.
     */
    override fun onError(reason: String) {
        PushReporter.reportSocketInitEvent(false, reason)
    }

    private companion object {
        const val TAG = "SocketCallback"
    }
}
