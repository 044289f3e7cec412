package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The assistant package (the ".b64" package that runs clones of the other ABI) as the ABI config
 * answer describes it: its package name, download url, md5, size and version.
 */
public class AssistantInfo {

    /**
     * The SerializedName keys bind the JSON. A field can be renamed safely, but its key cannot.
     */
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("down_url")
    private String downUrl;
    @SerializedName("md5")
    private String md5;
    /**
     * size and ver are strings; parse them before any numeric comparison.
     */
    @SerializedName("size")
    private String size;
    @SerializedName("ver")
    private String ver;

    public String getPkg() {
        return pkg;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getSize() {
        return size;
    }

    public String getVer() {
        return ver;
    }

    @Override
    public String toString() {
        // md5 and size are left out of the log text.
        return "AssistantInfo{pkg=" + pkg + ", downUrl=" + downUrl + ", ver=" + ver + "}";
    }
}
