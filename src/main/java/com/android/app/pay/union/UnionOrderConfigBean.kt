package com.android.app.pay.union

/**
 * The joint-membership configuration: the bind dialog's texts (content, instruction; "#" breaks a
 * line, __SKU_TYPE__ stands for the order's name) and the orders, which come encrypted in
 * orderListInfo and are parsed into orderList.
 */
class UnionOrderConfigBean {
    var content: String? = null
    var instruction: String? = null
    var orderListInfo: String = ""
    var orderList: List<UnionOrderBean>? = null
}
