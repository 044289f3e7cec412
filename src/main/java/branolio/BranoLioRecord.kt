/*
 * Immutable value where only sha256, filename and uploadedAt must be given and the rest default.
 */
package branolio

internal data class BranoLioRecord(
    val sha256: String,
    val filename: String?,
    val uploadedAt: Long,
    val downloadUrl: String? = null,
    val urlExpiresAt: Long = 0L,
    val alreadyExists: Boolean = false,
)
