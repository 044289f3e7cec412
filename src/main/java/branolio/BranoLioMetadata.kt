/*
 * Describes an uploaded artifact and serialises some of its fields into the JSON request body.
 * sha256 and size are not sent, and apkCount only chooses the ext value.
 */
package branolio

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

data class BranoLioMetadata(
    val packageName: String,
    val versionCode: Long,
    val versionName: String,
    val signatureMd5: String,
    val sha256: String,
    val size: Long,
    val appName: String,
    val apkCount: Int,
) {
    val extension: String
        get() = if (apkCount > 1) "zip" else "apk"

    fun toJson(): String = JSONObject().apply {
        put("pkg", packageName)
        put("pkgName", appName)
        put("ver", versionCode)
        put("verName", versionName)
        put("ext", extension)
        // An empty signature leaves the key out entirely rather than sending an empty string.
        if (signatureMd5.isNotEmpty()) put("signatureMd5", signatureMd5)
    }.toString()

    fun toRequestBody(): RequestBody =
        toJson().toRequestBody("application/json; charset=utf-8".toMediaType())
}
