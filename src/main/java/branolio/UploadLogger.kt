/*
 * Gives the upload flow a single place to send per-package info and error messages.
 */
package branolio

/**
 * 上传流程日志；当前不输出任何内容。
 */
internal object UploadLogger {
    fun logInfo(pkg: String, message: String) {}

    fun logError(pkg: String, stage: String, error: Exception) {}
}
