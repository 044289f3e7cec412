/*
 * Holds an app's identity as parsed by Gson, which also accepts the JSON keys "name" and "icon"
 * for the name and icon fields.
 */
package com.android.app.nosourcedir.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppBean implements Serializable {

    @SerializedName(value = "packageName")
    public String packageName;
    @SerializedName(value = "appName", alternate = "name")
    public String appName;
    @SerializedName(value = "iconName", alternate = "icon")
    public String iconName;

    /**
     * True only when packageName and appName are both non-null and non-empty; iconName is not
     * checked.
     */
    public boolean verify() {
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appName);
    }
}
