/*
 * Supplies maps from ad platform number to platform name. They are read from the JSON saved as
 * ad_plat_name under ad_client_config: getNormalNames takes each entry's "n" field and
 * getBiddingNames its "g" field. The saved text is read and parsed again on every call.
 */
package com.mibelor.dualaid.process;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import adplat.AdPlatNameSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPlatNameProvider implements AdPlatNameSource {
    public final CP appInitializer;
    public final Context context;

    public AdPlatNameProvider(CP appInitializer, Context context) {
        this.appInitializer = appInitializer;
        this.context = context;
    }

    @Override
    public Map<Integer, String> getNormalNames() {
        return parsePlatNames("n");
    }

    @Override
    public Map<Integer, String> getBiddingNames() {
        return parsePlatNames("g");
    }

    public Map<Integer, String> parsePlatNames(String nameKey) {
        String adPlatName = SpM.getString(context, "ad_client_config", "ad_plat_name", "");
        LogUtil.info(CP.t(), "attachBaseContext: adPlatName = " + adPlatName);
        if (TextUtils.isEmpty(adPlatName)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(adPlatName);
            JSONArray platNameArray = jsonObject.optJSONArray("plat_name");
            if (platNameArray != null && platNameArray.length() != 0) {
                Map<Integer, String> result = new HashMap<>();
                for (int i = 0; i < platNameArray.length(); i++) {
                    JSONObject item = platNameArray.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    // Entries without "p" (the default -1) or with an empty name are skipped, and
                    // a later entry with the same p replaces an earlier one. With
                    // {"plat_name":[{"p":2,"n":"A","g":""},{"n":"B"}]}, key "n" gives {2="A"} and
                    // key "g" gives null.
                    int plat = item.optInt("p", -1);
                    String name = item.optString(nameKey);
                    if (plat != -1 && !TextUtils.isEmpty(name)) {
                        result.put(plat, name);
                    }
                }
                // Missing text, an empty array, invalid JSON and no usable entry all give null,
                // never an empty map.
                return result.isEmpty() ? null : result;
            }
        } catch (Exception e) {
            LogUtil.info(CP.t(), "attachBaseContext: JSON解析失败，异常信息 = " + e.getMessage());
        }
        return null;
    }
}
