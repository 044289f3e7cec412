/*
 * Builds the JSON extras the push SDK requests through getPushExtras. It reads session and device
 * ids from BiManager, channel and version numbers from DualaidApkInfoUser, and device facts from
 * PhoneInfoUser, then merges them into one flat object.
 */
package com.mibelor.dualaid.process;

import android.content.Context;
import android.util.Log;

import com.android.zmpush.ManufacturerPushTask;
import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import org.json.JSONException;
import org.json.JSONObject;

class ExtrasProvider implements ManufacturerPushTask.PushExtrasProvider {
    /**
     * Every lookup in getPushExtras uses this context.
     */
    final Context context;

    ExtrasProvider(Context context) {
        this.context = context;
    }

    /**
     * A new object is built on each call. If a put throws JSONException, the error is logged and
     * null is returned, so callers must handle a missing result.
     */
    @Override
    public JSONObject getPushExtras() {
        String ssid = BiManager.getSsid();
        String deviceId = BiManager.getDeviceId();
        int chId = DualaidApkInfoUser.getMainChId(context);
        int subChId = DualaidApkInfoUser.getSubChId(context);
        int versionCode = DualaidApkInfoUser.getApkVersion(context);
        int firstVC = DualaidApkInfoUser.getFirstApkVersion(context);
        int useVC = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        String versionName = DualaidApkInfoUser.getApkVersionName(context);

        JSONObject extraJSONObject = new JSONObject();
        try {
            // There are thirteen fixed keys. JSONObject.put with a null value removes that key
            // instead of storing it, so a null ssid or device id leaves the result with fewer
            // keys.
            extraJSONObject.put("ssid", ssid)
                    .put("devicesId", deviceId)
                    .put("chid", chId)
                    .put("subChid", subChId)
                    .put("vc", versionCode)
                    .put("vn", versionName)
                    .put("firstVc", firstVC)
                    .put("vm_vc", useVC)
                    .put("androidId", PhoneInfoUser.getAndroidId(context))
                    .put("oaid", DualaidApkInfoUser.getOAID(context))
                    .put("brand", PhoneInfoUser.getBrand())
                    .put("model", PhoneInfoUser.getModel())
                    .put("apilevel", PhoneInfoUser.getApiLevel());
            LogUtil.d(CP.t(), "getExtraJSONObject = " + extraJSONObject);
            return extraJSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(CP.t(), "getExtraJSONObject: has exception = " + e.getMessage());
            return null;
        }
    }
}
