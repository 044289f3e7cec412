// Stand-in for the TopOn ad SDK (com.anythink.core.api.AdError): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
