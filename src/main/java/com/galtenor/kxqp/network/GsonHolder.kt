package com.galtenor.kxqp.network

import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.RetrofitUtil
import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Gson of the network layer and the two NetworkApi instances that answer with Observables:
 * getNetworkApi goes through the shared client (with the domain interceptor once it is set), and
 * getBackupService through a client without it, so that looking up the backup-service domain can
 * never fall back on itself.
 */
object GsonHolder {

    private const val TAG = "GsonHolder"

    @JvmStatic
    val gson: Gson = Gson()

    /**
     * Built on first use; its client and base URL are fixed from then on.
     */
    private val sharedApi: NetworkApi by lazy {
        create(RetrofitUtil.createOkHttpClient(null, null))
    }

    /**
     * The plain client has no domain interceptor, so backup-domain lookups cannot loop back on
     * themselves.
     */
    private val plainApi: NetworkApi by lazy {
        create(RetrofitUtil.sOkHttpClient)
    }

    private fun create(client: okhttp3.OkHttpClient): NetworkApi {
        // Both APIs share the one Gson and the base URL; only the client differs.
        return Retrofit.Builder()
            .baseUrl(CommonData.userIconServerHostUrlSsl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(client)
            .build()
            .create(NetworkApi::class.java)
    }

    @JvmStatic
    fun getNetworkApi(): NetworkApi = sharedApi

    @JvmStatic
    fun getBackupService(): NetworkApi = plainApi

    /** Logs the message only when logging is on; the text is built only then. */
    @JvmStatic
    fun debugLazy(message: () -> String) {
        if (LogUtil.enabled) {
            LogUtil.d(TAG, message())
        }
    }
}
