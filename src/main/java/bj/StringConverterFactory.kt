package bj

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/** Plain-text bodies: a String is sent as it is and a String answer is read whole. */
object StringConverterFactory : Converter.Factory() {
    private val TEXT = "text/plain; charset=UTF-8".toMediaType()

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        if (type != String::class.java) {
            // Returning null lets Retrofit ask the next converter factory, so the order in which
            // factories are added decides who handles other types.
            return null
        }
        return Converter<String, RequestBody> { value -> value.toRequestBody(TEXT) }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (type != String::class.java) {
            return null
        }
        // use closes the body once it has been read whole.
        return Converter<ResponseBody, String> { body -> body.use { it.string() } }
    }
}
