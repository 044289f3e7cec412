package app.cloud.config

import com.android.app.cloud.data.CloudConfig
import com.google.gson.Gson

/**
 * One shared Gson instance, which is thread-safe, handles both directions for CloudConfig.
 */
object CloudConfigCodec {
    private val GSON = Gson()

    /**
     * Throws JsonSyntaxException on malformed input, and an empty string yields null despite the
     * non-null return type.
     */
    fun fromJson2(json: String): CloudConfig = GSON.fromJson(json, CloudConfig::class.java)

    fun toJson2(config: CloudConfig): String = GSON.toJson(config)
}
