/*
 * Maps a Gson-parsed list of the pay types offered for goods, where each entry has numeric ids, a
 * default flag, a display name and a corner mark; ints stay 0 and strings stay null when their
 * keys are absent.
 */
package com.galtenor.kxqp.pay.ali

import com.google.gson.annotations.SerializedName

class GoodsPayType {

    @SerializedName("list")
    val list: List<PayType>? = null

    override fun toString(): String {
        return "GoodsPayType(list=$list)"
    }

    class PayType {
        @SerializedName("typeId")
        val typeId = 0

        @SerializedName("paySceneId")
        private val paySceneId = 0

        @SerializedName("payTypeId")
        val payTypeId = 0

        /**
         * Read from the key default, so a 0 here can mean either an explicit 0 or a missing key.
         */
        @SerializedName("default")
        val defaultFlag = 0

        @SerializedName("payShowName")
        val payShowName: String? = null

        @SerializedName("cornerMark")
        val cornerMark: String? = null

        override fun toString(): String {
            return "PayType(typeId=$typeId, paySceneId=$paySceneId, payTypeId=$payTypeId, default=$defaultFlag, payShowName=$payShowName, cornerMark=$cornerMark)"
        }
    }
}
