/*
 * Handles a successful request by reading the "code" field from the JSON response. It saves that
 * field as the "showOneKeyLogin" string in the "hello" preferences, which later reads of that file
 * can use.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class ShowOneKeyLoginCallback implements RequestHelper.SuccessCallback {
    final HelloActivity activity;

    ShowOneKeyLoginCallback(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            //解析结果
            Log.d(HelloActivity.TAG, "onSuccess: respone:" + response);
            JSONObject jsonObject = new JSONObject(response);
            // A response without "code" stores "0".
            String code = jsonObject.optString("code", "0");

            //将结果存起来
            final String FILE_NAME = "hello";
            // MODE_MULTI_PROCESS is available from API 11; older versions fall back to
            // MODE_PRIVATE.
            activity.getSharedPreferences(FILE_NAME, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .edit()
                    .putString("showOneKeyLogin", code).commit();
        } catch (JSONException e) {
            // On malformed JSON nothing is written, so any earlier stored value remains.
            e.printStackTrace();
        }
    }
}
