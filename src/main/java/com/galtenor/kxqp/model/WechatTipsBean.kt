package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the tip shown before a cloned messaging app starts; fields stay null or zero when the JSON omits them.
 */
class WechatTipsBean {

    /**
     * Gson writes these val fields by reflection, and the defaults remain when a key is absent.
     */
    @SerializedName("title")
    val title: String? = null

    @SerializedName("desc")
    val desc: String? = null

    @SerializedName("switch")
    val switch: Int = 0;

    @SerializedName("show_time")
    private val showTime: Int = 0;

    override fun toString(): String {
        return "WechatTipsBean(title=$title, desc=$desc, switch=$switch, showTime=$showTime)"
    }
}
