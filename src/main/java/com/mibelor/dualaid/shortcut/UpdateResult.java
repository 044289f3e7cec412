package com.mibelor.dualaid.shortcut;

import org.json.JSONObject;

/**
 * The version check answer of the app server: the newest version (code and name), where to get
 * it (url, md5, size) and what the update dialog says.
 */
public class UpdateResult {

    private final String versionCode;
    private final String verName;
    private final String url;
    private final String md5;
    private final String size;
    private final String content;
    private final String dialogText;

    public UpdateResult(String versionCode, String verName, String url, String md5, String size,
                        String content, String dialogText) {
        this.versionCode = versionCode;
        this.verName = verName;
        this.url = url;
        this.md5 = md5;
        this.size = size;
        this.content = content;
        this.dialogText = dialogText;
    }

    /** Reads {"versionCode", "verName", "url", "md5", "size", "content", "showDialog"}. */
    public static UpdateResult fromJson(JSONObject json) {
        // A missing key gives null for that field. A JSON null value comes back as the text
        // "null", which TextEmptyChecker counts as empty. "showDialog" becomes the dialog text.
        return new UpdateResult(json.optString("versionCode", null), json.optString("verName", null),
                json.optString("url", null), json.optString("md5", null), json.optString("size", null),
                json.optString("content", null), json.optString("showDialog", null));
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getSize() {
        return size;
    }

    public String getContent() {
        return content;
    }

    public String getDialogText() {
        return dialogText;
    }

    @Override
    public String toString() {
        // md5, size and both texts are left out.
        return "UpdateResult{versionCode=" + versionCode + ", verName=" + verName + ", url=" + url + "}";
    }
}
