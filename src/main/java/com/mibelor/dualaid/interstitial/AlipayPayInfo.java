/*
 * Holds an Alipay payment result together with a few codes set by callers. The map constructor
 * copies the resultStatus, result and memo entries. It then parses result as JSON for its sign and
 * its alipay_trade_app_pay_response object, whose trade_no, out_trade_no, timestamp and
 * total_amount fill the getters. Parsing stops at the first missing key or bad JSON, so the fields
 * after that point stay null. A null map leaves every field unset.
 */
package com.mibelor.dualaid.interstitial;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class AlipayPayInfo {
    private int resultCode;
    private int requestCode;
    /**
     * The server's record of an Alipay payment: its type and status (0 = not paid).
     */
    private int type;
    private int status;

    public AlipayPayInfo() {
    }

    /**
     * 支付结果相关信息<BR>
     * <ul>
     * <li>{@link AlipayPayInfo#resultStatus} 支付结果状态码</li>
     * <li>{@link AlipayPayInfo#alipayTradeAppPayResponse} 支付宝APP支付响应原始JSON字符串</li>
     * <li>{@link AlipayPayInfo#aliTradeNo} 支付宝交易号</li>
     * <li>{@link AlipayPayInfo#outTradeNo} 商户订单号</li>
     * <li>{@link AlipayPayInfo#timestamp}  交易付款时间</li>
     * <li>{@link AlipayPayInfo#totalAmount} 交易金额</li>
     * <li>{@link AlipayPayInfo#sign} 签名</li>
     * </ul>
     */
    private String resultStatus, result, memo, alipayTradeAppPayResponse, aliTradeNo, outTradeNo, timestamp, totalAmount, sign;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getAliTradeNo() {
        return aliTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getAlipayTradeAppPayResponse() {
        return alipayTradeAppPayResponse;
    }

    /**
     * A null map returns at once, so every getter then yields null or 0.
     */
    public AlipayPayInfo(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Keys are matched exactly, and any other entry in the map is ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
        // An empty or absent result skips parsing, which leaves sign and the trade fields null.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // JSONObject.get throws when a key is absent, which ends in the catch below.
                // String.valueOf turns a nested object back into its JSON text for the second
                // parse, and turns a JSON null into the text "null".
                alipayTradeAppPayResponse = String.valueOf(jsonObject.get("alipay_trade_app_pay_response"));
                sign = String.valueOf(jsonObject.get("sign"));
                // That "null" text is why the value is compared against it as well as tested for
                // empty. For example, {"alipay_trade_app_pay_response":null,"sign":"x"} keeps sign
                // but sets no trade fields.
                if (!TextUtils.isEmpty(alipayTradeAppPayResponse) && !alipayTradeAppPayResponse.equalsIgnoreCase("null")) {
                    jsonObject = new JSONObject(alipayTradeAppPayResponse);
                    aliTradeNo = String.valueOf(jsonObject.get("trade_no"));
                    outTradeNo = String.valueOf(jsonObject.get("out_trade_no"));
                    timestamp = String.valueOf(jsonObject.get("timestamp"));
                    totalAmount = String.valueOf(jsonObject.get("total_amount"));
                }
            } catch (Exception e) {
                // Errors are only printed, and fields assigned before the failure keep their
                // values.
                e.printStackTrace();
            }

        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                ", aliTrade='" + aliTradeNo + '\'' +
                ", ourTrade='" + outTradeNo + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
