/*
 * Runs the two network steps of an APK upload: authorize asks the app's API for upload
 * credentials, and upload sends the file through QiniuUploadManager using a ticket's filename,
 * token and host. authorize executes synchronously on the caller's thread and throws
 * BranoLioException when the response has no body or is unsuccessful, while upload hands its
 * results to the progress and completion callbacks. Log lines record only presence flags, sizes
 * and timings, never token or filename values.
 */
package branolio

import android.os.SystemClock
import com.android.app.module.branolio.BranoLioResponseParser
import com.android.app.module.branolio.UploadAuth
import com.mibelor.dualaid.R
import aj.AppInitializer
import org.json.JSONObject
import upload.QiniuUploadConfig
import upload.QiniuUploadManager
import upload.QiniuUploadOptions
import upload.UploadTokenCache
import zone.FixedZone
import java.io.File
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean

internal object ApkUploader {
    fun authorize(metadata: BranoLioMetadata): UploadAuth {
        val call = AppInitializer.getApiService().uploadUserLib(metadata.toRequestBody())
        val request = call.request()
        val url = request.url
        val startMs = SystemClock.elapsedRealtime()
        UploadLogger.logInfo(
            metadata.packageName,
            "authorize POST ${url.scheme}://${url.host}:${url.port}${url.encodedPath} " +
                "ver=${metadata.versionCode} ext=${metadata.extension} " +
                "hasSignatureMd5=${metadata.signatureMd5.isNotEmpty()}"
        )
        // execute() blocks until the response arrives, so authorize must not run on the Android
        // main thread.
        val response = call.execute()
        val elapsedMs = SystemClock.elapsedRealtime() - startMs
        UploadLogger.logInfo(
            metadata.packageName,
            "authorize HTTP=${response.code()} successful=${response.isSuccessful} elapsedMs=$elapsedMs"
        )
        // The error body is closed up front because only the success body is read. A missing body
        // becomes the same network-failed error as an unsuccessful status.
        response.errorBody()?.close()
        val body = response.body() ?: throw BranoLioException(R.string.apk_upload_network_failed)
        return body.use {
            if (!response.isSuccessful) throw BranoLioException(R.string.apk_upload_network_failed)
            val bodyText = it.string()
            // Unparsable text yields null so that logging still runs. This JSON only feeds the
            // log; the returned UploadAuth comes from BranoLioResponseParser on the raw text.
            val json = try { JSONObject(bodyText) } catch (e: Exception) { null }
            val data = json?.optJSONObject("data")
            UploadLogger.logInfo(
                metadata.packageName,
                "authorize response code=${json?.optInt("code", -1)} " +
                    "jsonValid=${json != null} hasData=${data != null} " +
                    "hasToken=${!data?.optString("token").isNullOrBlank()} " +
                    "hasFilename=${!data?.optString("filename").isNullOrBlank()} " +
                    "hasHost=${!data?.optString("host").isNullOrBlank()} " +
                    "pkgMatches=${data?.optString("pkg") == metadata.packageName} " +
                    "actionUpload=${data?.optString("action") == "upload"}"
            )
            BranoLioResponseParser.parse(bodyText, metadata.packageName)
        }
    }

    /**
     * A token absent from UploadTokenCache gives null == true, which returns false.
     */
    fun isTokenReusable(ticket: UploadTicket): Boolean =
        UploadTokenCache.get(ticket.token)?.isFresh(30L) == true

    fun upload(
        file: File,
        ticket: UploadTicket,
        cancelled: AtomicBoolean,
        pkg: String,
        progress: (Int) -> Unit,
        completion: (Boolean) -> Unit
    ) {
        // rawAuthority keeps any port, so a value with scheme, host and port becomes host:port for
        // FixedZone. URISyntaxException from a malformed value propagates to the caller.
        val host = URI(ticket.host).rawAuthority
        // Only an exact lowercase "zip" extension selects application/zip. Any other file,
        // including one ending in ".ZIP", is sent as an APK.
        val mime = if (file.extension == "zip")
            "application/zip" else "application/vnd.android.package-archive"
        val startMs = SystemClock.elapsedRealtime()
        UploadLogger.logInfo(
            pkg,
            "qiniu start endpoint=https://$host bytes=${file.length()} " +
                "mime=$mime tokenReusable=${isTokenReusable(ticket)} cancelRequested=${cancelled.get()}"
        )

        val config = QiniuUploadConfig.Builder()
            .zone(FixedZone(arrayOf(host)))
            .useHttps(true)
            .build()
        // Arguments: params, mime type, CRC check, progress callback, cancellation signal.
        val options = QiniuUploadOptions(
            null,
            mime,
            true,
            { _, percent ->
                progress((percent * 100).toInt().coerceIn(0, 100))
            },
            { cancelled.get() }
        )

        // The options passed here carry a cancellation check that reads the shared AtomicBoolean
        // on each poll, so setting it from another thread can stop the transfer. Progress is
        // scaled and clamped, so 0.456 reports 45.
        QiniuUploadManager(config).put(
            file,
            ticket.filename,
            ticket.token,
            { _, info, response ->
                val key = response?.optString("key").orEmpty()
                // A missing returned key is accepted, but a key that differs from ticket.filename
                // fails the upload even when the SDK reports success.
                val keyMatches = key.isEmpty() || key == ticket.filename
                val ok = info != null && info.isOk && keyMatches
                val errorMsg = info?.error
                UploadLogger.logInfo(
                    pkg,
                    "qiniu complete success=$ok statusCode=${info?.statusCode} " +
                        "reqId=${info?.reqId} sdkOk=${info?.isOk} " +
                        "sdkCancelled=${info?.isCancelled} networkBroken=${info?.isNetworkBroken} " +
                        "serverError=${info?.isServerError} hasError=${!errorMsg.isNullOrBlank()} " +
                        "hasResponseData=${response != null} returnedKeyPresent=${key.isNotEmpty()} " +
                        "keyMatches=$keyMatches elapsedMs=${SystemClock.elapsedRealtime() - startMs}"
                )
                completion(ok)
            },
            options
        )
    }
}
