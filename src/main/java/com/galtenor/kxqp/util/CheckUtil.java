/*
 * Checks a package name against a stored list of competing packages, and checks that required
 * arguments are present and not empty.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CheckUtil {

    /**
     * The list is a JSON object whose keys run "1", "2" and so on up to its length; a missing key
     * throws and the method returns false. The last four characters of packageName are dropped
     * before the lookup, so a 20-character name is checked by its first 16. A name shorter than
     * four characters also ends in false.
     */
    public static boolean isCompetingPackage(String packageName, Context context) {
        List<String> list = new ArrayList<>();
        // Mode 4 is Context.MODE_MULTI_PROCESS.
        String json = context.getSharedPreferences("competingList", 4).
                getString("competingPkgNameList", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.length() > 0) {
                    for (int i = 1; i <= jsonObject.length(); i++) {
                        String key = "" + i;
                        list.add(jsonObject.getString(key));
                    }
                }
                if (list.size() > 0 && list.contains(packageName.substring(0, packageName.length() - 4))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Throws for null, whitespace-only strings, zero-length arrays and empty collections or maps.
     * Any other object passes.
     */
    public static void requireNotEmpty(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        if (object instanceof String && ((String) object).trim().length() == 0) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        if (object.getClass().isArray() && Array.getLength(object) == 0) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        if (object instanceof Collection && ((Collection) object).isEmpty()) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        if (object instanceof Map && ((Map) object).isEmpty()) {
            throw new IllegalArgumentException(message + " must be specified");
        }
    }

}
