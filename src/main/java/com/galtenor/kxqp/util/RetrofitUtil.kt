/*
 * Builds Retrofit services over OkHttp clients that all derive from one shared base client, and
 * turns raw ResponseBody calls into string callbacks or a blocking string result. init must run
 * before create or createFolderRequest, since it fills the two lateinit Retrofit fields:
 * folderRetrofit against the folder host and busRetrofit against the default base URL. Each client
 * comes from sOkHttpClient.newBuilder() in createOkHttpClient, so every Retrofit instance shares
 * one connection pool and dispatcher. The enqueue overloads all funnel into the
 * NetworkRequester.Callback version, whose adapter reports each result on the main looper.
 */
package com.galtenor.kxqp.util

import android.text.TextUtils
import android.util.Log
import com.mibelor.dualaid.account.HttpClient
import com.mibelor.dualaid.shortcut.ConfigCallback
import com.mibelor.dualaid.shortcut.NetworkRequester
import com.mibelor.dualaid.util.LogUtil
import retrofit2.converter.gson.GsonConverterFactory
import com.galtenor.kxqp.util.retrofit.NetService
import com.galtenor.kxqp.util.retrofit.StringConverterFactory
import okhttp3.Call
import okhttp3.Connection
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

object RetrofitUtil {

    private const val TAG: String = "RetrofitUtil"
    /**
     * Fallback used whenever a caller passes a null or empty base URL.
     */
    private var baseUrl = CommonData.userIconServerHostUrlSsl
    private lateinit var folderRetrofit: Retrofit
    private lateinit var busRetrofit: Retrofit
    /**
     * Read each time a client is built, so setDomainInterceptor only affects clients created after
     * the call.
     */
    private var domainInterceptor: Interceptor? = null

    /**
     * 设置域名拦截器
     */
    fun setDomainInterceptor(domainInterceptor: Interceptor?) {
        this.domainInterceptor = domainInterceptor
    }

    fun init(domainInterceptor: Interceptor?) {
        folderRetrofit =
            getRetrofitInstance(CommonData.folderHostUrlSsl, domainInterceptor)
        // A null base URL makes this instance use the default baseUrl field.
        busRetrofit = getRetrofitInstance(null, domainInterceptor)
    }

    fun getRetrofitInstance(): Retrofit {
        return getRetrofitInstance(null, null)
    }

    fun getRetrofitInstance(baseUrl: String?, interceptor: Interceptor?): Retrofit {
        return getRetrofitInstance(baseUrl, interceptor, null)
    }

    fun getRetrofitInstance(
        baseUrl: String?,
        interceptor: Interceptor?,
        dns: Dns?
    ): Retrofit {
        // TextUtils.isEmpty treats both null and "" as missing; the !! then throws if the fallback
        // is null as well.
        val mBaseUrl = if (TextUtils.isEmpty(baseUrl)) RetrofitUtil.baseUrl else baseUrl
        // Retrofit asks converter factories in the order added, so StringConverterFactory gets the
        // first chance at each type and Gson handles what it declines.
        val retrofit = Retrofit.Builder()
            .baseUrl(mBaseUrl!!)
            .addConverterFactory(StringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .client(createOkHttpClient(interceptor, dns))
            .build()
        return retrofit
    }

    val eventListener: EventListener = object : EventListener() {
        // 统计连接池状态
        private var totalRequests = 0
        // Counts distinct connections seen in connectionAcquired; totalRequests counts
        // connectStart calls, which OkHttp makes only when it opens a new connection.
        private var newConnections = 0
        // Holds identity hash codes; add returns false for a connection acquired again, so only
        // its first acquisition raises newConnections.
        private val acquiredConnections: MutableSet<Int> = LinkedHashSet()
        override fun connectStart(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy
        ) {
            super.connectStart(call, inetSocketAddress, proxy)
            Log.d(
                TAG,
                "connectStart: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy"
            )
            // 1. 统计总请求
            totalRequests++
        }

        override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
        ) {
            // Only logs; the failed attempt was already counted in totalRequests by connectStart.
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
            Log.d(
                TAG,
                "connectFailed: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy, protocol = $protocol, ioe = $ioe"
            )
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            super.connectionReleased(call, connection)
            Log.d(
                "TCP复用--test",
                "connectionReleased: connection = " + connection.socket() +
                        ", 连接释放: " + connection.hashCode() +
                        ", 新连接: " + newConnections +
                        ", 总请求: " + totalRequests +
                        ", 复用率: " + reuseRate() * 100 + "%"
            )
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            super.connectionAcquired(call, connection)
            // 2. 记录新连接创建
            val connectionId = System.identityHashCode(connection)
            if (acquiredConnections.add(connectionId)) {
                newConnections++
            }
            Log.d(
                "TCP复用--test",
                "connectionAcquired: " +
                        "connection = " + connection.socket() +
                        ", pid = " + android.os.Process.myPid() +
                        ", url = " + call.request().url + " ,thread = " + Thread.currentThread()
                    .getId() +
                        ", 连接获取: " + connection.hashCode() +
                        ", 新连接: " + newConnections +
                        ", 总请求: " + totalRequests +
                        ", 复用率: " + reuseRate() * 100 + "%"
            )
        }

        override fun secureConnectStart(call: Call) {
            super.secureConnectStart(call)
            Log.d(TAG, "secureConnectStart: call = $call")
        }

        // 3. 计算复用率（总请求 - 新连接） / 总请求
        fun reuseRate(): Float {
            // For example, 4 connectStart calls and 3 distinct acquired connections give (4 - 3) /
            // 4 = 0.25, logged as 25.0%.
            return if (totalRequests > 0) {
                (totalRequests - newConnections) / totalRequests.toFloat()
            } else {
                0.0f // 避免除零错误
            }
        }
    }

