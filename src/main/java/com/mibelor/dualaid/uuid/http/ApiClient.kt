/*
 * Builds Retrofit service proxies through a factory held in the companion object, sharing one Gson
 * instance and one lazily created Retrofit client.
 */
package com.mibelor.dualaid.uuid.http

import com.mibelor.dualaid.uuid.http.convert.JsonConverterFactory
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class ApiClient {

    companion object {

        val gson = Gson()
        private var retrofit: Retrofit? = null
        val factory = ServiceFactory()
    }

    class ServiceFactory {

        val gson
            get() = ApiClient.gson

        /**
         * The first call builds and caches the Retrofit; later calls reuse it and ignore their own
         * baseUrl.
         */
        fun <T> create(klass: Class<T>, baseUrl: String) =
            (retrofit ?: buildRetrofit(baseUrl)
                .also { retrofit = it }).create(klass)

        private fun buildRetrofit(baseUrl: String): Retrofit {
            // Only connect and write timeouts are set, each at 15 seconds.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JsonConverterFactory(gson))
                .client(client)
                .build()
        }

    }

}
