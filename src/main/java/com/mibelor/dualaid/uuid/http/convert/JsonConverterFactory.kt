/*
 * Plugs Gson into Retrofit with an asymmetric wire format: request bodies are serialized to JSON
 * and then Base64-encoded, while response bodies are parsed as plain JSON with no decoding step.
 * Both converters ask the shared Gson instance for a TypeAdapter of the declared Retrofit type, so
 * any adapters registered on that Gson apply in both directions. A response must hold exactly one
 * JSON value.
 */
package com.mibelor.dualaid.uuid.http.convert

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

class JsonConverterFactory
/**
 * Create an instance using `gson` for conversion. Encoding to JSON and
 * decoding from JSON (when no charset is specified by a header) will use UTF-8.
 */
(
    private val gson: Gson,
) :
    Converter.Factory() {
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody> {
        Log.d("Base64Convert", "Base64Convert/requestBodyConverter")
        val adapter = gson.getAdapter(TypeToken.get(type))
        return RequestBodyConverter(adapter)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *> {
        @Suppress("UNCHECKED_CAST")
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any?>
        return ResponseBodyConverter(gson, adapter)
    }


    class ResponseBodyConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T?>
    ) : Converter<ResponseBody, T?> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T? {
            val jsonReader = gson.newJsonReader(value.charStream())
            // use closes the response body whether reading succeeds or throws.
            value.use {
                val result = adapter.read(jsonReader)
                // Rejects trailing content after the first value; for example, a body of
                // {"a":1}{"b":2} fails here instead of silently dropping the second object.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                return result
            }
        }
    }

    class RequestBodyConverter<T>(private val adapter: TypeAdapter<T>) : Converter<T?, RequestBody> {
        override fun convert(value: T?): RequestBody {
            val json: String = adapter.toJson(value)
            if (!TextUtils.isEmpty(json)) {
                // Non-empty JSON is sent Base64-encoded
                val base64: ByteArray =
                    Base64.encode(json.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                // Base64.DEFAULT inserts a line break every 76 output characters and ends with a
                // newline. The content type still declares JSON even though the bytes are Base64
                // text.
                return base64.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
            } else {
                // Empty serializer output is sent as-is, without Base64.
                return json.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
            }
        }
    }
}
