/*
 * Holds payment amounts and order details as nullable strings, set through one of three
 * constructors. These take either a flag alone, three money values, or a flag with need-pay money,
 * origin money and order content, which also sets favourableMoney to an empty string.
 * favourableMoney can be changed only inside the class. retrieveGroup, renewVipGroup, discount and
 * randomCoupon are never assigned by these constructors. toString prints every field.
 */
package com.mibelor.dualaid.interstitial

class PayBean {
    var flag: String? = null
    var needPayMoney: String? = null
    var favourableMoney: String? = null
        private set
    var originMoney: String? = null
    var orderContent: String? = null
    var orderType: String? = null
    var batchOrder: String? = null
    val retrieveGroup: String? = null
    val renewVipGroup: String? = null
    private val discount: String? = null
    private val randomCoupon = 0
    var adUpgId: String? = null
    var payBiJson: String? = null

    override fun toString(): String {
        return "PayBean(flag=$flag, needPayMoney='$needPayMoney', favourableMoney='$favourableMoney', originMoney='$originMoney', orderContent=$orderContent, orderType=$orderType, batchOrder=$batchOrder, retrieveGroup=$retrieveGroup, renewVipGroup=$renewVipGroup, discount=$discount, randomCoupon=$randomCoupon, adUpgId=$adUpgId, payBiJson=$payBiJson)"
    }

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
        this.favourableMoney = ""
        this.originMoney = originMoney
        this.orderContent = orderContent
    }
}
