/*
 * Wraps the app's HTTP traffic in one singleton: it builds three Retrofit clients when first
 * touched, and its methods either upload ad results or pull config that they save into local
 * preferences. Each ad-result upload stream keeps at most one failed JSON payload in preferences.
 * The next upload of that stream resends the payload first through a variant that only clears it
 * on success. Most pulls use enqueue and write their results from the callbacks.
 * pullWechatTipsConfig, pullGoodsPayTypeConfig, getWeekNoAdConfig and runClientActiveReport call
 * execute() and block, so callers must be off the main thread. Client-activity reporting is gated
 * by clientActiveRunning and by the last report date and time saved in "app_info".
 */
package com.galtenor.kxqp.network

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.android.abtest.AbTestManager
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.apps.NetworkParamUtil
import com.android.date.DateUtil
import com.android.ip.iptool.IpTool
import com.android.nuser.NUserHelper
import com.example.bytedancebi.BiManager
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.GUB
import com.mibelor.dualaid.VersionManager
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.common.prefs.CloudPhonePrefs
import com.mibelor.dualaid.shortcut.AppRepository
import com.mibelor.dualaid.shortcut.ConfigCallback
import com.mibelor.dualaid.account.AccountCache
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.model.LocalAppDefendBean
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.WechatTipsBean
import com.galtenor.kxqp.network.dns.Ipv4Dns
import com.galtenor.kxqp.network.interceptor.HeaderInterceptor
import com.galtenor.kxqp.pay.PayHandleUtil
import com.galtenor.kxqp.pay.ali.GoodsPayType
import com.galtenor.kxqp.splash.bean.AdPubBean
import com.galtenor.kxqp.splash.bean.AdPubPostBean
import com.galtenor.kxqp.splash.bean.ParallelAdTimeBean
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Holds no per-call state apart from clientActiveRunning and lastCityIpPullTime. Every network
 * method takes a Context, and that context is used for preferences and for the HeaderInterceptor
 * of any client built during the call.
 */
object NetRequestUtil {

    private const val TAG = "NetRequestUtil"

    /**
     * Property initializers run in declaration order before the init block, so baseUrl is read
     * from CommonData exactly once. getBaseUrl and getBaseUrlChecked both return this same
     * captured value.
     */
    private val baseUrl = CommonData.userIconServerHostUrlSsl
    /**
     * Built against CommonData.folderHostUrlSsl with a HeaderInterceptor and used only by the
     * deprecated getService/getDefaultApi pair.
     */
    private val folderRetrofit: Retrofit
    /**
     * Built against baseUrl through getRetrofit, so it carries the same header interceptor as the
     * per-call clients, but it is bound to the global application context.
     */
    private val busRetrofit: Retrofit
    /**
     * Built with a null base URL, no interceptor and Ipv4Dns. Its shown caller, pullServerCityIp,
     * hands a full URL to getByUrl, so requests from it carry none of the headers added by
     * HeaderInterceptor.
     */
    private val rdRetrofit: Retrofit

    /**
     * Set to true in doPostClientActive just before the background report starts.
     * runClientActiveReport clears it on both the success and the failure branch, so while one
     * report is in flight any further calls return at once.
     */
    private var clientActiveRunning = false
    /**
     * Compared in pullServerCityIp against the current time to drop calls made less than 5000 ms
     * after the previous one.
     */
    private var lastCityIpPullTime: Long = 0 // 时间戳：最后一次拉取服务器上报的城市ip时间

    /**
     * The first access to NetRequestUtil runs this block.
     * GlobalConfig.getGlobalApplicationContext() is passed to non-null Context parameters, so it
     * has to return a context by then, or the object fails to initialise.
     */
    init {
        Log.d(TAG, "init : ")
        folderRetrofit = createRetrofit(GlobalConfig.getGlobalApplicationContext(), CommonData.folderHostUrlSsl)
        busRetrofit = getRetrofit(GlobalConfig.getGlobalApplicationContext())
        // The two nulls are the base URL and the interceptor slot that createRetrofit otherwise
        // fills. Ipv4Dns is passed as a third argument.
        rdRetrofit = RetrofitUtil.getRetrofitInstance(null, null,
            Ipv4Dns.instance
        )
    }

    private var TEST_BASE_URL = "http://203.0.113.16:8885/"

    /**
     * Same value as getBaseUrlChecked, but typed nullable for callers that expect String?.
     */
    fun getBaseUrl(): String? {
        return baseUrl
    }

    fun getBaseUrlChecked(): String {
        return baseUrl
    }

    /**
     * Builds a client for baseUrl whose HeaderInterceptor is bound to the given context. Most
     * upload and pull methods below use this rather than busRetrofit.
     */
    fun getRetrofit(context: Context): Retrofit {
        return createRetrofit(context, getBaseUrlChecked())
    }

    /**
     * Constructs a new HeaderInterceptor on every call. Whether RetrofitUtil.getRetrofitInstance
     * caches or reuses instances is decided inside RetrofitUtil.
     */
    fun createRetrofit(context: Context, url: String?): Retrofit {
        return RetrofitUtil.getRetrofitInstance(url, HeaderInterceptor(context))
    }

    @Deprecated("新增接口应尽可能使用busRetrofit")
    fun getDefaultApi(): NetworkApi {
        return getService(NetworkApi::class.java)
    }

    @Deprecated("新增接口应尽可能使用busRetrofit")
    fun <T> getService(service: Class<T>): T {
        // Each create call returns a proxy for the interface over folderRetrofit, whose base URL
        // is the folder host, not baseUrl.
        return folderRetrofit.create(service)
    }

    fun getBusApi(): NetworkApi {
        return getBusService(NetworkApi::class.java)
    }

    /**
     * Same as getService but over busRetrofit, so relative endpoint paths resolve against baseUrl.
     */
    fun <T> getBusService(service: Class<T>): T {
        return busRetrofit.create(service)
    }


    fun getRdApi(): NetworkApi {
        return getRdService(NetworkApi::class.java)
    }

