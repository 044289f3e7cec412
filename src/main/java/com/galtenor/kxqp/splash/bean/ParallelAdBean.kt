/*
 * Holds the state of one ad candidate in a parallel ad request: platform and id fields, the price
 * and ok_per used for ranking, the load status, cache timing and request indices. compareTo orders
 * beans so that an ascending sort puts the preferred candidate first. isApiAdCacheCanUse decides
 * whether loaded API data is still fresh enough to reuse. is_now is stored as an Int but read back
 * as a Boolean.
 */
package com.galtenor.kxqp.splash.bean

import org.json.JSONObject

class ParallelAdBean : Comparable<ParallelAdBean> {
    var codeId: Int? = null
    var adPlat: Int = 0
    var adPlatSub: Int = 0
    var logicPlat: String = "0"
    var id: String = "0"
    var adId: String? = null
    var adAvd: Any? = null
    var ty: String? = null
    var beanPosition: String? = null
    var adRequestId: String? = null
    var adIdSub: String? = null
    var requestOrder: Int = 0//请求顺序
    var fromCache: Boolean = false
    /**
     * Millisecond timestamp checked by isApiAdCacheCanUse; left at 0, it makes any adData count as
     * expired.
     */
    var apiLoadSuccessTime: Long = 0
    var cacheType: Int = 0
    var showPosition: Int = 0
    var level: Int = 0
    var price: Int = 0
    var out_time: Int = 0
    /**
     * Kept private and reached only through getIs_now and setIs_now.
     */
    private var is_now: Int = 0
    /**
     * Chooses the ranking rule in compareTo: price when true, ok_per when false. Only the
     * receiver's flag is read, never the argument's.
     */
    var usePriceCompare: Boolean = true
    var ok_per: Int = 0
    var status: AdStatus = AdStatus.WAITING
    var v4_x_val: String = ""
    var v4_x_diff: Int = 0

    var threadLoadIndex = 0//线程加载进程池的索引
    var arrayIndex = 0//请求列表中的索引位置
    var isCompeteAd: Boolean = false
    var tag: String = ""
    var onlyId: String? = null
    var loopIndex: Int = 1
    var adData: JSONObject? = null
    var installDay: Int = 0
    var lowPriceAd: Boolean = false

    /**
     * Only the value 1 reads as true; 0 and every other number read as false.
     */
    fun getIs_now(): Boolean = is_now == 1

    fun setIs_now(is_now: Int) {
        this.is_now = is_now
    }

    /**
     * API ad data stays usable for one hour after it was loaded.
     */
    fun isApiAdCacheCanUse(): Boolean {
        // The age check is strict: data loaded at time t is usable at t plus 59 minutes but not at
        // exactly t plus 60 minutes, and it is never usable while adData is null.
        return adData != null && System.currentTimeMillis() - apiLoadSuccessTime < 3600000L
    }

    override fun toString(): String {
        return ("ParallelAdBean{" +
                "codeId=" + codeId +
                ", beanPosition=" + beanPosition +
                ", adPlat=" + adPlat +
                ", logicPlat=" + logicPlat +
                ", id=" + id +
                ", ty=" + ty +
                ", fromCache=" + fromCache +
                ", cacheType=" + cacheType +
                ", showPosition=" + showPosition +
                ", level=" + level +
                ", adId='" + adId + '\'' +
                ", adRequestId='" + adRequestId +
                ", price=" + price +
                ", out_time=" + out_time +
                ", is_now=" + is_now +
                ", status=" + status +
                ", threadLoadIndex=" + threadLoadIndex +
                ", v4_x_val=" + v4_x_val +
                ", v4_x_diff=" + v4_x_diff +
                ", arrayIndex=" + arrayIndex +
                ", requestOrder=" + requestOrder +
                ", isCompeteAd=" + isCompeteAd +
                ", ok_per=" + ok_per +
                ", tag=" + tag +
                ", adData=" + adData +
                ", loopIndex=" + loopIndex +
                ", installDay=" + installDay +
                ", lowPriceAd=" + lowPriceAd +
                ", hashCode=" + hashCode())
    }

    /**
     * Higher price (or higher ok_per when prices are not compared) sorts first;
     * a price of -1 sorts last, and on equal prices a loaded ad comes first.
     */
    override fun compareTo(adBean: ParallelAdBean): Int {
        // A negative result places this bean before adBean. For example, this.price 50 against 30
        // gives -1, while this.price -1 against 10 gives 1, so this bean sorts last. With equal
        // prices of 20, a LOAD_SUCCESS bean against a WAITING one gives -1.
        var result = 0
        if (usePriceCompare) {
            if (adBean.price == -1 && this.price == -1) {
                result = 0
            } else if (adBean.price == -1) {
                result = -1
            } else if (this.price == -1) {
                result = 1
            } else if (adBean.price < this.price) {
                result = -1
            } else if (adBean.price > this.price) {
                result = 1
            } else if (this.status !== AdStatus.LOAD_SUCCESS &&
                    adBean.status === AdStatus.LOAD_SUCCESS) {
                result = 1
            } else if (this.status === AdStatus.LOAD_SUCCESS &&
                    adBean.status !== AdStatus.LOAD_SUCCESS) {
                result = -1
            } else {
                result = 0
            }
        } else {
            // In ok_per mode, a higher ok_per sorts first. There is no -1 special case and no
            // tie-break on load status.
            if (adBean.ok_per < this.ok_per) {
                result = -1
            } else if (adBean.ok_per > this.ok_per) {
                result = 1
            } else {
                result = 0
            }
        }
        return result
    }

    companion object {
        private val TAG = "ParallelAdBean"
    }
}
