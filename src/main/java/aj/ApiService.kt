/*
 * Declares the Retrofit endpoints that ApiClient turns into implementations. Relative paths
 * resolve against the base host of whichever client is used, while paths written as full URLs
 * replace that host. getUrl, postUrl and uploadMultipart take the whole target URL as an argument
 * instead. Most methods return Call for one-shot execute or enqueue, and a few return Observable
 * through the RxJava3 adapter. Because all three ApiClient services are created from this one
 * interface, which converter encodes a body and decodes a result depends on the instance the
 * caller picked.
 */
package aj

import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.model.BackupDomainResponse
import com.galtenor.kxqp.model.DomainConfig
import com.galtenor.kxqp.model.FeedbackRequestInfo
import com.galtenor.kxqp.model.PopUpBean
import com.galtenor.kxqp.model.WechatTipsBean
import com.galtenor.kxqp.pay.ali.PayGoodsConfig
import com.galtenor.kxqp.splash.bean.AdPubBean
import com.galtenor.kxqp.splash.bean.AdPubPostBean
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean
import com.google.gson.JsonObject

import dj.DomainRequest

import io.reactivex.rxjava3.core.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

import s8.AppWhiteItem

import w9.PlatNameInfo

interface ApiService {

    /**
     * Endpoints taking a String body hand it to the client's converter. No method here sets a
     * content type itself except the multipart upload's headers, so the converter decides what is
     * sent.
     */
    @POST("manufacturerPushId.php")
    fun postManufacturerPushId(
        @Body body: String
    ): Call<ResponseBody>?

    @POST("difflogin.php?supportType=202207")
    fun postDiffLogin(
        @Body body: String
    ): Call<ResponseBody>?

    @POST("difflogin_uid.php?supportType=202207")
    fun postDiffLoginUid(
        @Body body: String
    ): Call<ResponseBody>?

    @GET("apiservice/app/autoPubCnt")
    fun getAutoPubCount(): Call<ResponseBody>?

    @GET("apiservice/wxLayer/info")
    fun getWxLayerInfo(
        @Query("branch") branch: String,
        @Query("pkg") pkg: String
    ): Call<ApiResponse<WechatTipsBean?>?>?

    @GET("https://cdn.example/dm.json")
    fun getDomainConfig(): Observable<DomainConfig>

    /**
     * A full URL in the annotation bypasses the client's base host, so this request and the domain
     * config request always go to their fixed hosts. As Observables they start the request only
     * when subscribed, and again on each new subscription.
     */
    @POST("https://backup.example/backup/domain/v1")
    fun postBackupDomain(@Body body: DomainRequest): Observable<ApiResponse<BackupDomainResponse>>

    /**
     * Form encoding sends each field as a key/value pair. Retrofit leaves out a field whose
     * argument is null, so absent values drop out of the form rather than being sent empty.
     */
    @FormUrlEncoded
    @POST("behave/event/baseinfo")
    fun postEventBaseInfo(
        @Field("event") event: String?,
        @Field("device_id") deviceId: String?,
        @Field("ssid") ssid: String?,
        @Field("event_behave_info") eventBehaveInfo: String?,
        @Field("preset") preset: String?,
        @Field("relation_key") relationKey: String?
    ): Call<ApiResponse<Any?>?>?

    @POST("readAdsGetVip.php")
    fun postReadAdsGetVip(
        @Body body: String
    ): Call<ResponseBody>?

    @POST("goods/getBeeGoods")
    fun postBeeGoods(
        @Body body: String
    ): Call<ResponseBody>?

    @POST("member/sendgoods")
    fun postSendGoods(
        @Body body: String
    ): Call<ResponseBody>?

    @GET
    fun getUrl(@Url url: String): Call<ResponseBody?>?

    @POST
    fun postUrl(@Url url: String, @Body params: String?): Call<ResponseBody?>?

    @GET("apiservice/app/popUpBeforeAdd")
    fun getPopUpBeforeAdd(
        @Query("is_new") isNew: Int,
        @Query("user_tag") userTag: String,
        @Query("installer") installer: String
    ): Call<ApiResponse<PopUpBean?>?>?

    @GET("adService/ad/appIdList")
    fun getAppIdList(): Call<ApiResponse<JsonObject?>?>?

    @POST("user/verifyphone")
    fun postVerifyPhone(
        @Body body: String
    ): Call<ResponseBody>?

    @Multipart
    @Headers("Connection:Keep-Alive", "Charset:UTF-8")
    @POST
    fun uploadMultipart(
        @Url url: String,
        @PartMap body: HashMap<String, RequestBody>
    ): Call<ResponseBody?>?