    /**
     * The pool keeps at most 50 idle connections, each evicted after 30 seconds idle; clients
     * built from newBuilder share this pool and dispatcher, so connections can be reused across
     * all Retrofit instances made here.
     */
    val sOkHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectionPool(ConnectionPool(50, 30, TimeUnit.SECONDS))
        .dispatcher(Dispatcher())
        .build()

    fun createOkHttpClient(
        interceptor: Interceptor?,
        dns: Dns?
    ): OkHttpClient {
        // Only connect and write timeouts are set to 20 seconds; the read timeout keeps the base
        // client's value.
        val builder = sOkHttpClient.newBuilder()
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
            .writeTimeout(20000, TimeUnit.MILLISECONDS)
        // Application interceptors run in the order added: the caller's, then the logger, then the
        // domain interceptor, so the logger sees each request before the domain interceptor acts
        // on it.
        if (interceptor != null) {
            builder.addInterceptor(interceptor)
        }
        if (dns != null) {
            builder.dns(dns)
        }
        if (LogUtil.enabled) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // BODY level logs headers and full bodies, and is added only while LogUtil.enabled is
            // set.
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(httpLoggingInterceptor)
        }
        /**
         * 添加域名拦截器
         */
        if (domainInterceptor != null) {
            builder.addInterceptor(domainInterceptor!!)
        }
        return builder.build()
    }

    /**
     * 创建文件夹请求体
     *
     * @return NetService
     */
    fun createFolderRequest(): NetService {
        return createFolderRequest(NetService::class.java)
    }

    /**
     * 创建文件夹请求体服务
     *
     * @param service Class<T>
     * @return T
     */
    fun <T> createFolderRequest(service: Class<T>): T {
        // Throws UninitializedPropertyAccessException if init has not run yet.
        return folderRetrofit.create(service)
    }

    /**
     * 创建请求体
     *
     * @return NetService
     */
    fun create(): NetService {
        return create(NetService::class.java)
    }

    /**
     * 创建请求体服务
     *
     * @param service Class<T>
     * @return T
     */
    fun <T> create(service: Class<T>): T {
        // Uses busRetrofit, so it also needs init to have run first.
        return busRetrofit.create(service)
    }

    fun enqueueRetrofitCall(
        responseBodyCall: retrofit2.Call<ResponseBody>?,
        callback: NetworkRequester.Callback
    ) {
        // A null call is reported at once on the caller's thread, while enqueued calls report
        // later through the main looper.
        if (responseBodyCall == null) {
            callback.onFailed("responseBodyCall is null")
        } else {
            responseBodyCall.enqueue(CallbackAdapter(callback))
        }
    }

    /** The same for the callers that hold an HttpClient callback (the same two answers). */
    fun enqueueRetrofitCall(
        responseBodyCall: retrofit2.Call<ResponseBody>?,
        callback: HttpClient.HttpCallback
    ) {
        // Wraps the HttpClient callback so both success and failure reach it through the shared
        // CallbackAdapter path.
        enqueueRetrofitCall(responseBodyCall, object : NetworkRequester.Callback {
            override fun onSuccess(response: String?) = callback.onSuccess(response)
            override fun onFailed(error: String?) = callback.onFailed(error)
        })
    }

    /** The same for the callers that hold a ConfigCallback callback. */
    fun enqueueRetrofitCall(
        responseBodyCall: retrofit2.Call<ResponseBody>?,
        callback: ConfigCallback.Callback
    ) {
        enqueueRetrofitCall(responseBodyCall, object : NetworkRequester.Callback {
            override fun onSuccess(response: String?) = callback.onSuccess(response)
            override fun onFailed(error: String?) = callback.onFailed(error)
        })
    }

    /**
     * Answers on the main thread, as Retrofit does on Android by default (its callers update their
     * screens from the answer); the body is read on the network thread first.
     */
    private class CallbackAdapter(private val callback: NetworkRequester.Callback) :
        Callback<ResponseBody> {
        /**
         * Posting to the main looper defers each callback until after onResponse or onFailure has
         * returned.
         */
        private val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())

        override fun onResponse(
            call: retrofit2.Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.isSuccessful) {
                // string() reads the whole body and closes it, so it is read once here and the
                // text is handed on; a null body gives onSuccess(null).
                val body = response.body()?.string()
                mainHandler.post { callback.onSuccess(body) }
            } else {
                // A non-2xx response passes the error body text, possibly null, to onFailed.
                val error = response.errorBody()?.string()
                mainHandler.post { callback.onFailed(error) }
            }
        }

        override fun onFailure(
            call: retrofit2.Call<ResponseBody>,
            t: Throwable
        ) {
            // The message may be null, so onFailed can receive null here too.
            mainHandler.post { callback.onFailed(t.message) }
        }
    }

    /**
     * Blocks until the response arrives; returns null for a null call, a non-2xx status, a null
     * body or any thrown exception, including Android's NetworkOnMainThreadException when called
     * on the main thread.
     */
    fun executeRetrofitCall(responseBodyCall: retrofit2.Call<ResponseBody>?): String? {
        if (responseBodyCall != null) {
            try {
                val response =
                    responseBodyCall.execute()
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    return responseBody?.string()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

}
