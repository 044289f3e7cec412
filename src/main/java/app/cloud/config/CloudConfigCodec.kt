package app.cloud.config

import com.android.app.cloud.data.CloudAppConfigBean
import com.google.gson.Gson

/**
 * One shared Gson instance, which is thread-safe, handles both directions for the cloud app config (CloudAppConfigBean).
 */
object CloudConfigCodec {
    private val GSON = Gson()

    /**
     * Throws JsonSyntaxException on malformed input, and an empty string yields null despite the
     * non-null return type.
     */
    fun fromJson2(json: String): CloudAppConfigBean = GSON.fromJson(json, CloudAppConfigBean::class.java)

    fun toJson2(config: CloudAppConfigBean): String = GSON.toJson(config)
}
