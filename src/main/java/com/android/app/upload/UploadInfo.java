package com.android.app.upload;

/**
 * Where and how a file goes up in blocks: the upload host (baseUrl), the upload token and the key
 * (the file's name on the host).
 */
public class UploadInfo {
    private final String baseUrl;
    private final String token;
    private final String key;

    public UploadInfo(String baseUrl, String token, String key) {
        this.baseUrl = baseUrl;
        this.token = token;
        this.key = key;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "UploadInfo{baseUrl=" + baseUrl + ", key=" + key + "}";
    }
}
