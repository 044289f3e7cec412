/*
 * Connects the app to vivo push through the PushChannel contract: isSupported checks the device
 * brand and SDK support, and register initializes the SDK and turns push on. Failures are reported
 * to PushReporter or logged, never thrown.
 */
package channel.vivo

import android.content.Context
import android.os.Build
import android.util.Log
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zc.MetaDataReader
import zc.PushChannel
import zc.PushErrorInfo
import zc.PushReporter
import zc.PushType

class VivoPushChannel : PushChannel {
    override fun isAvailable(context: Context): Boolean {
        return false
    }

    override suspend fun register(context: Context, type: PushType) {
        try {
            val appId = MetaDataReader.getString(context, "com.vivo.push.app_id", "")
            // A missing or blank app id is reported and the SDK is never touched.
            if (appId.isNullOrBlank()) {
                PushReporter.reportError(context, PushErrorInfo("vivo", null, "厂商未上架", "4.0.0.0_500"))
                return
            }
            // Initialize the SDK and turn on push inside the dispatcher's context
            withContext(Dispatchers.IO) {
                PushClient.getInstance(context).initialize(PushConfig.Builder().build())
                PushClient.getInstance(context).turnOnPush { state ->
                    Log.e("VivoPush", "register: $state")
                    // State 0 counts as success; any other state is reported with the number
                    // itself as the message.
                    if (state != 0) {
                        PushReporter.reportError(context, PushErrorInfo("vivo", null, state.toString(), "4.0.0.0_500"))
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged, so register returns normally.
            Log.e("VivoPush", "register: $e")
        }
    }

    override val platform: String = "vivo"
    override fun isSupported(context: Context): Boolean {
        val brand = Build.BRAND.lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
        // Lowercasing with Locale.ENGLISH keeps the match independent of the device locale; the
        // SDK is asked only when the device check passes.
        return (manufacturer == "vivo" || brand.contains("vivo") || brand.contains("iqoo")) &&
                PushClient.getInstance(context).isSupport
    }

    companion object
}
