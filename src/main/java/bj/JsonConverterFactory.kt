package bj

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * JSON bodies both ways: org.json objects and strings are sent as they are, everything else goes
 * through Gson.
 */
object JsonConverterFactory : Converter.Factory() {
    private val JSON = "application/json; charset=UTF-8".toMediaType()
    /**
     * Gson takes every type not matched here, so neither converter method returns null.
     */
    private val gson = GsonConverterFactory.create(Gson())

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Only an exact type match is handled here; a JSONArray or a subclass goes to Gson. A
        // String must already hold JSON text, because it is sent without quoting.
        if (type == JSONObject::class.java || type == String::class.java) {
            return Converter<Any, RequestBody> { value -> value.toString().toRequestBody(JSON) }
        }
        return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (type == JSONObject::class.java) {
            // use closes the body after reading it. A body that is not a JSON object throws
            // JSONException.
            return Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } }
        }
        if (type == String::class.java) {
            // Returns the raw text, not parsed as JSON.
            return Converter<ResponseBody, String> { body -> body.use { it.string() } }
        }
        return gson.responseBodyConverter(type, annotations, retrofit)
    }
}
