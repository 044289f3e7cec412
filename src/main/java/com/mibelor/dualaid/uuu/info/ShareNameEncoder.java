package com.mibelor.dualaid.uuu.info;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app name as the share request carries it: URL-encoded UTF-8, so that any name passes as
 * one plain value.
 */
public class ShareNameEncoder {

    /**
     * Null gives an empty value. URLEncoder turns spaces into "+", so "My App" becomes "My+App".
     */
    public static String encode(String name) {
        if (name == null) {
            return "";
        }
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }
}
