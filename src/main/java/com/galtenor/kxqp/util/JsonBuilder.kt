/*
 * Wraps a `JSONObject` so puts can be chained; `build` and `toString` both use that same wrapped
 * object.
 */
package com.galtenor.kxqp.util

import org.json.JSONObject

class JsonBuilder(val mJsonObject: JSONObject) {

    fun put(key: String, value: Any?): JsonBuilder {
        mJsonObject.put(key, value)
        return this
    }

    /** The JSON object built so far. */
    fun build(): JSONObject {
        return mJsonObject
    }

    override fun toString(): String {
        return mJsonObject.toString()
    }

    companion object

}
