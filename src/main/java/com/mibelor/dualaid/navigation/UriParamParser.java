/*
 * Finds one query value in a Uri by scanning its encoded query, and percent-encodes or decodes
 * single URI components.
 */
package com.mibelor.dualaid.navigation;

import android.net.Uri;
import android.text.TextUtils;

public class UriParamParser {
    public static String getQueryParameter(Uri uri, String key) {

        // An empty value is returned as null, and that includes a key present without '='.
        String val = findQueryValue(uri, key);
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        return decodeUriComponent(val);
    }

    public static String encodeUriComponent(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        return Uri.encode(uri).replace("+", "%20");
    }

    private static String decodeUriComponent(String rawStr) {
        if (TextUtils.isEmpty(rawStr)) {
            return rawStr;
        }
        String encoded = rawStr.replace("+", "%2B");
        return Uri.decode(encoded);
    }

    private static final String findQueryValue(Uri uri, String key) {
        if (uri == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String encQuery = uri.getEncodedQuery();
        if (TextUtils.isEmpty(encQuery)) {
            return null;
        }
        int length = encQuery.length();
        // The key is encoded so that it can be compared against the raw encoded query text.
        String encodedKey = Uri.encode(key, null);

        int i = 0;

        while (true) {

            // Each pass covers one segment from i up to the next '&' or the end. An '=' past that
            // separator belongs to a later segment, so in that case the key spans the whole
            // segment. For example, with query "a=1&b=x%20y" and key "b", the scan skips "a=1",
            // sets i to 4, matches "b" and returns the still-encoded "x%20y".
            int nextAmpersand = encQuery.indexOf('&', i);
            int nextSeparator = nextAmpersand != -1 ? nextAmpersand : length;

            int nextEquals = encQuery.indexOf('=', i);
            if (nextEquals > nextSeparator || nextEquals == -1) {
                nextEquals = nextSeparator;
            }

            if (nextEquals - i == encodedKey.length()
                    && encQuery.regionMatches(i, encodedKey, 0, encodedKey.length())) {
                if (nextEquals == nextSeparator) {
                    return "";
                }

                return encQuery.substring(nextEquals + 1, nextSeparator);


            } else if (nextAmpersand != -1) {
                i = nextAmpersand + 1;
            } else {
                break;
            }
        }
        return null;
    }

}
