package com.android.network

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The activation report service that DualaidGanker calls: it asks whether a report is due (and the
 * server time), then reports. Both answer with an encrypted JSON text.
 */
interface ReportApi {
    /**
     * The body is sent as given, so the caller builds and encodes it. Call<String> needs a
     * converter on the Retrofit instance that yields String.
     */
    @POST("report/timestamp")
    fun queryTimestamp(@Body body: RequestBody): Call<String>

    @POST("report/report")
    fun report(@Body body: RequestBody): Call<String>
}
