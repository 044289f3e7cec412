/*
 * Holds one shared Gson and three lazily built Retrofit services for the same base host, which
 * differ in header interceptor and body converter. api uses Gson and no header interceptor.
 * converterServerApi adds the shared header interceptor with the string converter, and
 * serverInterceptApi adds it with the JSON converter. Each client also gets a body-level logging
 * interceptor, but only when verbose logging is on. createLambdaObserver wraps two callbacks into
 * an observer, which the Observable extension uses.
 */
package aj

import com.mibelor.dualaid.util.LogUtil

import com.galtenor.kxqp.util.CommonData

import com.google.gson.Gson

import dj.HeaderInterceptorHolder

import bj.JsonConverterFactory
import bj.StringConverterFactory

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    
    val gson: Gson = Gson()

    /**
     * Evaluated once, on first use by any client, so changing LogUtil.verbose afterwards neither
     * adds logging to nor removes it from clients already built.
     */
    private val loggingInterceptor: HttpLoggingInterceptor? by lazy {
        if (LogUtil.verbose) {
            HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
        } else {
            null
        }
    }

    
    
    /**
     * Built on first access. The base URL is read from CommonData at that moment, so later changes
     * to it are not seen by this instance.
     */
    private val interceptedApi: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(CommonData.userIconServerHostUrlSsl)
            .client(attachInterceptor(OkHttpClient().newBuilder().addInterceptor(HeaderInterceptorHolder.provideInterceptor()), loggingInterceptor).build())
            .addConverterFactory(JsonConverterFactory)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    private val defaultApi: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(CommonData.userIconServerHostUrlSsl)
            .client(attachInterceptor(OkHttpClient().newBuilder(), loggingInterceptor).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    private val converterApi: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(CommonData.userIconServerHostUrlSsl)
            .client(attachInterceptor(OkHttpClient().newBuilder().addInterceptor(HeaderInterceptorHolder.provideInterceptor()), loggingInterceptor).build())
            .addConverterFactory(StringConverterFactory)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * 拦截器不为空时添加到builder
     */
    private fun attachInterceptor(
        builder: OkHttpClient.Builder,
        interceptor: Interceptor?
    ): OkHttpClient.Builder {
        // With a null interceptor the builder is returned unchanged, so non-verbose clients carry
        // no logging interceptor at all.
        return builder.apply {
            interceptor?.let(::addInterceptor)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun <T : Any> createLambdaObserver(
        onNext: Consumer<in T>,
        onError: Consumer<in Throwable>
    ): LambdaObserver<T> {
        // Completion is a no-op and the subscribe consumer ignores the Disposable, so callers only
        // ever receive items and errors.
        return LambdaObserver(
            onNext,
            onError,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
    }

    // 空实现，不输出日志
    @JvmStatic
    fun logDebug(msg: () -> String) {
    }

    @JvmStatic
    val api: ApiService
        get() = defaultApi

    val converterServerApi: ApiService
        get() = converterApi

    @JvmStatic
    val serverInterceptApi: ApiService
        get() =
            interceptedApi
}
