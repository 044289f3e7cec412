package com.android.app.cloud.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** JSON text of the cloud module's beans, through Gson. */
object JsonCodec {
    val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    /**
     * Because T is reified, generic arguments survive: fromJson<List<CloudFile>>(text) yields
     * CloudFile objects, not raw maps.
     */
    inline fun <reified T> fromJson(json: String): T = gson.fromJson(json, object : TypeToken<T>() {}.type)
}
