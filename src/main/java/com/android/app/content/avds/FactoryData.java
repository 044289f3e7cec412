package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ad factory table that the server hands out: one entry per ad type, with "con" (the type as
 * a decimal string), "jn" (the jar name) and "jf" (the factory class). It is kept as a JSON array
 * in user_phone_info under "factory_data"; with none kept the list is empty and InitFactory's
 * built-in table applies.
 */
public class FactoryData {

    private static final String KEY = "factory_data";

    public static ArrayList<HashMap<String, String>> getFactoryData(boolean fromServer, Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        // fromServer is never read, so the table always comes from the stored string. A null
        // context, nothing stored or unparsable JSON all give an empty list, never null.
        String json = SpM.getString(context, "user_phone_info", KEY, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not JSON objects are skipped instead of failing the whole
                // table.
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value is kept as a string, so a numeric "con" of 5 is stored as "5".
                    map.put(key, object.optString(key));
                }
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
