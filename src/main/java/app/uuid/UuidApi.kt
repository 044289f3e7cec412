/*
 * Retrofit service with two POST endpoints, each sending its request object as the body and
 * returning a Call of ApiResponse with a nullable result; paths resolve against the Retrofit base
 * URL.
 */
package app.uuid

import com.mibelor.dualaid.uuid.http.request.UUIDRequest
import com.galtenor.kxqp.model.ApiResponse
import model.UUIDResponseData
import model.UUIDResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import userinfo.request.UserInfoRequest

interface UuidApi {
    @POST("get-userid-by-product")
    fun getUserIdByProduct(@Body request: UUIDRequest): Call<ApiResponse<UUIDResult?>>

    @POST("update-info-by-userid")
    fun updateInfoByUserId(@Body body: UserInfoRequest): Call<ApiResponse<UUIDResponseData?>>
}
