package aj

import android.content.Context
import android.content.Intent
import com.mibelor.dualaid.ServiceStarter
import com.galtenor.kxqp.util.CommonData
import com.mibelor.dualaid.util.LogUtil
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Entry to the app's server API for the screens: the service with the common headers, a Retrofit
 * over the same base URL, and the account calls made through them.
 */
object AppInitializer {
    private const val TAG = "AppInitializer"

    private var appContext: Context? = null

    /**
     * Built on first use only, so the base URL is read then and later changes do not reach it.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(CommonData.userIconServerHostUrlSsl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }

    /** The service whose calls carry the common headers. */
    @JvmStatic
    fun getApiService(): ApiService = ApiClient.serverInterceptApi

    /**
     * The context is not used; every caller gets the one shared instance.
     */
    @JvmStatic
    fun getRetrofit(context: Context): Retrofit = retrofit

    /** Keeps the application for the calls made after sign-in. */
    fun setup(context: Context) {
        // Only the application context is kept, so no activity is held beyond its life.
        appContext = context.applicationContext
    }

    /**
     * Runs the steps after sign-in: the main service pulls the user's membership from the server
     * (UserInfoSync); the callback, if any, is told when they are started.
     */
    fun start(context: Context, callback: Runnable?) {
        LogUtil.info(TAG, "start")
        val intent = Intent(context.packageName + ".action.pull.info.about.vip.freepay.login")
        // The explicit class means only the main service receives this intent.
        intent.setClassName(context, ServiceStarter.MAIN_SERVICE)
        ServiceStarter.start(context, intent)
        // The callback runs as soon as the start is requested, not after the pull has finished.
        callback?.run()
    }

    /** Called once an app has been added to the space. */
    fun initApp(context: Context, packageName: String) {
        LogUtil.info(TAG, "initApp: $packageName")
    }

    /**
     * Asks the server whether the phone number and password belong to the account (action: which
     * of the two ways the user chose). Blocking; run it off the main thread.
     */
    fun verifyAccount(context: Context, phone: String?, password: String?, action: Int): Boolean {
        return try {
            val body = JSONObject()
                .put("phone", phone)
                .put("password", password)
                .put("action", action)
                .toString()
            // No call or no response counts as a failed check.
            val response = ApiClient.converterServerApi.postVerifyPhone(body)?.execute() ?: return false
            // use closes the body after reading it; a missing body fails the check.
            val text = response.body()?.use { it.string() } ?: return false
            // Only code 0 passes; a missing code reads as -1 and fails.
            JSONObject(text).optInt("code", -1) == 0
        } catch (e: Exception) {
            // Any network or parsing error is logged and reads as false.
            LogUtil.warn(TAG, "verifyAccount: $e")
            false
        }
    }
}
