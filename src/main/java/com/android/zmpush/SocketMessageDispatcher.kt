package com.android.zmpush

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.app.push.report.PushReporter
import com.android.push.core.DeeplinkInfo
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.mibelor.dualaid.shortcut.NotificationHelper
import com.mibelor.dualaid.util.LogUtil
import com.mibelor.permissions.core.CancelableDialogTask
import com.google.gson.Gson

object SocketMessageDispatcher {

    @JvmStatic
    fun dispatchNotification(
        context: Context,
        notification: NotificationInfo,
        silent: Boolean = false
    ) {
        LogUtil.debug("SocketMessageDispatcher", "dispatch: $notification")
        PushReporter.reportPushArriveEvent(context, notification)
        // Arrival is reported before the permission test, so notifications that are never shown
        // are still counted.
        if (CancelableDialogTask.isGranted(context, "android.permission.NOTIFICATION_SERVICE")) {
            showNotification(context, notification, silent)
        }
    }

    fun dispatchCommand(command: Command) {
        LogUtil.debug("SocketMessageDispatcher", "dispatch: $command")
        PushReporter.reportCommandShowEvent(command)
    }

    private fun showNotification(context: Context, info: NotificationInfo, silent: Boolean) {
        try {
            // Importance 4 is NotificationManager.IMPORTANCE_HIGH, and defaults of -1 is
            // Notification.DEFAULT_ALL. The notification id is reused as the tap PendingIntent's
            // request code.
            NotificationHelper.Builder().setIconName("icon").setTitle(info.title).setContent(info.desc)
                .setNotificationId(info.id).setImportance(4).setSilent(silent).setContentIntent(
                    buildContentIntent(
                        context, info
                    )
                ).setDefaults(-1).setAutoCancel(true).show(
                    context
                )
            // A null error marks a successful show; on failure the throwable's message is reported
            // instead.
            PushReporter.reportPushShowEvent(context, info, null)
        } catch (th: Throwable) {
            PushReporter.reportPushShowEvent(context, info, th.message)
            th.printStackTrace()
            LogUtil.error("SocketMessageDispatcher", "showNotification: has exception = $th")
        }
    }

    /**
     * Copies the message fields into a DeeplinkInfo with channel "长连接". It serializes the
     * DeeplinkInfo with Gson and URI-encodes the JSON into the zmpush query parameter, so the tap
     * can rebuild the same data that DeeplinkNavigator.navigate uses.
     */
    private fun buildContentIntent(context: Context, info: NotificationInfo): PendingIntent {
        val linkInfo = DeeplinkInfo()
        linkInfo.setDeeplink(info.deeplink)
        linkInfo.setClickType(info.clickType)
        linkInfo.setId(info.id)
        linkInfo.setTitle(info.title)
        linkInfo.setContent(info.desc)
        linkInfo.setChannel("长连接")
        val parseUri = Intent.parseUri(
            "zmpush://" + context.packageName + "/message?zmpush=" + Uri.encode(
                Gson().toJson(linkInfo)
            ), Intent.URI_INTENT_SCHEME
        )
        // The notification id is also the request code, so each notification keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT makes reusing an id replace the extras.
        return PendingIntent.getActivity(context, info.id, parseUri, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
