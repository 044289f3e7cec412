/*
 * Gson model for a server reply carrying a status code, a message, a list of VmFlagConfig entries,
 * a list of package names under forceUsePkgSetting and one extra VmFlagConfig read through
 * getStubApp.
 */
package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VmServerConfig {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private List<VmFlagConfig> data;
    @SerializedName("forceUsePkgSetting")
    private List<String> forceUsePkgSetting;
    @SerializedName("360StubApp")
    private VmFlagConfig stubapp;

    public int getCode() {
        return code;
    }

    public List<VmFlagConfig> getData() {
        return data;
    }

    public List<String> getForceUsePkgSetting() {
        return forceUsePkgSetting;
    }

    public VmFlagConfig getStubApp() {
        return stubapp;
    }

    @Override
    public String toString() {
        // Lists are copied into ArrayList before concatenation so the output uses ArrayList's
        // bracketed format whatever list type was parsed; null lists print as null.
        return "VmSeverConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + (data != null ? new ArrayList<>(data) : null) +
                ", forceUsePkgSetting=" + (forceUsePkgSetting != null ? new ArrayList<>(forceUsePkgSetting) : null) +
                ", stubapp=" + stubapp +
                '}';
    }
}
