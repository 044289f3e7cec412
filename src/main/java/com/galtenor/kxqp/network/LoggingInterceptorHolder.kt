/*
 * Supplies an OkHttp body-level logging interceptor only when LogUtil.enabled is set, and null
 * otherwise; invoking the object as a Function0 builds a fresh interceptor on every call.
 */
package com.galtenor.kxqp.network

import com.mibelor.dualaid.util.LogUtil

import okhttp3.logging.HttpLoggingInterceptor

internal object LoggingInterceptorHolder : Function0<HttpLoggingInterceptor?> {

    override fun invoke(): HttpLoggingInterceptor? {
        return createLoggingInterceptor()
    }

    fun createLoggingInterceptor(): HttpLoggingInterceptor? {
        var interceptor: HttpLoggingInterceptor? = null
        if (LogUtil.enabled) {
            interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
        }
        return interceptor
    }

}