    @POST("acqservice/report/retention")
    fun postRetentionReport(): Call<ResponseBody?>?

    @GET("adService/ad/autoPubCnt")
    fun getAdAutoPubCount(): Call<ResponseBody>?

    @POST("adService/ad/adPubCnt/v1")
    fun postAdPubCount(@Body body: AdPubPostBean): Call<ApiResponse<AdPubBean?>?>?

    @GET("adService/ad/adShowCnt/v1")
    fun getAdShowCount(
        @Query("apk_chid") chid: Int,
        @Query("apk_subchid") subChid: Int,
        @Query("apiVer") apiVer: String,
        @Query("firstTime") firstTime: Long,
        @Query("wifi_ssid") wifiSsid: String,
        @Query("wifi_bssid") wifiBssid: String,
        @Query("localTime") localTime: Long,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("first_vc") firstVc: Int,
        @Query("nuser_platform") nuserPlatform: String,
        @Query("planId") planId: String,
        @Query("activeDays") activeDays: Int,
        @Query("open_app_times") openAppTimes: Int,
        @Query("history_open_app_times") historyOpenAppTimes: Int,
        @Query("mm_open_app_times") mmOpenAppTimes: Int,
        @Query("other_open_app_times") otherOpenAppTimes: Int,
        @Query("user_status") userStatus: String
    ): Call<ApiResponse<JsonObject?>?>?

    @GET("adService/ad/popupCnt/v1")
    fun getPopupCount(): Call<ApiResponse<JsonObject?>?>?

    @POST("adService/ad/adPullProbeResult")
    fun postAdPullProbeResult(
        @Body body: ParellelAdResultBean?
    ): Call<ApiResponse<Any?>?>?

    @POST("adService/ad/adPullProbeBastRes")
    fun postAdPullProbeBestResult(
        @Query("firstTime") firstTime: Long,
        @Body body: ParellelAdResultBean?
    ): Call<ApiResponse<Any?>?>?

    @POST("adStatisService/adSdkImg")
    fun postAdSdkImage(
        @Body body: String
    ): Call<ResponseBody>?

    @POST("user/membership/type")
    fun postMembershipType(
    ): Call<ApiResponse<JsonObject>?>?

    @POST("icon_activitynew.php?supportType=202207")
    fun postIconActivity(
        @Body body: String
    ): Call<ResponseBody>?

    @POST("apiservice/activity/claim7")
    fun postClaimActivity7(
        @Body body: String
    ): Call<ResponseBody>?

    @POST("apiservice/statis/art?cipher_mode=20220110")
    fun postStatisArt(@Body param: JSONObject): Observable<ApiResponse<Any?>>

    /**
     * The annotation value, not the Kotlin parameter name, becomes the query key. For example,
     * type 1 and payType 2 produce goodsType=1&supportPaymentType=2 on the request URL.
     */
    @GET("pay/config/forgoods")
    fun getPayConfigForGoods(
        @Query("goodsType") type: Int,
        @Query("supportPaymentType") payType: Int
    ): Call<ApiResponse<PayGoodsConfig?>?>?

    @GET("adService/ad/platNameCnt?apiVer=20260717")
    fun getPlatNameCount(): Call<ApiResponse<PlatNameInfo?>?>?

    @POST("help/reductionfeedbacklist")
    fun postReductionFeedbackList(): Call<ApiResponse<List<FeedbackRequestInfo>?>?>?

    @POST("apiservice/app/nxInfo")
    fun postNxInfo(@Body params: String): Call<ApiResponse<JsonObject?>?>?

    @POST("pay/order/create")
    fun postCreateOrder(@Body body: String): Call<ResponseBody>?

    @POST("pay/apptoh5/createorder")
    fun postCreateH5Order(@Body body: String): Call<ResponseBody>?

    @POST("pay/apptosdk/createorder")
    fun postCreateSdkOrder(@Body body: String): Call<ResponseBody>?

    @POST("pay/order/status")
    fun postOrderStatus(@Body body: String): Call<ResponseBody>?
  
    @POST("user/bi/abtest")
    fun postAbTest(): Call<ApiResponse<JsonObject>?>?

    @POST("apiservice/app/appWhiteList")
    fun postAppWhiteList(@Body body: String): Call<ApiResponse<AppWhiteItem>>

    /**
     * Unlike most Call methods here, this returns a non-null Call and takes a prebuilt
     * RequestBody. Retrofit sends that body as is, without passing it through the converter, so
     * its media type is whatever the caller set when building it.
     */
    @POST("apiservice/ulib/userLibUpload")
    fun uploadUserLib(@Body requestBody: RequestBody): Call<ResponseBody>

}
