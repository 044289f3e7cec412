/*
 * Adds the download metadata (url, version, checksum, size, third-party info) to the app identity
 * and tightens verify to cover it.
 */
package com.android.app.nosourcedir.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DownloadBean extends AppBean {
    @SerializedName(value = "url")
    public String url;
    @SerializedName(value = "versionName")
    public String versionName;
    @SerializedName(value = "versionCode")
    public long versionCode;
    @SerializedName(value = "md5")
    public String md5;
    @SerializedName(value = "size")
    public long size;
    @SerializedName(value = "isThird")
    public int isThird;
    @SerializedName(value = "thirdInfo")
    public String thirdInfo;

    @Override
    public boolean verify() {
        // Passes only if the parent check holds, url, versionName and md5 are non-empty, and
        // versionCode and size are both above zero; isThird and thirdInfo are not checked.
        return super.verify()
                && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(versionName)
                && !TextUtils.isEmpty(md5)
                && versionCode > 0
                && size > 0;
    }
}
