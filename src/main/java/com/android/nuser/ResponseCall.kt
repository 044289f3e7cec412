package com.android.nuser

import android.content.Context
import android.util.Log
import retrofit2.Call

/** Runs one Retrofit call in place and keeps its body (null when the call failed). */
class ResponseCall<T>(private val context: Context) {
    private var body: T? = null

    /**
     * call.execute() blocks until the answer arrives, so this must run off the main thread. Each
     * call replaces the previous body.
     */
    fun execute(call: Call<T>) {
        body = try {
            val response = call.execute()
            // A non-2xx answer and an exception both leave null, so result() cannot tell them
            // apart.
            if (response.isSuccessful) response.body() else null
        } catch (e: Exception) {
            Log.e("ResponseCall", "execute: $e")
            null
        }
    }

    fun result(): T? = body
}
