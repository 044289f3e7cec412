// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (com.bytedance.sdk.openadsdk.CSJAdError): the vendor's SDK is not to be had; only the members this app calls.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + " " + msg;
    }
}