    /**
     * Over rdRetrofit, which has no base URL of its own here, so interface methods used with it
     * take a full URL.
     */
    fun <T> getRdService(service: Class<T>): T {
        return rdRetrofit.create(service)
    }


    /**
     * Upload path for the "post_ad_data" stream. It first resends any payload saved by an earlier
     * failure, then serializes and enqueues the new bean. If the new call fails or returns no
     * body, the new JSON overwrites the saved slot, so at most one failed payload is kept per
     * stream.
     */
    @JvmStatic
    fun postParallelAdResult(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        // 上传数据的时候，检查本地是否有保存的数据，如果有，就重新上传
        rePostSavedAdData(context)

        LogUtil.logInfo(TAG, "postParallelAdResult: toJson start")
        // Serialized before the call so that the same string can be logged and, on failure, saved
        // for a later retry.
        val toJson = Gson().toJson(parallelAdResultBean)
        LogUtil.logInfo(TAG, "postParallelAdResult: toJson = $toJson")

        getRetrofit(context)
                .create(NetworkApi::class.java)
                .postAdProbeResult(parallelAdResultBean)?.enqueue(object : Callback<ResponseData<Any?>?> {
                    override fun onResponse(call: Call<ResponseData<Any?>?>, response: Response<ResponseData<Any?>?>) {
                        LogUtil.logInfo(TAG, "postParallelAdResult onResponse: $response")
                        val body = response.body()
                        LogUtil.logInfo(TAG, "postParallelAdResult onResponse: $body")
                        // Retrofit gives a null body for non-2xx responses, so an HTTP 500 also
                        // lands here. The payload is then saved just as it would be after a
                        // transport failure.
                        if (body == null && !TextUtils.isEmpty(toJson)) {
                            // save data
                            saveFailedAdData(toJson, context)
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any?>?>, t: Throwable) {
                        Log.d(TAG, "postParallelAdResult onFailure: " + t.message)
                        if (!TextUtils.isEmpty(toJson)) {
                            // save data
                            saveFailedAdData(toJson, context)
                        }
                    }

                })
    }

    /**
     * Writes into a single key, so the latest failed payload replaces any earlier one that has not
     * yet been resent.
     */
    private fun saveFailedAdData(toJson: String, context: Context) {
        LogUtil.logInfo(TAG, "handleFailed onFailure: toJson = $toJson")
        if (!TextUtils.isEmpty(toJson)) {
            // save data
            SpM.put(context, "splashStrategy", "post_ad_data", toJson)
        }
    }

    /**
     * Runs synchronously before the new upload is enqueued. A malformed saved string makes
     * Gson.fromJson throw, and postParallelAdResult does not catch that. The loaded bean is
     * flagged with tryAgain = 1 and sent through postParallelAdResult2, which never writes the
     * slot. A failed resend therefore leaves the stored copy in place for the next upload.
     */
    private fun rePostSavedAdData(context: Context) {
        // 读取本地存储的数据
        val savedJsonStr =
            SpM.getString(context, "splashStrategy", "post_ad_data", "")
        LogUtil.logInfo(TAG, "checkNeedRePostAdData: ad_data = $savedJsonStr")
        if (!TextUtils.isEmpty(savedJsonStr)) {
            val fromJson =
                Gson().fromJson(savedJsonStr, ParellelAdResultBean::class.java)
            fromJson?.tryAgain = 1
            LogUtil.logInfo(TAG, "checkNeedRePostAdData: fromJson = $fromJson")
            if (fromJson != null) {
                // load sp data, then post
                postParallelAdResult2(context, fromJson)
            }
        }
    }

    /**
     * 不需要保存数据
     * 这个是重新上传数据的时候才调用
     * @param context
     * @param parallelAdResultBean
     */
    @JvmStatic
    fun postParallelAdResult2(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        // Counterpart of postParallelAdResult that sends the same endpoint, postAdProbeResult, but
        // only manages removal of the saved copy and never saves.
        LogUtil.logInfo(TAG, "postParallelAdResult2: $parallelAdResultBean")
        getRetrofit(context)
                .create(NetworkApi::class.java)
                .postAdProbeResult(parallelAdResultBean)?.enqueue(object : Callback<ResponseData<Any?>?> {
                    override fun onResponse(call: Call<ResponseData<Any?>?>, response: Response<ResponseData<Any?>?>) {
                        val body = response.body()
                        LogUtil.logInfo(TAG, "postParallelAdResult2 onResponse: $body")
                        // Only a response with a parsed body clears the stored payload. onFailure
                        // and non-2xx responses leave it for the next postParallelAdResult call.
                        if (body != null) {
                            // remove data
                            SpM.remove(context, "splashStrategy", "post_ad_data")
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any?>?>, t: Throwable) {
                        Log.d(TAG, "postParallelAdResult2 onFailure: " + t.message)
                    }

                })
    }


    /**
     * 获取请求头的jsonObject字符串
     */
    @JvmStatic
    fun getHeaderValue(context: Context): String {
        // Serializes the result of buildHeaderJson into one JSON string for callers that need the
        // header block as text.
        LogUtil.logInfo(TAG, "getHeaderValue: start")
        val jsonObject = buildHeaderJson(context)
        return jsonObject.toString()
    }

    //获取请求头信息

    fun buildHeaderJson(context: Context): JSONObject {
        // Every key is put inside one try block. An exception partway through stops further puts,
        // but the partly filled object is still returned. For example, a rid of "abc" makes
        // Integer.parseInt throw before the first put, so the caller gets an empty object.
        val jsonObject = JSONObject()

        val versionManager = VersionManager.getInstance()
        // The context is set on the VersionManager singleton before cachedUserId is read, so the
        // read uses the current context.
        versionManager.setContext(context)
        val userId = versionManager.cachedUserId

        try {
            val rid = AccountCache.getInstance().getRid(context)
            // An empty rid maps to 0. A non-numeric one throws and is caught below, leaving the
            // JSON empty.
            val houdiRid = if (!TextUtils.isEmpty(rid)) Integer.parseInt(rid) else 0
            // With the Android org.json implementation, put with a null value removes the key
            // rather than storing null, so a helper that returns null simply leaves its key out.
            // "aid" and "android" receive the same value. productId and productId2 are fixed
            // constants.
            jsonObject.put("pkg", context.packageName)
                    .put("packageName", context.packageName)
                    .put("chid", DualaidApkInfoUser.getMainChId(context))
                    .put("subchid", DualaidApkInfoUser.getSubChId(context))
                    .put("vc", DualaidApkInfoUser.getApkVersion(context))
                    .put("vn", DualaidApkInfoUser.getApkVersionName(context))
                    .put("aid", PhoneInfoUser.getPhoneAid(context))
                    .put("android", PhoneInfoUser.getPhoneAid(context))
                    .put("oaid", DualaidApkInfoUser.getOAID(context))
                    .put("c_uuid", DualaidApkInfoUser.getDeviceUuid(context))
                    .put("brand", PhoneInfoUser.getBrand())
                    .put("manufacturer", PhoneInfoUser.getManufacturer())
                    .put("model", PhoneInfoUser.getModel())
                    .put("compver", DualaidApkInfoUser.getCurrentUseCompVersion(context))
                    .put("mainver", DualaidApkInfoUser.getApkMainVersion(context))
                    .put("api", PhoneInfoUser.getApiLevel())
                    .put("release", Build.VERSION.RELEASE)
                    .put("uid", userId)
                    .put("uuid", DualaidApkInfoUser.getUUId(context))
                    .put("rid", houdiRid)
                    .put("uqid", GUB.getUqID(context))
                    .put("uqid_created", GUB.getUqIDCreateTime(context))
                    .put("cqid", GUB.getIntance().getCliendID(context))
                    .put("productId", 5000)
                    .put("productId2", 4)
                    .put("os", "Android")
                    .put("adchidstr", DualaidApkInfoUser.getToufangChannel(context))
                    .put("bi_appid", BiManager.getBiAppId(context, DualaidApkInfoUser.getMainChId(context), DualaidApkInfoUser.getSubChId(context)))
                    .put("firstInstallTime", DualaidApkInfoUser.getFirstInstallTime(context))
                    .put("firstInstallTimeOriginal", PhoneInfoUser.getFirstInstallTime(context))
                    .put("wxLoginSuccess", if (AdConfigUtil.checkWxHasLoginSuccess(context)) 1 else 0)
                    .put("ab_info", GlobalConfig.getGroup(context))
                    .put("all_ab_info", AbTestManager.getAbKeyList())
                    .put("mac", NetworkParamUtil.getMac(context))
                    .put("mirror", DualaidApkInfoUser.isMultiApp())
                    .put("nuser_id", NUserHelper.loadNuserId(context))
                    .put("nuserid_channel", NUserHelper.getNuserIdChannel(context))
                    .put("nuserid_sub_channel", NUserHelper.getNuserIdSubChannel(context))
                    .put("first_channel", NUserHelper.getFirstChannel(context))
                    .put("first_sub_channel", NUserHelper.getFirstSubChannel(context))
                    .put("last_channel", NUserHelper.getMainChannelId(context))
                    .put("last_sub_channel", NUserHelper.getSubChannelId(context))
                    .put("now_channel", NUserHelper.getMainChannel(context))
                    .put("now_sub_channel", NUserHelper.getSubChannel(context))
            // 透传上报城市ipv4
            val cityIpv4 = DualaidApkInfoUser.getCityipv4(context)
            // The city IPv4 saved by pullServerCityIp is included only once it has been stored as
            // a non-empty value.
            if (!TextUtils.isEmpty(cityIpv4)) {
                jsonObject.put("ipv4", cityIpv4)
            }
            // 透传wifi ssid
            val ssid = BiManager.getSsid()
            if (ssid != null) {
                jsonObject.put("ssid", ssid)
            }
            // putOpt skips the key when getDeviceId returns null instead of throwing.
            jsonObject.putOpt("deviceId", BiManager.getDeviceId())
        } catch (e: JSONException) {
            // Both catches only print. The method still reaches the log and return below with
            // whatever keys were added.
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        LogUtil.logInfo(TAG, "getHeaderValue: $jsonObject")
        return jsonObject
    }


    @JvmStatic
    fun postParallelAdLevelResult(context: Context, parellelAdLevelResultBean: ParellelAdLevelResultBean) {
        parellelAdLevelResultBean.let {
            // This serialization only feeds the verbose log line. The request body is produced by
            // Retrofit's own converter from the bean.
            val toJson = Gson().toJson(parellelAdLevelResultBean, ParellelAdLevelResultBean::class.java)
            LogUtil.logVerbose("NetRequestUtil", "AD_POST_DEBUG postParallelAdLevelResult: all parellelAdLevelResultBean = $toJson")
        }

        getRetrofit(context)
                .create(NetworkApi::class.java)
                .postAdProbeDetail(parellelAdLevelResultBean)?.enqueue(object : Callback<ResponseData<Any?>?> {
                    override fun onResponse(call: Call<ResponseData<Any?>?>, response: Response<ResponseData<Any?>?>) {
                        LogUtil.logInfo(TAG, "postParallelAdLevelResult onResponse: ${response.body()}")
                    }

                    override fun onFailure(call: Call<ResponseData<Any?>?>, t: Throwable) {
                        Log.d(TAG, "postParallelAdLevelResult onFailure: ${t.message}")
                    }

                })
    }


    //old post
    @JvmStatic
    fun postParallelAdResultForOld(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        // Uses the "post_ad_data_old" slot and the postAdProbeBestResult endpoint, otherwise the
        // same flow as postParallelAdResult. The surrounding try catches Throwable, so a corrupt
        // saved payload or a synchronous error while building the call is printed instead of
        // reaching the caller.
        try {
            // 上传数据的时候，检查本地是否有保存的数据，如果有，就重新上传
            rePostSavedOldAdData(context)

            LogUtil.logInfo(TAG, "postParallelAdResultForOld: toJson start")
            val toJson = Gson().toJson(parallelAdResultBean)
            LogUtil.logInfo(TAG, "postParallelAdResultForOld: toJson = $toJson")
            getRetrofit(context)
                .create(NetworkApi::class.java)
                .postAdProbeBestResult(parallelAdResultBean)?.enqueue(object : Callback<ResponseData<Any?>?> {
                        override fun onResponse(call: Call<ResponseData<Any?>?>, response: Response<ResponseData<Any?>?>) {
                            LogUtil.logInfo(TAG, "postParallelAdResultForOld onResponse: $response")
                            val body = response.body()
                            LogUtil.logInfo(TAG, "postParallelAdResultForOld onResponse: $body")
                            // As in postParallelAdResult, a null body covers both empty and
                            // non-2xx responses, and either case saves the JSON.
                            if (body == null && !TextUtils.isEmpty(toJson)) {
                                // save data
                                saveFailedOldAdData(toJson, context)
                            }
                        }

                        override fun onFailure(call: Call<ResponseData<Any?>?>, t: Throwable) {
                            Log.d(TAG, "postParallelAdResultForOld onFailure: " + t.message)
                            if (!TextUtils.isEmpty(toJson)) {
                                // save data
                                saveFailedOldAdData(toJson, context)
                            }
                        }

                    })
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Separate key from the other upload stream, so a failure in one stream never overwrites the
     * other's pending payload.
     */
    private fun saveFailedOldAdData(toJson: String, context: Context) {
        LogUtil.logInfo(TAG, "handleFailedForOld onFailure: toJson = $toJson")
        if (!TextUtils.isEmpty(toJson)) {
            // save data
            SpM.put(context, "splashStrategy", "post_ad_data_old", toJson)
        }
    }

    /**
     * Loads the old-stream payload, marks it tryAgain = 1 and resends it without re-saving. Unlike
     * rePostSavedAdData, exceptions here are absorbed by the try in postParallelAdResultForOld.
     */
    private fun rePostSavedOldAdData(context: Context) {
        // 读取本地存储的数据
        val savedJsonStr =
            SpM.getString(context, "splashStrategy", "post_ad_data_old", "")
        LogUtil.logInfo(TAG, "checkNeedRePostAdDataForOld: ad_data = $savedJsonStr")
        if (!TextUtils.isEmpty(savedJsonStr)) {
            val fromJson =
                Gson().fromJson(savedJsonStr, ParellelAdResultBean::class.java)
            fromJson?.tryAgain = 1
            LogUtil.logInfo(TAG, "checkNeedRePostAdDataForOld: fromJson = $fromJson")
            if (fromJson != null) {
                // load sp data, then post
                postParallelAdResultForOld2(context, fromJson)
            }
        }
    }

    /**
     * 不需要保存数据
     * 这个是重新上传数据的时候才调用
     * @param context
     * @param parallelAdResultBean
     */
    @JvmStatic
    fun postParallelAdResultForOld2(context: Context, parallelAdResultBean: ParellelAdResultBean) {
        // Retry-only sender for the old stream. It clears "post_ad_data_old" on a non-null body
        // and leaves it in place otherwise.
        LogUtil.logInfo(TAG, "postParallelAdResultForOld2: $parallelAdResultBean")
        getRetrofit(context)
                .create(NetworkApi::class.java)
                .postAdProbeBestResult(parallelAdResultBean)?.enqueue(object : Callback<ResponseData<Any?>?> {
                    override fun onResponse(call: Call<ResponseData<Any?>?>, response: Response<ResponseData<Any?>?>) {
                        val body = response.body()
                        LogUtil.logInfo(TAG, "postParallelAdResultForOld2 onResponse: $body")
                        if (body != null) {
                            // remove data
                            SpM.remove(context, "splashStrategy", "post_ad_data_old")
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any?>?>, t: Throwable) {
                        Log.d(TAG, "postParallelAdResultForOld2 onFailure: " + t.message)
                    }

                })
    }


    /**
     * 拉取广告频次控制配置
     */
    fun pullAdFrequencyConfig(context: Context) {
        // Passes null as the extra package list, so only what AppRepository.getPkgListJson returns
        // for null is sent.
        pullAdFrequencyConfigForPackages(context, null)
    }

    fun pullAdFrequencyConfigForPackage(context: Context, pkgName: String) {
        // Wraps a single package name as a one-element list for the shared request builder.
        pullAdFrequencyConfigForPackages(context, listOf(pkgName))
    }

    /**
     * Builds the request as a JSONObject and then converts it with Gson into AdPubPostBean. Only
     * keys that match the bean's fields survive the conversion, because Gson ignores unknown
     * names. The response is applied on a background thread by restoreResponse.
     */
    fun pullAdFrequencyConfigForPackages(context: Context, otherPackageNameList: List<String>?): Unit {
        val retrofit = getRetrofit(context)
        val configJson = JSONObject()
        configJson.put("apiVer", 20240628)
        configJson.put("firstTime", GlobalConfig.getFirstLaunchTime(context))
        //query all package name if need
        val packageNameListJson = AppRepository.getInstance(context).getPkgListJson(otherPackageNameList)
        // JSONArray(String) throws JSONException if the string is not a JSON array, and nothing in
        // this method catches it.
        if (!TextUtils.isEmpty(packageNameListJson)) {
            configJson.put("multiPkgList", JSONArray(packageNameListJson))
        }
        val adToNoAdBean = AdConfigUtil.getAdToNoAdBean(context)
        // The del_branch key is added only when an ad-to-no-ad bean exists locally.
        if (adToNoAdBean != null) {
            configJson.put("del_branch", adToNoAdBean.tag)
        }
        val adPubPostBean =
            Gson().fromJson(configJson.toString(), AdPubPostBean::class.java)
        LogUtil.logInfo(TAG, "pullAdFrequencyConfig: adPubPostBean = $adPubPostBean")
        // Returns without a request if the Gson round trip produced no bean.
        if (adPubPostBean == null) {
            Log.e(TAG, "pullAdFrequencyConfig: adPubPostBean is null.")
            return
        }
        val call = retrofit
                .create(NetworkApi::class.java)
                .postAdPubCount(adPubPostBean)
        Log.d(TAG, "pullAdFrequencyConfig: $call")
        call?.enqueue(object : Callback<ResponseData<AdPubBean>?> {
            // Writes the frequency settings into the "adSwitcher" preferences. Each key is an
            // InitFactory.getPref prefix plus a fixed suffix. Interstitial indices 1 to 6 take the
            // main, app, short, home, switch and cache fields, each with time, minInterTime and
            // interstitial_jump_time. For example, the interstitialApp prefix + "time" receives
            // app_time.
            private fun restoreResponse(response: Response<ResponseData<AdPubBean>?>) {
                Log.d(TAG, "restoreResponse: start")
                val body: ResponseData<AdPubBean>? = response.body()
                val adPubBean: AdPubBean? = body?.data
                val timeData: ParallelAdTimeBean? = adPubBean?.time
                LogUtil.logInfo(
                    TAG,
                    Thread.currentThread().name + ", restoreResponse onResponse: " + body?.data + ", \n" + timeData
                )
                // Uses the global application context rather than the callback's context, so the
                // writes do not depend on the caller's context.
                val preferences = GlobalConfig.getGlobalApplicationContext()
                    .getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                val interstitialData = timeData?.insert
                val splashData = timeData?.splash
                // A response without an insert section leaves the previously stored interstitial
                // values untouched. apply() persists asynchronously.
                if (interstitialData != null) {
                    val interstitial = InitFactory.getPref("interstitial", 1)
                    val interstitialApp = InitFactory.getPref("interstitial", 2)
                    val interstitialShort = InitFactory.getPref("interstitial", 3)
                    val interstitialHome = InitFactory.getPref("interstitial", 4)
                    val interstitialSwitch = InitFactory.getPref("interstitial", 5)
                    val interstitialCache = InitFactory.getPref("interstitial", 6)
                    preferences.edit()
                            .putInt(interstitial + "time", interstitialData.main_time)
                            .putInt(interstitial + "minInterTime", interstitialData.main_min)
                            .putInt(interstitial + "interstitial_jump_time", interstitialData.main_jump)
                            .putInt(interstitialApp + "time", interstitialData.app_time)
                            .putInt(interstitialApp + "minInterTime", interstitialData.app_min)
                            .putInt(interstitialApp + "interstitial_jump_time", interstitialData.app_jump)
                            .putInt(interstitialShort + "time", interstitialData.short_time)
                            .putInt(interstitialShort + "minInterTime", interstitialData.short_min)
                            .putInt(interstitialShort + "interstitial_jump_time", interstitialData.short_jump)
                            .putInt(interstitialHome + "time", interstitialData.home_time)
                            .putInt(interstitialHome + "minInterTime", interstitialData.home_min)
                            .putInt(interstitialHome + "interstitial_jump_time", interstitialData.home_jump)
                            .putInt(interstitialSwitch + "time", interstitialData.switch_time)
                            .putInt(interstitialSwitch + "minInterTime", interstitialData.switch_min)
                            .putInt(interstitialSwitch + "interstitial_jump_time", interstitialData.switch_jump)
                            .putInt(interstitialCache + "time", interstitialData.cache_time)
                            .putInt(interstitialCache + "minInterTime", interstitialData.cache_min)
                            .putInt(interstitialCache + "interstitial_jump_time", interstitialData.cache_jump)
                            .apply()
                }
                // Splash uses indices 1 to 5 under "sl", with no cache entry and no jump-time key.
                // A missing splash section keeps the old values.
                if (splashData != null) {
                    val splash = InitFactory.getPref("sl", 1)
                    val splashApp = InitFactory.getPref("sl", 2)
                    val splashShort = InitFactory.getPref("sl", 3)
                    val splashHome = InitFactory.getPref("sl", 4)
                    val splashSwitch = InitFactory.getPref("sl", 5)
                    preferences.edit()
                            .putInt(splash + "time", splashData.main_time)
                            .putInt(splash + "minInterTime", splashData.main_min)
                            .putInt(splashApp + "time", splashData.app_time)
                            .putInt(splashApp + "minInterTime", splashData.app_min)
                            .putInt(splashShort + "time", splashData.short_time)
                            .putInt(splashShort + "minInterTime", splashData.short_min)
                            .putInt(splashHome + "time", splashData.home_time)
                            .putInt(splashHome + "minInterTime", splashData.home_min)
                            .putInt(splashSwitch + "time", splashData.switch_time)
                            .putInt(splashSwitch + "minInterTime", splashData.switch_min)
                            .apply()
                }

                // The two sections above already read as null when the body is null, so returning
                // here only skips the blanket writes that follow.
                if (body == null) {
                    Log.d(TAG, "restoreResponse: body is null")
                    return
                }
                // These fields are written on every response with a body. A missing field is
                // stored as the string "null", overwriting the previous value.
                val gson = Gson()
                val shake = gson.toJson(adPubBean?.shake)
                LogUtil.logInfo(TAG, "restoreResponse: toJson=$shake")
                SpM.put(context, "adConfig", "ad_shake", shake)
                val btnSize = gson.toJson(adPubBean?.btnSize)
                LogUtil.logInfo(TAG, "restoreResponse: btnSize=$btnSize")
                SpM.put(context, "adConfig", "insert_close_click_area", btnSize)
                val show = gson.toJson(adPubBean?.show)
                LogUtil.logInfo(TAG, "restoreResponse: show =$show")
                SpM.put(context, "app_info", "check_new_user_for_ad_path", show)
                // banner广告的刷新时间
                val bannerInterval = gson.toJson(timeData?.banner)
                LogUtil.logInfo(TAG, "restoreResponse: bannerInterval=$bannerInterval")
                SpM.put(context, "adConfig", "banner_interval", bannerInterval)
                val blackPkgList = gson.toJson(adPubBean?.blacklist)
                LogUtil.logInfo(TAG, "restoreResponse: blackPkgList =$blackPkgList")
                SpM.put(context, "adConfig", "ad_black_pkg_list", blackPkgList)
                Log.d(TAG, "restoreResponse: end")
            }
            // Retrofit on Android delivers enqueue callbacks on the main thread, so the preference
            // writes are handed to ThreadUtil.runInBackground.
            override fun onResponse(call: Call<ResponseData<AdPubBean>?>, response: Response<ResponseData<AdPubBean>?>) {
                ThreadUtil.runInBackground {
                    restoreResponse(response)
                }
            }

            override fun onFailure(call: Call<ResponseData<AdPubBean>?>, t: Throwable) {
                Log.d(TAG, "pullAdFrequencyConfig onFailure: " + t.message)
            }
        })
    }

    /**
     * 拉取广告客户端配置
     */
    fun pullAutoPubCnt(context: Context) {
        // Requests getAutoPubCount as a raw body and keeps only the "data" object, stored as a
        // string in the "ad_client_config" preferences.
        val call = getRetrofit(context)
            .create(NetworkApi::class.java)
            .getAutoPubCount()
        Log.d(TAG, "pullAutoPubCnt: $call")
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.d(TAG, "pullAutoPubCnt onResponse: " + response.code() + " " + response.message())
                // Only a successful response with a JSON "data" object replaces the stored config.
                // A body that is not JSON is logged and ignored.
                if (response.isSuccessful) {
                    // string() reads the whole body and closes it, so the body cannot be read a
                    // second time.
                    val body = response.body()?.string()
                    LogUtil.logInfo(TAG, "pullAutoPubCnt onResponse: $body")
                    if (body != null) {
                        val jsonObject = try { JSONObject(body) } catch (e: JSONException) { e.printStackTrace(); null }
                        val dataJsonObj = jsonObject?.optJSONObject("data")
                        // For a body like {"code":0,"data":{"a":1}} the stored value is {"a":1}.
                        // If data is an array or missing, optJSONObject returns null and the
                        // stored config is kept.
                        if (dataJsonObj != null) {
                            Log.d(TAG, "pullAutoPubCnt onResponse: $dataJsonObj")
                            SpM.put(
                                context,
                                "ad_client_config",
                                "ad_client_config",
                                dataJsonObj.toString()
                            )
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d(TAG, "pullAutoPubCnt onFailure: " + t.message)
            }

        })
    }


    /**
     * 拉取广告appId配置到本地
     */
    fun pullAdAppIdConfig(context: Context) {
        val call = getRetrofit(context)
            .create(NetworkApi::class.java)
            .getAdAppIdList()
        Log.d(TAG, "pullAdAppIdConfig: $call")
        call?.enqueue(object : Callback<ResponseData<JsonObject>> {
            override fun onResponse(call: Call<ResponseData<JsonObject>>, response: Response<ResponseData<JsonObject>>) {
                val body = response.body()
                LogUtil.logInfo(TAG, "pullAdAppIdConfig onResponse: " + body?.data)

                // The JsonObject's toString is passed on. When the body or its data is null,
                // Kotlin's toString on null yields the text "null", and that text is what
                // handleAdIdSetting receives.
                AdConfigUtil.getInstance().handleAdIdSetting(context, body?.data.toString())
            }

            override fun onFailure(call: Call<ResponseData<JsonObject>>, t: Throwable) {
                Log.d(TAG, "pullAdAppIdConfig onFailure: " + t.message)
            }

        })
    }

    /**
     * 获取服务器的城市ip地址
     */
    fun pullServerCityIp(context: Context) {
        // The absolute difference means a clock set backwards still counts as recent. For example,
        // with the last pull at 10000 and now 13000, the gap of 3000 is under 5000 and the call is
        // dropped.
        Log.d(TAG, "pullServerCityIp: ")
        if (Math.abs(System.currentTimeMillis() - lastCityIpPullTime) < 5000) {
            Log.e(TAG, "pullServerCityIp: diffTime in 5s")
            return
        }
        // Stamped before the fetch starts, so a fetch that fails still blocks new attempts for the
        // next five seconds.
        lastCityIpPullTime = System.currentTimeMillis()
        // IpTool drives the lookup. It asks request() to fetch a URL, that request goes out
        // through the rd client, and the raw text or the error message is relayed back through the
        // ResultCallback. onCityIP then receives the resolved value.
        IpTool.fetchCityIp(context, null, object : IpTool.CityIpListener {
            override fun request(url: String, callBack: IpTool.CityIpListener.ResultCallback) {
                val call = getRdApi().getByUrl(url)
                RetrofitUtil.enqueueRetrofitCall(call, object : ConfigCallback.Callback {
                    override fun onSuccess(str: String?) {
                        LogUtil.logInfo(TAG, "pullServerCityIp onSuccess: response=$str")
                        callBack.onSuccess(str)
                    }

                    override fun onFailed(errorMsg: String?) {
                        LogUtil.logInfo(TAG, "pullServerCityIp onFailed: info=$errorMsg")
                        callBack.onFailed(errorMsg)
                    }
                })
            }

            override fun onCityIP(cityIP: String?) {
                LogUtil.logInfo(TAG, "pullServerCityIp onCityIP: cityIp=$cityIP")
                // Only a non-empty result replaces the stored city IPv4 that buildHeaderJson later
                // sends.
                if (!TextUtils.isEmpty(cityIP)) {
                    DualaidApkInfoUser.setCityIpv4(context, cityIP)
                }
            }
        })
    }

    /**
     * 同步拉取微信提示配置，成功时保存到本地并返回
     */
    fun pullWechatTipsConfig(context: Context): WechatTipsBean? {
        // Blocking call that sends the current A/B group and package name. Any exception, a
        // non-2xx status or a null data field makes it return null.
        val call = getRetrofit(context)
            .create(NetworkApi::class.java)
            .getWechatTips(GlobalConfig.getGroup(context), context.packageName)
        LogUtil.logInfo(TAG, "pullAdAppIdConfig: $call")
        try {
            val response = call?.execute()
            if (response != null && response.isSuccessful) {
                val body = response.body()
                // The fetch time is recorded for every 2xx response, even when data turns out to
                // be null and nothing else is saved.
                SpM.put(context, "user_phone_info", "wechat_tips_time", System.currentTimeMillis())
                LogUtil.logInfo(TAG, "pullWechatTipsConfig onResponse: $body")
                if (body?.data != null) {
                    // The cached JSON is refreshed only when data is present, so a response
                    // without data keeps the earlier cached tips.
                    SpM.put(context, "user_phone_info", "wechat_start_tips", Gson().toJson(body?.data))
                    return body.data
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取自动过审配置
     */
    fun pullComAutoPubCnt(context: Context) {
        // Asynchronously fetches the app config as a raw body. From its "data" object it stores
        // the whole object, sets the server mirror flag and may enable cloud-phone support.
        val call = getRetrofit(context)
            .create(NetworkApi::class.java)
            .getAppAutoPubCount()
        Log.d(TAG, "pullComAutoPubCnt: $call")
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.d(TAG, "pullComAutoPubCnt onResponse: " + response.code() + " " + response.message())
                if (response.isSuccessful) {
                    val body = response.body()?.string()
                    LogUtil.logInfo(TAG, "pullComAutoPubCnt onResponse: $body")
                    if (body != null) {
                        val jsonObject = try { JSONObject(body) } catch (e: JSONException) { e.printStackTrace(); null }
                        val dataJsonObj = jsonObject?.optJSONObject("data")
                        if (dataJsonObj != null) {
                            Log.d(TAG, "pullComAutoPubCnt onResponse: $dataJsonObj")
                            SpM.put(
                                context,
                                "user_phone_info",
                                "auto_pub_cnt",
                                dataJsonObj.toString()
                            )
                            // The settings' mirror switch (independent apps), which GlobalConfig.isMirrorEnabled reads.
                            SpM.putBoolean(context, "global_config_from_server", "mirror",
                                dataJsonObj.optJSONObject("intConf")?.optInt("mirror", 0) == 1)
                            val supportCloud = CloudPhonePrefs.isSupportCloud(context)
                            Log.d(TAG, "pullComAutoPubCnt: supportCloud C = $supportCloud)")

                            // The cloud flag is only ever set while it is currently false. If
                            // cloud_phone_open is 1 once, support turns on, and later responses
                            // with 0 never turn it off from here.
                            if (!supportCloud) {
                                var intConf = dataJsonObj.optJSONObject("intConf")
                                if (intConf != null) {
                                    val cloudOpen: Int = intConf.optInt("cloud_phone_open", 0)
                                    val enableCloud = cloudOpen == 1
                                    Log.d(TAG, "pullComAutoPubCnt: supportCloud E = $enableCloud)")

                                    CloudPhonePrefs.setSupportCloud(context, enableCloud)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d(TAG, "pullComAutoPubCnt onFailure: " + t.message);
            }

        })
    }

    /**
     * 拉去本地止损配置
     */
    fun pullLocalAppDefendConfig(context: Context) {
        // When app defend is disabled, no request is made and the stored config is left as it is.
        if (!GlobalConfig.isAppDefendEnabled()) {
            return
        }

        val retrofit = getRetrofit(context)
        val localAppDefendConfig = getLocalAppDefendBean(context)
        val newUserTime = DualaidApkInfoUser.getNewUserTime(context)
        val firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context)
        val currentApkVersion = DualaidApkInfoUser.getCurrentApkVersion(context)
        val currentTimeMillis = System.currentTimeMillis()
        // Counts as a new user only if the first recorded version is positive and equal to the
        // current one, and less than 24 hours (86400000 ms) have passed since newUserTime. For
        // example, one hour after newUserTime on the same version gives 1, while after an upgrade
        // the versions differ and 0 is sent.
        val isNewUser =
            (firstApkVersion > 0 && firstApkVersion == currentApkVersion && newUserTime < currentTimeMillis && currentTimeMillis - newUserTime < 24 * 60 * 60 * 1000)
        // The tag from the previously stored config is sent back, or an empty string when none is
        // stored.
        val call = retrofit
            .create(NetworkApi::class.java)
            .getAppDefendPopUp(if (isNewUser) 1 else 0, localAppDefendConfig?.tag ?: "")
        LogUtil.logInfo(TAG, "pullLocalAppDefendConfig: $isNewUser, ${localAppDefendConfig?.tag ?: ""}")
        try {
            call?.enqueue(object : Callback<ResponseData<LocalAppDefendBean>> {
                override fun onResponse(
                    call: Call<ResponseData<LocalAppDefendBean>>,
                    response: Response<ResponseData<LocalAppDefendBean>>
                ) {
                    val body = response.body()
                    // Gson serializes a null data field as the text "null", so an empty response
                    // overwrites the stored config with a value that getLocalAppDefendBean later
                    // parses back to null.
                    val json = Gson().toJson(body?.data)
                    SpM.put(context, "app_info", "local_app_defend_config", json)
                    // The tag is pushed to BiManager only when it is non-empty.
                    if (!TextUtils.isEmpty(body?.data?.tag)) {
                        BiManager.putTag(
                            "da_ffh_server_ab_group",
                            body?.data?.tag!!
                        )
                    }
                    LogUtil.logInfo(TAG, "pullLocalAppDefendConfig onResponse: $body, data ==$json")
                }

                override fun onFailure(call: Call<ResponseData<LocalAppDefendBean>>, t: Throwable) {
                    Log.d(TAG, "onFailure: pullLocalAppDefendConfig t = " + t.message)
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the feature is off. Otherwise it parses whatever pullLocalAppDefendConfig
     * last stored. Gson returns null for an empty string, so nothing stored also yields null.
     */
    fun getLocalAppDefendBean(context: Context): LocalAppDefendBean? {
        if (!GlobalConfig.isAppDefendEnabled()) {
            return null
        }
        val localAppDefendConfig =
            SpM.getString(context, "app_info", "local_app_defend_config", "")
        val fromJson = Gson().fromJson(localAppDefendConfig, LocalAppDefendBean::class.java)
        Log.d(TAG, "getLocalAppDefendBean: $fromJson, localAppDefendConfig = $localAppDefendConfig")
        return fromJson
    }

    /**
     * 拉取充值方式配置
     */
    fun pullGoodsPayTypeConfig(context: Context): Unit {
        // Blocking call against API_SERVICE_DOMAIN_URL rather than baseUrl. The data is cached
        // under "alipay"/"goods_pay_type_config" only for a 2xx response with non-null data, so
        // failures keep the old cache.
        val call = createRetrofit(context, CommonData.API_SERVICE_DOMAIN_URL)
            .create(NetworkApi::class.java)
            .getGoodsPayConfig(1)
        LogUtil.logInfo(TAG, "getGoodsPayTypeConfig: $call")
        try {
            val response = call?.execute()
            if (response != null && response.isSuccessful) {
                val body = response.body()
                LogUtil.logInfo(TAG, "getGoodsPayTypeConfig onResponse: $body")
                if (body?.data != null) {
                    SpM.put(
                        context,
                        "alipay",
                        "goods_pay_type_config",
                        Gson().toJson(body?.data)
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads back the JSON cached by pullGoodsPayTypeConfig. When nothing has been cached, Gson
     * gives null for the empty default.
     */
    fun getGoodsPayType(context: Context): GoodsPayType? {
        val config = SpM.getString(context, "alipay", "goods_pay_type_config", "")
        val fromJson = Gson().fromJson(config, GoodsPayType::class.java)
        Log.d(TAG, "getGoodsPayType: $fromJson, config = $config")
        return fromJson
    }

    /**
     * 触发后台上报
     */
    fun postClientActive(context: Context, isColdStart: Boolean) {
        // Normal entry point. firstNUserId is always false here, so only doPostClientActive
        // callers can force a report for a first user id.
        doPostClientActive(context, isColdStart, false)
    }

    @Synchronized
    fun doPostClientActive(context: Context, isColdStart: Boolean, firstNUserId: Boolean) {
        if (clientActiveRunning) {
            Log.e(TAG, "postClientActive: ing")
            return
        }
        val nUserId = NUserHelper.loadNuserId(context)
        // No report is attempted until an nuser id has been stored.
        if (nUserId.isNullOrEmpty()) {
            LogUtil.logInfo(TAG, "postClientActive: nUserId is empty")
            return
        }
        val current = System.currentTimeMillis()
        val currentDate = DateUtil.formatDate(current)
        val lastDate =
            SpM.getString(context, "app_info", "client_report_date", "")
        val lastTime = SpM.getLong(context, "app_info", "client_report_time", 0L)
        LogUtil.logInfo(
            TAG, "postClientActive: $currentDate, $lastDate, $current, $lastTime, $isColdStart, $nUserId, $firstNUserId"
        )
        // Reports on a cold start, a new calendar date, a gap of more than three hours (10800000
        // ms) since the saved time, or a forced first id. For example, a warm start at 11:00 after
        // a report at 09:00 the same day is skipped, while one at 12:30 goes ahead.
        if (isColdStart || currentDate != lastDate || Math.abs(current - lastTime) > 3 * 60 * 60 * 1000 || firstNUserId) {
            clientActiveRunning = true
            // The start event is recorded in BiReport before the request is sent, so it is logged
            // even if the report later fails.
            BiReport.getInstance()
            .putKey("da_ad_start_mode", if (isColdStart) "冷启动" else "热启动")
            .putKey("da_first_nuserid", firstNUserId)
            .apply("da_ui_app_activie")
            ThreadUtil.runInBackground { runClientActiveReport(context, currentDate, current, isColdStart, firstNUserId) }
        }
    }

    /**
     * Blocking retention report sent to the rd host. On success it saves the real date and time.
     * On failure it saves the date and current minus two hours, so with the three-hour rule in
     * doPostClientActive a warm start can retry about one hour later on the same day.
     */
    private fun runClientActiveReport(context: Context, currentDate: String, current: Long, isColdStart: Boolean, firstNUserId: Boolean) {
        var reportSuccess =  false
        try {
            val call = createRetrofit(context, CommonData.rdServerHostUrlSsl)
                .create(NetworkApi::class.java)
                .reportRetention()
            LogUtil.logInfo(TAG, "postClientActive: $call")
            val ret = call?.execute()
            // Success requires a 2xx status and a non-null body. Any exception leaves
            // reportSuccess false and falls through to the failure branch.
            if (ret?.isSuccessful == true && ret.body() != null) {
                reportSuccess = true
                clientActiveRunning = false
                SpM.put(context, "app_info", "client_report_date", currentDate)
                SpM.put(context, "app_info", "client_report_time", current)
                // Reading the body here consumes and closes it. This happens after the flag and
                // the timestamps are already saved.
                LogUtil.logInfo(TAG, "postClientActive: ${ret.body()!!.string()}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The running flag is cleared on this path too, so a failure never blocks later reports.
        if (!reportSuccess) {
            clientActiveRunning = false
            BiReport.getInstance()
                .putKey("da_ad_start_mode", if (isColdStart) "冷启动" else "热启动")
                .putKey("da_first_nuserid", firstNUserId)
                .apply("da_ui_app_activie_fail")
            SpM.put(context, "app_info", "client_report_date", currentDate)
            SpM.put(context, "app_info", "client_report_time", current - 2 * 60 * 60 * 1000)
        }
    }

    /**
     * 获取是否设置成无广告
     */
    fun getWeekNoAdConfig(context: Context): Boolean {
        // Blocking call against API_SERVICE_DOMAIN_URL. The data string is decrypted with
        // PayHandleUtil and parsed as JSON, and the result is true only when its "code" is 1. A
        // non-2xx response or any exception during the call, decryption or parsing returns false.
        val call = createRetrofit(context, CommonData.API_SERVICE_DOMAIN_URL)
            .create(NetworkApi::class.java)
            .getAdVipOne()
        LogUtil.logInfo(TAG, "getWeekNoAdConfig: $call")
        try {
            val response = call?.execute()
            if (response != null && response.isSuccessful) {
                val body = response.body()
                val data = body?.data
                val str = PayHandleUtil.decrypt(data ?: "", "utf-8")
                LogUtil.logInfo(TAG, "getWeekNoAdConfig onResponse: $str")
                val jsonObject = JSONObject(str)
                return jsonObject.optInt("code") == 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

}
