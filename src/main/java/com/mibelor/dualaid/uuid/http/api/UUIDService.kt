/*
 * Declares two Retrofit POST calls that each send a UUIDRequest body: one reads back a
 * ResponseData holding a nullable UUIDBean, the other a ResponseData of any payload.
 */
package com.mibelor.dualaid.uuid.http.api

import com.mibelor.dualaid.uuid.http.request.UUIDRequest
import com.mibelor.uuid.bean.ResponseData
import com.mibelor.uuid.bean.UUIDBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UUIDService {
    @POST("get-userid-by-product")
    fun getUserIdByProduct(@Body request: UUIDRequest): Call<ResponseData<UUIDBean?>?>

    @POST("update-info-by-userid")
    fun updateInfoByUserId(@Body request: UUIDRequest): Call<ResponseData<*>?>
}
