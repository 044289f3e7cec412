package upload

import android.util.Base64
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Upload tokens read once: a token is "accessKey:signature:policy" with the policy as URL-safe
 * Base64 JSON, whose "deadline" (Unix seconds) says until when the token may be used.
 */
object UploadTokenCache {
    /**
     * Entries are only added here, so a token's deadline is read from its text at most once per
     * process.
     */
    private val entries = ConcurrentHashMap<String, Entry>()

    class Entry(val deadlineSeconds: Long) {
        /** Whether the token stays valid for at least the given number of seconds more. */
        fun isFresh(marginSeconds: Long): Boolean =
            deadlineSeconds - System.currentTimeMillis() / 1000 > marginSeconds
    }

    /** The token's entry, or null when it can't be read. */
    @JvmStatic
    fun get(token: String): Entry? {
        // A cached entry is returned as is; its freshness is for the caller to check.
        entries[token]?.let { return it }
        val parts = token.split(':')
        if (parts.size != 3) return null
        return try {
            val policy = String(Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
            val deadline = JSONObject(policy).optLong("deadline", 0L)
            // A missing, zero or negative deadline gives null and nothing is cached, so the same
            // token is parsed again on the next call.
            if (deadline <= 0L) null else Entry(deadline).also { entries[token] = it }
        } catch (e: Exception) {
            null
        }
    }
}
