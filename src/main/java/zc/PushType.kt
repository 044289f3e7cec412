package zc

/** Which push a channel is registered for. */
enum class PushType {
    /** The device maker's own push service. */
    MANUFACTURER,
}
