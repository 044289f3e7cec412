package com.android.network

import com.android.nuser.NUser
import com.galtenor.kxqp.model.ResponseData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Asks the server which user this install is. */
interface NUserApi {
    /**
     * The fields go out form-url-encoded. Nullable String fields that are null are left out of the
     * body entirely.
     */
    @FormUrlEncoded
    @POST("nuser/query")
    fun queryUser(
        @Field("did") did: String?,
        @Field("first_launch") firstLaunch: Int,
        @Field("install_time") installTime: Long,
        @Field("now_time") nowTime: Long,
        @Field("oaid") oaid: String?,
        @Field("ua") userAgent: String?,
        @Field("imei") imei: String?,
        @Field("uqid") uqid: String?,
        @Field("uqid_created") uqidCreated: Long,
        @Field("time_zone") timeZone: Int,
        @Field("platform") platform: Int,
        @Field("extra") extra: String?
    ): Call<ResponseData<NUser>>
}
