package com.galtenor.kxqp.pay.ali

/** The pay settings of one goods item as the server gives them. */
data class PayGoodsConfig(
    val goodsId: String? = null,
    val payTypes: List<String>? = null,
)
