/*
 * Adds a JSON Content-Type header and a device-user header to every outgoing request; the
 * device-user value is the Base64 encoding of the value from NetRequestUtil.
 */
package com.galtenor.kxqp.network.interceptor

import android.content.Context
import android.util.Base64
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.network.NetRequestUtil
import java.io.UnsupportedEncodingException
import okhttp3.Interceptor
import okhttp3.Response

/**
 *  @desc 拦截器类:增加请求的Header
 */
class HeaderInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var headerValue: String? = null
        var encode: String? = null
        try {
            headerValue = NetRequestUtil.getHeaderValue(context)
            // Base64.DEFAULT wraps its output with line breaks; the regex strips whitespace so the
            // header value stays on one line.
            encode = Base64.encodeToString(headerValue.toByteArray(charset("UTF-8")), Base64.DEFAULT)
                .replace("[\\s*\t\n\r]".toRegex(), "")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil.d(TAG, "getRetrofitInstance: $encode")
        // If building the value failed, the header is still added with an empty value; addHeader
        // keeps any existing header of the same name.
        val build =
            chain.request().newBuilder().addHeader("Content-Type", "application/json")
                .addHeader("device-user", encode ?: "").build()
        return chain.proceed(build)
    }

    companion object {
        const val TAG: String = "HeaderInterceptor"
    }
}
