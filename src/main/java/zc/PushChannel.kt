package zc

import android.content.Context

/** A device maker's push service that the app can register with. */
interface PushChannel {
    /** The maker's name, as the reports give it. */
    val platform: String

    /** Whether the app uses this channel at all. */
    fun isAvailable(context: Context): Boolean

    /** Whether this device runs the maker's push service. */
    fun isSupported(context: Context): Boolean

    /**
     * A suspend call, so callers must run it in a coroutine. The Java tests wrap it in
     * runBlocking.
     */
    suspend fun register(context: Context, type: PushType)
}
