package upload

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

/**
 * Uploads a file to the cloud storage as one form upload (fields token, key, crc32, the extra
 * params and the file) to the first host of the zone. Runs on its own thread; the completion is
 * told once, on that thread, with the key, the outcome and the server's JSON answer.
 */
class QiniuUploadManager(private val config: QiniuUploadConfig) {

    fun put(
        file: File,
        key: String,
        token: String,
        completion: (String, QiniuResponseInfo?, JSONObject?) -> Unit,
        options: QiniuUploadOptions?,
    ) {
        // Each upload gets its own thread, and the completion also runs on it, not on the main
        // thread.
        Thread({
            val (info, response) = upload(file, key, token, options)
            completion(key, info, response)
        }, "QiniuUpload").start()
    }

    private fun upload(
        file: File, key: String, token: String, options: QiniuUploadOptions?
    ): Pair<QiniuResponseInfo, JSONObject?> {
        // Without a signal the upload is never treated as cancelled.
        val cancelled = options?.cancellationSignal ?: { false }
        // Only the zone's first host is tried; with none, no request is made.
        val host = config.zone?.hosts?.firstOrNull()
            ?: return QiniuResponseInfo(QiniuResponseInfo.NETWORK_ERROR, null, "no upload host") to null
        val url = (if (config.useHttps) "https://" else "http://") + host + "/"
        return try {
            val form = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("key", key)
            // The CRC reads the whole file once before it is sent.
            if (options?.checkCrc == true) {
                form.addFormDataPart("crc32", crc32(file).toString())
            }
            // Extra params are added after token and key, with their names used as given.
            options?.params?.forEach { (name, value) -> form.addFormDataPart(name, value) }
            form.addFormDataPart("file", file.name, ProgressBody(file, options, key, cancelled))
            val request = okhttp3.Request.Builder().url(url).post(form.build()).build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                val json = try { JSONObject(text) } catch (e: Exception) { null }
                // For a status other than 200, the JSON "error" text is used. The body's first 160
                // characters are used only when the answer is not JSON.
                val error = if (response.code == 200) null else json?.optString("error") ?: text.take(160)
                QiniuResponseInfo(response.code, response.header("X-Reqid"), error) to json
            }
        } catch (e: IOException) {
            // Cancellation is known only by asking the signal again after the failure. A cancel
            // inside writeTo surfaces here as CANCELLED.
            val status = if (cancelled()) QiniuResponseInfo.CANCELLED else QiniuResponseInfo.NETWORK_ERROR
            QiniuResponseInfo(status, null, e.toString()) to null
        }
    }

    private fun crc32(file: File): Long {
        val crc = CRC32()
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                crc.update(buffer, 0, n)
            }
        }
        return crc.value
    }

    /** Streams the file and reports the share sent; stops with an IOException once cancelled. */
    private class ProgressBody(
        private val file: File,
        private val options: QiniuUploadOptions?,
        private val key: String,
        private val cancelled: () -> Boolean,
    ) : RequestBody() {
        override fun contentType() = (options?.mimeType ?: "application/octet-stream").toMediaTypeOrNull()

        override fun contentLength() = file.length()

        override fun writeTo(sink: BufferedSink) {
            // The total is at least 1 so an empty file does not divide by zero. For example, 1 MiB
            // sent of 4 MiB reports 0.25.
            val total = file.length().coerceAtLeast(1L)
            var sent = 0L
            file.source().use { source ->
                while (true) {
                    // This is checked before each chunk of up to 64 KiB, so a cancel stops the
                    // upload within one chunk.
                    if (cancelled()) throw IOException("cancelled")
                    val n = source.read(sink.buffer, 64 * 1024L)
                    if (n < 0) break
                    sink.emit()
                    sent += n
                    options?.progressHandler?.invoke(key, sent.toDouble() / total)
                }
            }
        }
    }

    companion object {
        /**
         * One client serves all managers: 15 s to connect, and 60 s each for writing and reading.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
