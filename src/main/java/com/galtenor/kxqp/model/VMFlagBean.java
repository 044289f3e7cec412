package com.galtenor.kxqp.model;

import android.text.TextUtils;

import com.mibelor.dualaid.util.VMFU;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * This is a per-package configuration. The int fields use -1 to mean not supplied. Flags are
 * parsed lazily from binary strings.
 */
public class VMFlagBean {
    @SerializedName("pkg")
    private String pkg;
    /**
     * 二进制字符串（外部提供的）
     */
    @SerializedName("atr")
    private String binaryFlagStr;
    /**
     * 由 binaryFlagStr 解析出的标记
     */
    @Expose
    private long flag = -1;

    /**
     * 二进制字符串2（外部提供的）
     */
    @SerializedName("atr2")
    private String binaryFlagStr2;

    /**
     * 由 binaryFlagStr2 解析出的标记
     */
    @Expose
    private long flag2 = -1;
    /**
     * 是否把该应用放在沙箱中
     */
    @SerializedName("sandbox")
    private int sandbox = -1;

    @SerializedName("controlType")
    private int controlType = -1;
    @SerializedName("useDefault")
    private int useDefault = -1;
    @SerializedName("clearAllFlags")
    private int clearAllFlags = -1;

    public int getUseDefault() {
        return useDefault;
    }

    public int getClearAllFlags() {
        return clearAllFlags;
    }

    public int getControlType() {
        return controlType;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getBinaryFlagStr() {
        return binaryFlagStr;
    }

    public void setBinaryFlagStr(String binaryFlagStr) {
        this.binaryFlagStr = binaryFlagStr;
    }

    public String getBinaryFlagStr2() {
        return binaryFlagStr2;
    }

    public void setBinaryFlagStr2(String binaryFlagStr2) {
        this.binaryFlagStr2 = binaryFlagStr2;
    }

    public long getFlag() {
        parseFlag();
        return flag;
    }

    private void parseFlag() {
        // The string is parsed as base 2, for example "101" gives 5. At most 63 digits fit,
        // because longer strings overflow and throw. A flag whose real value is -1 is
        // indistinguishable from unparsed.
        if (flag == -1L  && !TextUtils.isEmpty(binaryFlagStr)) {
            try {
                flag = Long.parseLong(binaryFlagStr, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A value set here is overwritten by the parsed string on the next getFlag call only if it is
     * -1.
     */
    public void setFlag(long flag) {
        this.flag = flag;
    }

    public long getFlag2() {
        parseFlag2();
        return flag2;
    }

    private void parseFlag2() {
        if (flag2 == -1L  && !TextUtils.isEmpty(binaryFlagStr2)) {
            try {
                flag2 = Long.parseLong(binaryFlagStr2, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSandbox() {
        return sandbox;
    }

    public void setSandbox(int sandbox) {
        this.sandbox = sandbox;
    }
    
    @Override
    public String toString() {
        // Both getters are called first so the log shows parsed flags rather than the -1
        // placeholders.
        getFlag();
        getFlag2();
        return "VMFlagBean{" +
                "pkg='" + pkg + '\'' +
                ", binaryFlagStr='" + binaryFlagStr + '\'' +
                ", flag=" + VMFU.getFlagName(flag) +
                ", binaryFlagStr2='" + binaryFlagStr2 + '\'' +
                ", flag2=" + VMFU.getFlagName(flag2)  +
                ", sandbox=" + sandbox +
                ", controlType=" + controlType +
                ", useDefault=" + useDefault +
                ", clearAllFlags=" + clearAllFlags +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VMFlagBean that = (VMFlagBean) o;
        // The derived flag and flag2 fields are left out of equality and the hash, so two beans
        // are equal when their source strings match even if setFlag gave them different values.
        return sandbox == that.sandbox &&
                Objects.equals(pkg, that.pkg) &&
                Objects.equals(binaryFlagStr, that.binaryFlagStr) &&
                Objects.equals(binaryFlagStr2, that.binaryFlagStr2) &&
                controlType == that.controlType &&
                useDefault == that.useDefault && clearAllFlags == that.clearAllFlags;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkg, binaryFlagStr, binaryFlagStr2, sandbox, controlType, useDefault, clearAllFlags);
    }
}
