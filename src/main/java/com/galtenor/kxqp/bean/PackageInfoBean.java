/*
 * Serializable holder of an app name and icon name for Gson, where the JSON keys "name" and "icon"
 * also fill these fields.
 */
package com.galtenor.kxqp.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PackageInfoBean implements Serializable {
    @SerializedName(value = "appName", alternate = {"name"})
    public String appName;
    @SerializedName(value = "iconName", alternate = {"icon"})
    public String iconName;

    @Override
    public String toString() {
        return "appName : " + appName + " iconName : " + iconName;
    }

    /**
     * 验证是否名称不为空
     */
    public boolean verify() {
        // Only appName is checked: a null or empty name fails, while a missing iconName still
        // passes.
        return !TextUtils.isEmpty(appName);
    }
}
