/*
 * Builds and sends BI analytics events for the push pipeline: vendor push initialization, socket
 * (长连接) connection setup, notification arrival, display and click, and socket commands. Each
 * method starts a fresh BiReport, chains putKey calls and ends with apply(eventName), which names
 * the event. Init reports go to da_push_connect, clicks go to da_push_click_event, and arrival,
 * display and commands go to da_push_show_event. The channel key uses
 * PushChannelHelper.getChannel() when it is non-empty and DeviceIdProvider.getDefaultChannel()
 * otherwise. Every method wraps its work in try/catch, so a failing field or parse drops that one
 * event and only logs it, never throwing to the caller.
 */
package com.android.app.push.report

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.push.PushChannelHelper
import com.android.push.core.DeeplinkInfo
import com.android.push.core.PushInitResult
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.uuu.info.DeviceIdProvider
import com.mibelor.permissions.core.PermissionUtils
import org.json.JSONObject

/**
 * 推送一些事件埋点
 * 1. 合作方推送初始化事件
 * 2. 长连接初始化事件
 * 3. 通知栏消息展示事件
 */
object PushReporter {

    private const val TAG = "BiPushReport"

    /**
     * 合作方推送初始化事件
     */
    fun reportPushInitEvent(data: PushInitResult) {
        Log.d(TAG, "reportPushInitEvent: ")
        try {
            // An empty or null token counts as a failed initialization. For example, token ""
            // gives 初始化失败 and token "abc" gives 初始化成功; the token itself is recorded either way.
            val showError = TextUtils.isEmpty(data.token)
            val reporter = BiReport.create()
                .putKey("da_push_type", "厂商推送")
                .putKey(
                    "da_push_situation", if (showError) "初始化失败" else "初始化成功"
                )
            // The error reason is attached only on failure and only when a message exists, so a
            // successful init never carries da_push_err_reason even if errorMessage is set.
            if (showError && !TextUtils.isEmpty(data.errorMessage)) {
                reporter.putKey("da_push_err_reason", data.errorMessage)
            }
            reporter.putKey(
                "da_push_channel",
                when {
                    // An empty manufacturer marks the in-app (应用内) channel and takes priority over
                    // any configured channel. Otherwise the helper's channel is used if set,
                    // falling back to the device default.
                    TextUtils.isEmpty(data.manufacturer) -> "应用内"
                    !TextUtils.isEmpty(PushChannelHelper.getChannel()) -> PushChannelHelper.getChannel()
                    else -> DeviceIdProvider.getDefaultChannel()
                }
            )
                .putKey("da_push_token", data.token)
                .apply("da_push_connect")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, "reportPushInitEvent: has exception = $ex")
        }
    }

    /**
     * On success, info is expected to be JSON holding manufacturer and push_id. A null or empty
     * info still counts as connected but records that vendor push init has not finished yet. On
     * failure, info itself becomes the error reason and may be null.
     */
    fun reportSocketInitEvent(isSuccess: Boolean, info: String?) {
        try {
            Log.d(TAG, "reportSocketInitEvent: $isSuccess, $info")
            val reporter = BiReport.create()
                .putKey("da_push_type", "长连接")
            if (isSuccess) {
                reporter.putKey("da_push_situation", "建连成功")
                if (!TextUtils.isEmpty(info)) {
                    // A malformed JSON string throws here and is caught below, so no event is
                    // sent. Because optString returns "" for a missing key, {"push_id":"p1"} gives
                    // channel 应用内 and token p1.
                    val json = JSONObject(info)
                    reporter
                        .putKey(
                            "da_push_channel",
                            when {
                                TextUtils.isEmpty(json.optString("manufacturer")) -> "应用内"
                                !TextUtils.isEmpty(PushChannelHelper.getChannel()) -> PushChannelHelper.getChannel()
                                else -> DeviceIdProvider.getDefaultChannel()
                            }
                        )
                        .putKey("da_push_token", json.optString("push_id"))
                } else {
                    reporter
                        .putKey(
                            "da_push_channel",
                            when {
                                // Without JSON there is no manufacturer to check, so the in-app
                                // case is skipped and only the configured or default channel is
                                // used.
                                !TextUtils.isEmpty(PushChannelHelper.getChannel()) -> PushChannelHelper.getChannel()
                                else -> DeviceIdProvider.getDefaultChannel()
                            }
                        )
                        .putKey("da_push_err_reason", "等待厂商推送初始化完成")
                }
            } else {
                reporter
                    .putKey("da_push_situation", "建连失败")
                    .putKey("da_push_err_reason", info)
            }
            reporter.apply("da_push_connect")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, "reportSocketInitEvent: has exception = $ex")
        }
    }

    /**
     * An empty pushType defaults to vendor push (厂商推送); any non-empty value is reported as is.
     */
    fun reportPushClickEvent(data: DeeplinkInfo) {
        try {
            BiReport.create()
                .putKey("da_push_id", data.id)
                .putKey("da_push_title", data.title)
                .putKey("da_push_content", data.content)
                .putKey("da_push_to_page", data.deeplink)
                .putKey(
                    "da_push_type",
                    if (TextUtils.isEmpty(data.pushType)) "厂商推送" else data.pushType
                )
                .putKey(
                    "da_push_channel",
                    when {
                        !TextUtils.isEmpty(PushChannelHelper.getChannel()) -> PushChannelHelper.getChannel()
                        else -> DeviceIdProvider.getDefaultChannel()
                    }
                )
                .putKey("da_push_instruct", "通知栏消息")
                .apply("da_push_click_event")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, "reportPushClickEvent: $ex")
        }
    }

    /**
     * The context is force-unwrapped, so a null context throws inside the try. The handler catches
     * Throwable, so that event is dropped and only logged. da_push_permission records 是 or 否 from
     * the permission check.
     */
    fun reportPushArriveEvent(context: Context?, data: NotificationInfo) {
        try {
            BiReport.create()
                .putKey("da_push_id", data.id)
                .putKey("da_push_title", data.title)
                .putKey("da_push_content", data.desc)
                .putKey("da_push_to_page", data.deeplink)
                .putKey("da_push_type", "长连接")
                .putKey(
                    "da_push_channel",
                    when {
                        !TextUtils.isEmpty(PushChannelHelper.getChannel()) -> PushChannelHelper.getChannel()
                        else -> DeviceIdProvider.getDefaultChannel()
                    }
                )
                .putKey("da_push_instruct", "通知栏消息")
                .putKey(
                    "da_push_permission",
                    if (PermissionUtils.hasPermission(
                            context!!,
                            "android.permission.NOTIFICATION_SERVICE"
                        )
                    ) "是" else "否"
                )
                .putKey("da_push_situation", "消息到达")
                .apply("da_push_show_event")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Log.e(TAG, "reportPushArriveEvent: $throwable")
        }
    }

    fun reportPushShowEvent(context: Context, data: NotificationInfo, error: String?) {
        try {
            val report = BiReport.create()
                .putKey("da_push_id", data.id)
                .putKey("da_push_title", data.title)
                .putKey("da_push_content", data.desc)
                .putKey("da_push_to_page", data.deeplink)
                .putKey("da_push_type", "长连接")
                .putKey(
                    "da_push_channel",
                    when {
                        !TextUtils.isEmpty(PushChannelHelper.getChannel()) -> PushChannelHelper.getChannel()
                        else -> DeviceIdProvider.getDefaultChannel()
                    }
                )
                .putKey("da_push_instruct", "通知栏消息")
                .putKey(
                    "da_push_permission",
                    if (PermissionUtils.hasPermission(
                            context,
                            "android.permission.NOTIFICATION_SERVICE"
                        )
                    ) "是" else "否"
                )
            // A null or empty error means the notification was shown (展示成功). Any other value marks
            // 展示失败 and is sent as the reason.
            if (TextUtils.isEmpty(error)) {
                report
                    .putKey("da_push_situation", "展示成功")
            } else {
                report
                    .putKey("da_push_situation", "展示失败")
                    .putKey("da_push_err_reason", error)
            }
            report.apply("da_push_show_event")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $ex")
        }
    }

    /**
     * Uses the same event name as notification display, but puts the command text in
     * da_push_instruct instead of the fixed 通知栏消息 value.
     */
    fun reportCommandShowEvent(data: Command) {
        try {
            BiReport.create()
                .putKey("da_push_id", data.id)
                .putKey("da_push_type", "长连接")
                .putKey(
                    "da_push_channel",
                    when {
                        !TextUtils.isEmpty(PushChannelHelper.getChannel()) -> PushChannelHelper.getChannel()
                        else -> DeviceIdProvider.getDefaultChannel()
                    }
                )
                .putKey("da_push_instruct", data.command)
                .apply("da_push_show_event")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $ex")
        }
    }
}
