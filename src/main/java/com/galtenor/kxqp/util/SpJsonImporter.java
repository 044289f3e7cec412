/*
 * Imports SharedPreferences values from a JSON array. Each object names a preferences file under
 * spFileName and lists keyValues entries made of keyName, value and valueType. Each entry's string
 * value is converted according to its valueType and staged on that file's editor, which is
 * committed once after all its entries. Objects without a name or without entries are skipped, and
 * any parse or conversion failure is printed and ends the whole import.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibelor.dualaid.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 解析json sp 保存sp数据工具类
 */
public class SpJsonImporter {

    public static void saveJsonToSharedPrefs(Context context, String jsonStr) {
        LogUtil.info("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: start");
        if (null == context || TextUtils.isEmpty(jsonStr)) {
            LogUtil.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: context is null or jsonStr is empty ");
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (0 != jsonArray.length()) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.optJSONObject(i);
                    if (null != itemObject) {
                        String spName = itemObject.optString("spFileName");
                        if (TextUtils.isEmpty(spName)) {
                            continue;
                        }

                        LogUtil.info("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: spName = " + spName);
                        //1、保存数据到sp
                        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sp.edit();
                        // The editor is taken before this check, so a file with no entries gets no
                        // commit and is left unchanged.
                        JSONArray keyValArray = itemObject.optJSONArray("keyValues");
                        if (null == keyValArray || 0 == keyValArray.length()) {
                            continue;
                        }

                        for (int j = 0; j < keyValArray.length(); j++) {
                            JSONObject keyValObj = keyValArray.optJSONObject(j);
                            if (null == keyValObj) continue;
                            String keyName = keyValObj.optString("keyName");
                            String value = keyValObj.optString("value");
                            // A missing valueType reads as 0 and, like any value outside 1 to 5,
                            // matches no case, so that entry is skipped.
                            int type = keyValObj.optInt("valueType");
                            switch (type) {
                                case 1:  // int
                                    // A value that is not a valid number throws here. The outer
                                    // catch then stops the import, leaving this file's staged
                                    // entries uncommitted, while files committed earlier keep
                                    // theirs.
                                    editor.putInt(keyName, Integer.valueOf(value));
                                    break;
                                case 2:  // float
                                    editor.putFloat(keyName, Float.valueOf(value));
                                    break;
                                case 3:  // long
                                    editor.putLong(keyName, Long.valueOf(value));
                                    break;
                                case 4:  // string
                                    editor.putString(keyName, String.valueOf(value));
                                    break;
                                case 5:  // boolean
                                    // Boolean.valueOf gives true only for "true" in any letter
                                    // case; anything else is stored as false.
                                    editor.putBoolean(keyName, Boolean.valueOf(value));
                                    break;
                            }
                        }
                        // commit writes synchronously on the calling thread.
                        editor.commit();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.info("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: end");
    }

}
