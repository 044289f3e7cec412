/*
 * Connects the Honor push SDK to the shared PushChannel contract. Availability is simply the SDK's
 * own support check. Registration reads the app id from manifest metadata, reports an error and
 * stops if the id is missing or blank, and otherwise initialises the Honor client.
 */
package ad

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.hihonor.push.sdk.HonorPushClient

import zc.MetaDataReader
import zc.PushChannel
import zc.PushErrorInfo
import zc.PushReporter
import zc.PushType

class HonorPushChannel : PushChannel {
    override val platform = "honor"

    override fun isAvailable(context: Context): Boolean = isSupported(context)

    override suspend fun register(context: Context, type: PushType) {
        val appId = getAppId(context)
        if (appId.isNullOrBlank()) {
            PushReporter.reportError(context, PushErrorInfo(platform, null, "厂商未上架", "7.0.61.303"))
            return
        }
        // The init call runs on the IO dispatcher rather than on the caller's context.
        withContext(Dispatchers.IO) {
            HonorPushClient.getInstance().init(context, true)
        }
    }

    override fun isSupported(context: Context): Boolean {
        return HonorPushClient.getInstance().checkSupportHonorPush(context)
    }

    /**
     * Falls back to an empty string when the metadata key is absent, which register treats as
     * missing.
     */
    fun getAppId(context: Context) =
        MetaDataReader.getString(context, "com.hihonor.push.app_id", "")

    companion object
}
