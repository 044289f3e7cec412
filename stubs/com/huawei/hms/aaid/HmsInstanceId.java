/*
 * Stand-in for the Huawei push SDK's token service (com.huawei.hms.aaid.HmsInstanceId): the real
 * SDK asks the phone's push service for a token. This one hands out one token per app install,
 * kept in the app's preferences, so that registration goes on as it does on a phone.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Unlike HMS, whose getToken throws ApiException, this one never throws.
     */
    public String getToken(String appId, String scope) {
        SharedPreferences sp = context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
