/*
 * Declares two Retrofit POST calls against the service's base URL, each sending a UUIDRequest as
 * the body; neither runs until its Call is executed or enqueued.
 */
package com.mibelor.uuid.http.api

import com.mibelor.dualaid.uuid.http.request.UUIDRequest
import com.mibelor.uuid.bean.ResponseData
import com.mibelor.uuid.bean.UUIDBean

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiServices {
    @POST("get-userid-by-product")
    fun getUUID(@Body request: UUIDRequest): Call<ResponseData<UUIDBean>>

    @POST("update-info-by-userid")
    fun updateUUIDInfo(@Body request: UUIDRequest): Call<ResponseData<*>>
}
