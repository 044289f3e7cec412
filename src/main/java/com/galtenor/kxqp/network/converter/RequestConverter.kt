/*
 * Turns a Retrofit request argument into an OkHttp body. A String or org.json value is used
 * through toString, and anything else is serialized with the shared Gson adapter for the declared
 * type. For types other than String, RequestConfig can merge the payload over DeviceInfoParams
 * device fields and can turn the top-level JSON keys into a form body. Any remaining text goes
 * through the config's optional encryption function and is sent as UTF-8 text.
 */
package com.galtenor.kxqp.network.converter

import com.mibelor.dualaid.swipe.GlobalConfig
import com.galtenor.kxqp.network.GsonHolder
import com.galtenor.kxqp.util.DeviceInfoParams
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonWriter

import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import okio.Buffer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Converter

open class RequestConverter<T>(
    private val config: RequestConfig,
    protected val type: Type
) : Converter<T, RequestBody> {

    companion object {
        private val JSON_MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
        private val TEXT_MEDIA_TYPE: MediaType = "text/plain; charset=UTF-8".toMediaType()
        private val CHARSET: Charset = StandardCharsets.UTF_8
    }

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody? {
        return toRequestBody(value)
    }

    @Throws(IOException::class)
    open fun toRequestBody(o: T): RequestBody {
        if (o is ResponseBody) {
            return o as RequestBody
        }
        var content = ""
        if (type == String::class.java || type == JSONObject::class.java || type == JSONArray::class.java) {
            content = o.toString()
        } else {
            val buff = Buffer()
            val output = buff.outputStream()
            val writer = OutputStreamWriter(output, CHARSET)
            // Gson writes into an okio Buffer through a UTF-8 writer, and closing the JsonWriter
            // flushes it, so the buffer is read only after close.
            val jsonWriter: JsonWriter = GsonHolder.gson.newJsonWriter(writer)
            val adapter: TypeAdapter<T> = GsonHolder.gson.getAdapter(
                TypeToken.get(type) as TypeToken<T>
            ) as TypeAdapter<T>
            adapter.write(jsonWriter, o)
            jsonWriter.close()
            content = buff.readByteString().utf8()
        }

        if (type != String::class.java) {
            if (config.addCommonParams()) {
                //添加通用参数到请求体
                try {
                    val application = GlobalConfig.getApplication()
                    val obj = DeviceInfoParams.collectJson(application)
                    // Request keys are copied over the device fields, so a key present in both
                    // keeps the request's value: device {a:1,b:2} plus request {b:3} gives
                    // {a:1,b:2→3}, that is {a:1,b:3}.
                    val requestJson = if (o is JSONObject) o else JSONObject(content)
                    val keys = requestJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        obj.put(key, requestJson.get(key))
                    }
                    content = obj.toString()
                } catch (e: Exception) {
                    // If the content is not a JSON object, for example a top-level array, the
                    // error is printed and the content is sent without common params.
                    e.printStackTrace()
                }
            }
            if (config.useFormBody()) {
                try {
                    val builder = FormBody.Builder()
                    val contentJson = JSONObject(content)
                    val keys = contentJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // Nested objects and arrays are flattened to their JSON text. addEncoded
                        // keeps existing percent escapes instead of encoding them again.
                        val value = contentJson.get(key).toString()
                        builder.addEncoded(key, value)
                    }
                    // A form body returns here, before logging and encryption, so encryptFunction
                    // never applies to it. If the JSON cannot be parsed, the code falls through
                    // and the text body is used instead.
                    return builder.build()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        GsonHolder.debugLazy { "convert: content = $content" }
        config.encryptFunction()?.let {
            // The function's output replaces the content and is cast to String before it is sent.
            content = it.apply(content) as String
        }
        GsonHolder.debugLazy { "convert: encrypted content = $content" }
        // JSON content is also labelled text/plain with UTF-8.
        return content.toRequestBody(TEXT_MEDIA_TYPE)
    }
}
