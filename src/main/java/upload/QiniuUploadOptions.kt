package upload

/**
 * Settings of one upload: extra form parameters, the file's mime type, whether the server checks
 * the CRC32, a progress callback (key, fraction 0..1) and a cancellation check.
 */
class QiniuUploadOptions(
    val params: Map<String, String>?,
    val mimeType: String?,
    val checkCrc: Boolean,
    val progressHandler: ((String, Double) -> Unit)?,
    val cancellationSignal: (() -> Boolean)?,
)
