/*
 * Gson model of a payment response, holding the launch data for mini-program, Alipay and JD
 * payment plus the order number; private fields are filled by Gson through reflection.
 */
package pay.dialog

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class AppletBean {
    /**
     * Every constructor parameter has a default, so the class gets a no-argument constructor that
     * Gson can use.
     */
    class MiniProgramPay(
        @SerializedName("toId") private var appletId: String? = null,
        @SerializedName("toUrl") private var appletUrl: String? = null,
        @SerializedName("urlLink") var urlLink: String? = null
    ) {
        override fun toString(): String {
            return "MiniProgramPay(appletUrl=$appletUrl, appletId=$appletId, urlLink=$urlLink)"
        }
    }

    @SerializedName("miniProgramPay")
    var miniProgramPay: MiniProgramPay = MiniProgramPay()//小程序支付路径
        /**
         * The setter is private, so outside code only reads it while Gson sets the field directly.
         */
        private set

    @SerializedName("alipayParam")
    val alipayParam: String? = null//支付宝支付路径

    @SerializedName("jdpayParam")
    val jdpayParam: JsonObject? = null//京东支付路径

    @SerializedName("toUrl")
    val toUrl: String? = null
    /**
     * actualPrice is left out of the text.
     */
    override fun toString(): String {
        return "AppletBean(outOrderNo=$outOrderNo, mapCh=$mapCh, miniProgramPay=$miniProgramPay, alipayParam=$alipayParam, jdpayParam=$jdpayParam, toUrl=$toUrl)"
    }

    @SerializedName("actualPrice")
    private var actualPrice: String? = null

    @SerializedName("outOrderNo")
    val outOrderNo: String? = null

    @SerializedName("mapCh")
    private var mapCh = 0
}
