/*
 * Describes per-package flag settings parsed by Gson, where two bit masks arrive as binary strings
 * under atr and atr2 and become long values lazily. getFlag and getFlag2 parse on first use and
 * cache the result in the public fields flag and flag2, which stay -1 until then, so reading those
 * fields before a getter or toString has run sees -1. The int settings also start at -1 and keep
 * it when the key is absent. equals and hashCode use the raw strings and int settings, not the
 * cached longs, so parsing never changes equality.
 */
package com.galtenor.kxqp.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibelor.dualaid.util.VMFU;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class VmFlagConfig {
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("atr")
    private String binaryFlagStr;

    /**
     * Cache for the parsed atr value; -1 means not yet parsed or the parse failed.
     */
    @Expose
    public long flag = -1;

    @SerializedName("atr2")
    private String binaryFlagStr2;

    @Expose
    public long flag2 = -1;

    /**
     * 沙箱开关
     */
    @SerializedName("sandbox")
    private int sandbox = -1;
    /**
     * 控制类型
     */
    @SerializedName("controlType")
    private int controlType = -1;

    /**
     * 是否启用默认配置
     */
    @SerializedName("useDefault")
    private int useDefault = -1;
    /**
     * 清空所有的flag
     */
    @SerializedName("clearAllFlags")
    private int clearAllFlags = -1;

    public int getClearAllFlags() {
        return clearAllFlags;
    }

    public int getControlType() {
        return controlType;
    }

    public long getFlag() {
        parseFlag();
        return flag;
    }
    public long getFlag2() {
        parseFlag2();
        return flag2;
    }

    public String getPkg() {
        return pkg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VmFlagConfig that = (VmFlagConfig) o;
        if (this.sandbox != that.sandbox) {
            return false;
        } else if (!Objects.equals(this.pkg, that.pkg)) {
            return false;
        } else if (!Objects.equals(this.binaryFlagStr, that.binaryFlagStr)) {
            return false;
        } else if (!Objects.equals(this.binaryFlagStr2, that.binaryFlagStr2)) {
            return false;
        } else if (this.controlType != that.controlType) {
            return false;
        } else if (this.useDefault != that.useDefault) {
            return false;
        } else if (this.clearAllFlags != that.clearAllFlags) {
            return false;
        }
        return true;
    }

    public int getSandbox() {
        return sandbox;
    }

    public int getUseDefault() {
        return useDefault;
    }

    /**
     * Parses only while flag is -1 and the string is non-empty; for example "101" gives 5.
     * Sixty-four 1s parse to -1, the same as the sentinel, so that value is parsed again on each
     * call with the same outcome. On a bad digit or more than 64 digits the exception is printed
     * and flag stays -1.
     */
    public final void parseFlag() {
        if (flag == -1 && !TextUtils.isEmpty(binaryFlagStr)) {
            try {
                flag = UnsignedRadixParserB.parseUnsigned(binaryFlagStr, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkg, binaryFlagStr, binaryFlagStr2, sandbox, controlType, useDefault, clearAllFlags);
    }

    /**
     * Same lazy parse as parseFlag, applied to atr2 and flag2.
     */
    public final void parseFlag2() {
        if (flag2 == -1 && !TextUtils.isEmpty(binaryFlagStr2)) {
            try {
                flag2 = UnsignedRadixParser.parseUnsigned(binaryFlagStr2, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public void setClearAllFlags(int clearAllFlags) {
        this.clearAllFlags = clearAllFlags;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSandbox(int sandbox) {
        this.sandbox = sandbox;
    }

    @NonNull
    @Override
    public String toString() {
        // Called for their side effect, so the printed flags reflect the parsed strings rather
        // than the -1 sentinel.
        getFlag();
        getFlag2();
        return "VMFlagBean{" +
                "pkg='" + pkg + '\'' +
                ", binaryFlagStr='" + binaryFlagStr + '\'' +
                ", flag=" + VMFU.formatFlag(flag) +
                ", binaryFlagStr2='" + binaryFlagStr2 + '\'' +
                ", flag2=" + VMFU.formatFlag(flag2) +
                ", sandbox=" + sandbox +
                ", controlType=" + controlType +
                ", useDefault=" + useDefault +
                ", clearAllFlags=" + clearAllFlags +
                '}';
    }
}
