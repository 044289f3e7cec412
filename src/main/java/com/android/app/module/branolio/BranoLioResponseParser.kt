/*
 * Turns the server's JSON reply to an upload authorization request into an UploadAuth. The result
 * is NoAuth when the APK already exists, or a ticket holding filename, token and host. Rejection
 * and busy codes become BranoLioExceptions with their own messages. Every other unexpected or
 * malformed reply, including JSON parse errors, becomes the invalid-response error.
 */
package com.android.app.module.branolio

import branolio.BranoLioException
import branolio.UploadTicket
import branolio.UrlValidator
import com.mibelor.dualaid.R
import java.net.URI
import org.json.JSONObject

internal object BranoLioResponseParser {

    private fun isValidUrl(value: String): Boolean {
        if (!UrlValidator.isValidUrl(value)) {
            return false
        }
        val uri = URI(value)
        return uri.rawQuery == null &&
            (uri.path.isNullOrEmpty() || uri.path == "/") &&
            (uri.port == -1 || uri.port in 1..65535)
    }

    private fun throwInvalidResponse(): Nothing {
        throw BranoLioException(R.string.apk_upload_invalid_response)
    }

    /**
     * BranoLioExceptions pass through unchanged, and any other exception becomes the
     * invalid-response error.
     */
    fun parse(body: String, pkg: String): UploadAuth = try {
        parseResponse(body, pkg)
    } catch (e: BranoLioException) {
        throw e
    } catch (e: Exception) {
        throwInvalidResponse()
    }

    private fun parseResponse(body: String, pkg: String): UploadAuth {
        val json = JSONObject(body)
        when (json.optInt("code")) {
            // 1 返回上传授权，2 表示服务端已存在该 APK。
            2 -> return UploadAuth.NoAuth
            // The server message is cut to 160 characters before it is kept.
            3 -> throw BranoLioException(
                R.string.apk_upload_server_rejected,
                serverMessage = json.optString("msg").take(160)
            )
            4 -> throw BranoLioException(R.string.apk_upload_server_busy)
            1 -> Unit
            else -> throwInvalidResponse()
        }

        // Only code 1 reaches this point.
        val data = json.optJSONObject("data") ?: throwInvalidResponse()
        val filename = data.optString("filename")
        val token = data.optString("token")
        val host = data.optString("host")

        // optString returns an empty string for missing keys, so absent fields fail these checks;
        // the reply must name the requested package and the upload action.
        val valid = data.optString("pkg") == pkg &&
            data.optString("action") == "upload" &&
            filename.isNotBlank() && token.isNotBlank() && isValidUrl(host)
        if (!valid) {
            throwInvalidResponse()
        }
        return UploadAuth.TicketAuth(UploadTicket(filename, token, host))
    }
}
