package com.android.app.cloud.data

/**
 * One cloud phone offer of the price list (pay/cloudPriceList), read by Gson. selected marks the
 * option chosen in the pay sheet; it is not part of equality.
 */
data class CloudProduct(
    var orderId: Int = 0,
    var orderName: String? = null,
    var orderType: Int = 0,
    var orderCurrentPrice: String = "",
    var orderOldPrice: String = "",
    var orderDsc: String? = null
) {
    /**
     * It is declared in the body, so it stays out of equals, hashCode, copy and toString.
     */
    var selected: Boolean = false
}
