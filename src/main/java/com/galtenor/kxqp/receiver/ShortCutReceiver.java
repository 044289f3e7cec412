/*
 * Handles the broadcast whose action is the package name plus ".action_add_shortcut": it stores
 * not_remind as true in the permissionSp preferences and reports a statistics event carrying the
 * package and uid extras. Other actions, and a null intent, are only logged.
 */
package com.galtenor.kxqp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.util.AdStatistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否已经添加了shortcut
 */
public class ShortCutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged as an empty action instead of throwing.
        String action = intent != null ? intent.getAction() : "";
        Log.d("ShortCutReceiver", "onReceive: " + action);
        // The action must equal a string built from this context's package name, so broadcasts
        // naming another package fall through.
        if (intent != null && TextUtils.equals(intent.getAction(), context.getPackageName() + ".action_add_shortcut")) {
            String pkg = intent.getStringExtra("pkg");
            // uid is -1 when the extra is absent; the shortcut name is only logged.
            int uid = intent.getIntExtra("uid", -1);
            String name = intent.getStringExtra("shortcut_name");

            Log.d("ShortCutReceiver", "onReceive: " + pkg + ", " + uid + ", " + name);
            // MODE_MULTI_PROCESS makes the file be checked for changes on disk, so other processes
            // reading permissionSp can see the flag.
            SharedPreferences permissionSp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
            permissionSp.edit().putBoolean("not_remind", true).apply();
            Log.d("ShortCutReceiver", "has added shortCut");

            JSONObject jsonObjectNo = new JSONObject();
            // A JSONException skips the report entirely; a null pkg just leaves that key out of
            // the JSON.
            try {
                jsonObjectNo.put("pkg", pkg);
                jsonObjectNo.put("uid", uid);
                // Reported with type 10000 and content such as {"pkg":"com.example","uid":0}.
                AdStatistics.getInstance().newEvent().setName("创建桌面快捷方式成功")
                        .setType(10000).setContent(jsonObjectNo.toString()).report(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
