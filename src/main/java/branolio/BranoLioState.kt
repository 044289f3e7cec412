/*
 * Immutable snapshot keyed by phase, whose other fields default to null or zero when omitted.
 */
package branolio

internal data class BranoLioState(
    val phase: UploadPhase,
    val metadata: BranoLioMetadata? = null,
    val record: BranoLioRecord? = null,
    val progress: Int = 0,
    val errorId: Int = 0,
    val serverMessage: String? = null,
)
