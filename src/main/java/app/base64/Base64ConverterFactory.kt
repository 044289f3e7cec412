/*
 * Converts Retrofit bodies with Gson: outgoing objects are serialized to JSON and then
 * Base64-encoded, while incoming bodies are parsed as plain JSON. The factory looks up a Gson
 * TypeAdapter for each declared type and hands it to one of the two nested converters, which
 * Retrofit then calls once per request or response.
 */
package app.base64

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 请求体转为 JSON 后做 Base64 编码，响应体按 JSON 解析
 */
class Base64ConverterFactory(private val gson: Gson) : Converter.Factory() {



    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        Log.d("Base64Convert", "Base64Convert/requestBodyConverter")
        // The unchecked cast to TypeAdapter<Any> lets the generic request converter accept
        // whatever object Retrofit passes in for this type.
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return Base64RequestBodyConverter(adapter)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return Base64ResponseBodyConverter(gson, adapter)
    }


    class Base64RequestBodyConverter<T>(private  val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
        override fun convert(value: T): RequestBody {
            val json = adapter.toJson(value)
            var requestBody: RequestBody? = null
            // Non-empty JSON is encoded as its UTF-8 bytes with Base64.DEFAULT, which wraps lines
            // and adds a trailing newline, yet the JSON media type is kept; an empty string is
            // sent unencoded.
            if (!TextUtils.isEmpty(json)) {
                requestBody = RequestBody.create("application/json;charset=UTF-8".toMediaTypeOrNull(),
                    Base64.encode(json.toByteArray(), Base64.DEFAULT))
            } else {
                requestBody = RequestBody.create("application/json;charset=UTF-8".toMediaTypeOrNull(), json)
            }
            return requestBody

        }
    }

    class Base64ResponseBodyConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) :
        Converter<ResponseBody, T> {

        override fun convert(value: ResponseBody): T {
            // use closes the response body even when reading or the completeness check throws.
            value.use {
                val jsonReader: JsonReader = gson.newJsonReader(value.charStream())
                val result = adapter.read(jsonReader)
                // Content left after the first JSON value, such as a second object, makes the
                // whole conversion fail.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                return result
            }
        }

    }

 }
