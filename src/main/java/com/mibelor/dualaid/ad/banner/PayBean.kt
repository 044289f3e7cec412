/*
 * Holds the fields of one payment order as a mutable bean. Each constructor fills one subset: the
 * flag alone, the three amounts, or the flag with two amounts and the content. The other fields
 * are set through properties afterwards. Amounts stay as strings, the integer fields default to 0,
 * and toString prints every field.
 */
package com.mibelor.dualaid.ad.banner

class PayBean {
    var flag: String? = null
    var needPayMoney: String? = null
    var favourableMoney: String? = null
    var originMoney: String? = null
    var orderContent // 产品内容
            : String? = null


    var orderType: String? = null // 购买类型
    var batchOrder // 批量订单
            : String? = null
    var retrieveGroup // 归组
            : String? = null


    var renewVipGroup: String? = null
    var discount: String? = null
    var randomCoupon // 随机优惠券
            = 0

    var goodsType // 商品类型
            = 0

    var adUpgId // 广告升级 id
            : String? = null

    var payBiJson: String? = null
    var ticketType = 0 // 优惠券类型
    var ticketId // 优惠券id
            : String? = null

    constructor(flag: String?) {
        this.flag = flag
    }

    constructor(needPayMoney: String?, favourableMoney: String?, originMoney: String?) {
        this.needPayMoney = needPayMoney
        this.favourableMoney = favourableMoney
        this.originMoney = originMoney
    }

    constructor(flag: String?, needPayMoney: String?, originMoney: String?, orderContent: String?) {
        this.flag = flag
        this.needPayMoney = needPayMoney
        // This constructor sets favourableMoney to an empty string rather than leaving it null, so
        // toString shows '' for it.
        favourableMoney = ""
        this.originMoney = originMoney
        this.orderContent = orderContent
    }

    override fun toString(): String {
        return "PayBean(flag=$flag, needPayMoney='$needPayMoney', favourableMoney='$favourableMoney', originMoney='$originMoney', orderContent=$orderContent, orderType=$orderType, batchOrder=$batchOrder, retrieveGroup=$retrieveGroup, renewVipGroup=$renewVipGroup, discount=$discount, randomCoupon=$randomCoupon, goodsType=$goodsType, adUpgId=$adUpgId, payBiJson=$payBiJson, ticketType=$ticketType, ticketId=$ticketId)"
    }


}
