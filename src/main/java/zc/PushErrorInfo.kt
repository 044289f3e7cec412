package zc

/** A failed registration with a maker's push service. */
data class PushErrorInfo(
    val platform: String,
    val token: String?,
    val errorMessage: String,
    val sdkVersion: String,
)
