package com.mibelor.dualaid.config;

import com.galtenor.kxqp.util.CommonData;

/**
 * The addresses of the app's server-side pages and images: a page address as the requests use
 * it, and the images of the share and encourage screens on the static server.
 */
public class BackgroundConfig {

    /** Told whether a background task (such as loading the share image) succeeded. */
    public interface OnHandleListener {
        void onHandle(boolean success);
    }

    /** The address a request goes to for url (the server's own addresses are used as they are). */
    public static String buildUrl(String url) {
        // Returns url unchanged; getUrl, resolveUrl and getConfig all come here, so any change to
        // request addresses belongs in this one place.
        return url;
    }

    public static String getUrl(String url) {
        return buildUrl(url);
    }

    public static String resolveUrl(String url) {
        return buildUrl(url);
    }

    public static String getConfig(String url) {
        return buildUrl(url);
    }

    public static String getShareImageUrl() {
        // BASE_STATIC_URL has to end in "/", since these paths are appended without one.
        return CommonData.BASE_STATIC_URL + "share/share_bg.png";
    }

    public static String getEncourageImageUrl() {
        return CommonData.BASE_STATIC_URL + "share/read_encourage.jpg";
    }

    public static String getImageUrl() {
        return CommonData.BASE_STATIC_URL + "pay/discount_bg.png";
    }
}
