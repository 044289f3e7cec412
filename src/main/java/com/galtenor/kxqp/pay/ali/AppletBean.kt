/*
 * Holds a payment order response that Gson parses: the order number, a mini program target, an
 * Alipay parameter string and a redirect URL, each read from the JSON key named in its annotation.
 * Fields keep their initial values when a key is absent, and payInfo is excluded from JSON, so it
 * only holds what the app assigns.
 */
package com.galtenor.kxqp.pay.ali

import com.google.gson.annotations.SerializedName

class AppletBean {
    @SerializedName("outOrderNo")
    val outOrderNo: String? = null

    @SerializedName("mapCh")
    private val mapCh = 0

    /**
     * With no miniProgramPay key, Gson builds the class through its no-arg constructor, so the
     * field stays an empty MiniProgramPay whose values are null rather than being null itself.
     */
    @SerializedName("miniProgramPay")
    val miniProgramPay = MiniProgramPay()

    @SerializedName("alipayParam")
    val alipayParam: String? = null

    @SerializedName("toUrl")
    val toUrl: String? = null

    /** The pay parameters of the order this applet pays; the app sets them, the server does not. */
    @Transient
    var payInfo: com.mibelor.dualaid.shortcut.pay.PayParams? = null

    class MiniProgramPay {
        @SerializedName("toUrl")
        private val appletUrl: String? = null

        @SerializedName("toId")
        private val appletId: String? = null

        @SerializedName("urlLink")
        val urlLink: String? = null

        /** The mini program's page (toUrl). */
        fun getUrl(): String? = appletUrl

        override fun toString(): String {
            return "MiniProgramPay(appletUrl=$appletUrl, appletId=$appletId, urlLink=$urlLink)"
        }
    }

    override fun toString(): String {
        return "AppletBean(outOrderNo=$outOrderNo, mapCh=$mapCh, miniProgramPay=$miniProgramPay, alipayParam=$alipayParam, toUrl=$toUrl)"
    }
}
