package zc

import android.content.Context
import android.util.Log
import com.example.bytedancebi.BiReport

/** Reports a failed registration with a maker's push service as a failed push init. */
object PushReporter {
    private const val TAG = "BiPushReport"

    @JvmStatic
    fun reportError(context: Context, info: PushErrorInfo) {
        Log.d(TAG, "reportError: $info")
        try {
            // Type and situation are the same on every report; only reason, channel and token
            // vary, and the token may be null.
            BiReport.create()
                .putKey("da_push_type", "厂商推送")
                .putKey("da_push_situation", "初始化失败")
                .putKey("da_push_err_reason", info.errorMessage)
                .putKey("da_push_channel", info.platform)
                .putKey("da_push_token", info.token)
                .apply("da_push_connect")
        } catch (ex: Exception) {
            // Reporting must never break the push registration.
            Log.e(TAG, "reportError: has exception = $ex")
        }
    }
}
