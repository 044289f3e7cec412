package branolio

/** The steps of an APK upload, in the order they are passed. */
enum class UploadPhase {
    /**
     * Reordering these constants changes their ordinals.
     */
    CHECKING,
    READY,
    PREPARING,
    AUTHORIZING,
    UPLOADING,
    CANCELLING,
    SUCCESS,
    EXISTS,
    ERROR,
}
