/*
 * Declares the Retrofit endpoints the app calls: ad id lists and probe reports, pay configuration
 * and orders, clone popups, white lists, statistics, login and reward posts. Three methods return
 * RxJava Observables: the two backup-domain lookups and postStatistics. All the others return a
 * Retrofit Call, which the caller executes or enqueues. Relative paths, including those with a
 * fixed query string, resolve against the Retrofit base URL. The two backup-domain methods use
 * absolute URLs, and postToUrl, getByUrl and uploadMultipart take the full URL on each call.
 */
package com.galtenor.kxqp.network

import com.android.app.bean.WhitePkgData
import com.galtenor.kxqp.model.BackupDomain
import com.galtenor.kxqp.model.BackupServiceDomain
import com.galtenor.kxqp.model.LocalAppDefendBean
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.WechatTipsBean
import com.galtenor.kxqp.network.interceptor.DomainException
import com.galtenor.kxqp.pay.ali.GoodsPayType
import com.galtenor.kxqp.splash.bean.AdPubBean
import com.galtenor.kxqp.splash.bean.AdPubPostBean
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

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

/**
 * Methods typed ResponseData<T> are parsed into that wrapper by the Retrofit instance's converter.
 * Methods typed ResponseBody return the raw stream, which the caller must read and close. String
 * and JSONObject bodies are turned into bytes by whichever request converter that instance
 * registers.
 */
interface NetworkApi {

    /**
     * The payload stays a Gson JsonObject, so reading fields and checking their types is left to
     * the caller rather than to a bean class.
     */
    @GET("adService/ad/appIdList")
    fun getAdAppIdList(): Call<ResponseData<JsonObject>>

    /**
     * The argument becomes a query parameter, so goodsType = 2 requests
     * pay/config/forgoods?goodsType=2 relative to the base URL.
     */
    @GET("pay/config/forgoods")
    fun getGoodsPayConfig(@Query("goodsType") goodsType: Int): Call<ResponseData<GoodsPayType>>

    /**
     * 应用分身弹窗
     */
    @GET("apiservice/app/popUpBeforeAdd")
    fun getAppDefendPopUp(@Query("is_new") isNew: Int, @Query("user_tag") tag: String): Call<ResponseData<LocalAppDefendBean>>

    /**
     * 上报广告点击//曝光
     */
    @POST("adService/ad/adPubCnt/v1")
    fun postAdPubCount(@Body bean: AdPubPostBean): Call<ResponseData<AdPubBean>>

    /**
     * 应用分身 微信包信息
     */
    @GET("apiservice/wxLayer/info")
    fun getWechatTips(@Query("branch") branch: String, @Query("pkg") pkg: String): Call<ResponseData<WechatTipsBean>>

    /**
     * This is sent as a POST whose body is a string the caller has already serialized, so its
     * format is set by the caller and the body converter, not by Retrofit.
     */
    @POST("apiservice/app/appWhiteList")
    fun getAppWhiteList(@Body data: String): Call<ResponseData<WhitePkgData>>

    /**
     * 获取备份服务域名列表
     */
    @GET("https://domain-list.example/dm.json")
    fun getBackupServiceDomains(): Observable<BackupServiceDomain>

    @FormUrlEncoded
    @POST("behave/event/baseinfo")
    fun postBehaveBaseInfo(
        @Field("event") event: String,
        @Field("device_id") deviceId: String,
        @Field("ssid") ssid: String,
        @Field("event_behave_info") eventInfo: String,
        @Field("preset") preset: String,
        @Field("relation_key") relationKey: String

    ): Call<ResponseData<Any>>

    /**
     * 应用分身 批量上传文件
     */
    @Headers("Connection:Keep-Alive", "Charset:UTF-8")
    @Multipart  // 标识多组件、多文件上传
    @POST
    fun uploadMultipart(
        @Url url: String, @PartMap params: HashMap<String, RequestBody>
    ): Call<ResponseBody>

    /**
     * 应用分身 获取广告上报数量
     */
    @GET("apiservice/app/autoPubCnt")
    fun getAppAutoPubCount(): Call<ResponseBody>

    /**
     * 应用分身 发起订单
     */
    @POST("pay/order/create")
    fun createPayOrder(
        @Body data: String
    ): Call<ResponseBody>


    /**
     * 获取备份域名列表
     */
    @POST("https://backup-domain.example/backup/domain/v1")
    fun getBackupDomain(@Body exception: DomainException): Observable<ResponseData<BackupDomain>>

    /**
     * 上报探测最优结果
     */
    @POST("adService/ad/adPullProbeBastRes")
    fun postAdProbeBestResult(@Body json: ParellelAdResultBean): Call<ResponseData<Any?>?>

    /**
     * 查询广告可开功能
     */
    @GET("adService/ad/autoPubCnt")
    fun getAutoPubCount(): Call<ResponseBody>

    /**
     * 上传探测明细
     */
    @POST("adService/ad/adPullProbeDetail")
    fun postAdProbeDetail(@Body json: ParellelAdLevelResultBean): Call<ResponseData<Any?>?>

    /**
     * 上传探测结果
     */
    @POST("adService/ad/adPullProbeResult")
    fun postAdProbeResult(@Body json: ParellelAdResultBean): Call<ResponseData<Any?>?>

    /**
     * 查询支付订单
     */
    @POST("pay/order/status")
    fun getPayOrderStatus(@Body data: String): Call<ResponseBody>

    /**
     * 统计
     */
    @POST("apiservice/statis/art?cipher_mode=20220110")
    fun postStatistics(@Body json: JSONObject): Observable<ResponseData<Any>>

    /**
     * 更新用户数据留存
     */
    @POST("acqservice/report/retention")
    fun reportRetention(): Call<ResponseBody>

    /**
     * 主动调起支付 创建用户订单
     */
    @POST("pay/apptoh5/createorder")
    fun createH5PayOrder(@Body data: String): Call<ResponseBody>

    /**
     * 发送货品
     */
    @POST("member/sendgoods")
    fun sendGoods(@Body data: String): Call<ResponseBody>

    /**
     * 异地区账号登录
     */
    @POST("difflogin.php?supportType=202207")
    fun diffLogin(@Body data: String): Call<ResponseBody>

    /**
     * 异地区账号登录 by uid
     */
    @POST("difflogin_uid.php?supportType=202207")
    fun diffLoginByUid(@Body data: String): Call<ResponseBody>

    /**
     * 广告VIP赠送一次
     */
    @POST("user/advipone")
    fun getAdVipOne(): Call<ResponseData<String>>

    /**
     * 上报图标活动
     */
    @POST("icon_activitynew.php?supportType=202207")
    fun postIconActivity(@Body json: String): Call<ResponseBody>

    /**
     * 阅读可领取广告奖励
     */
    @POST("readAdsGetVip.php")
    fun postReadAdsGetVip(@Body json: String): Call<ResponseBody>

    /**
     * 上报厂商推送id
     */
    @POST("manufacturerPushId.php")
    fun postManufacturerPushId(@Body json: String): Call<ResponseBody>

    /**
     * 通用的拼接请求方法
     */
    @POST
    fun postToUrl(@Url url: String, @Body json: String): Call<ResponseBody>

    /**
     * 通用的拼接请求方法
     */
    @GET
    fun getByUrl(@Url url: String): Call<ResponseBody>

    /**
     * 获取蜜蜂商品列表
     */
    @POST("goods/getBeeGoods")
    fun getBeeGoods(@Body json: String): Call<ResponseBody>
}
