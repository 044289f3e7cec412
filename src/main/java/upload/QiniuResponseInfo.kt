package upload

/**
 * The outcome of one upload request. Status -1 means the network failed before an answer came,
 * -2 that the upload was cancelled.
 */
class QiniuResponseInfo(
    val statusCode: Int,
    val reqId: String?,
    val error: String?,
) {
    /**
     * A 200 that still carries an error text does not count as ok.
     */
    val isOk: Boolean
        get() = statusCode == 200 && error == null

    val isCancelled: Boolean
        get() = statusCode == CANCELLED

    /**
     * This is set when the request failed or no upload host was known.
     */
    val isNetworkBroken: Boolean
        get() = statusCode == NETWORK_ERROR

    val isServerError: Boolean
        get() = statusCode in 500..599

    companion object {
        const val NETWORK_ERROR = -1
        const val CANCELLED = -2
    }
}
