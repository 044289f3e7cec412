/*
 * Builds one JSON object of session, device, channel, version, advertising-id and A/B test fields
 * for the extra-info host. CP.initRenderView also registers this provider with the maker push
 * task, which gets the same fields through getPushExtras. Each call reads the values again and
 * builds a new object.
 */
package com.mibelor.dualaid.process;

import android.content.Context;

import androidx.annotation.Nullable;

import device.DeviceInfo;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import abtest.AbInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import report.ExtraInfoHost;

import com.android.zmpush.ManufacturerPushTask;

public class ExtraInfoProvider implements ExtraInfoHost.Provider, ManufacturerPushTask.PushExtrasProvider {
    public final Context context;

    public ExtraInfoProvider(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public JSONObject getExtraJson() {
        // These reads happen outside the try, so an exception thrown by any of them reaches the
        // caller instead of producing null.
        String ssid = BiManager.getSsid();
        String deviceId = BiManager.getDevicesId();
        int chid = DualaidApkInfoUser.getMainChId(context);
        int subChid = DualaidApkInfoUser.getSubChId(context);
        int vc = DualaidApkInfoUser.getApkVersion(context);
        int firstVc = DualaidApkInfoUser.getFirstApkVersion(context);
        int vm_vc = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        String vn = DualaidApkInfoUser.getApkVersionName(context);

        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value adds no key, so a null ssid, device id, version
            // name, Android id or OAID is left out rather than sent as null.
            json.put("ssid", ssid)
                    .put("devicesId", deviceId)
                    .put("chid", chid)
                    .put("subChid", subChid)
                    .put("vc", vc)
                    .put("vn", vn)
                    .put("firstVc", firstVc)
                    .put("vm_vc", vm_vc)
                    .put("androidId", PhoneInfoUser.getAndroidId(context))
                    .put("oaid", DualaidApkInfoUser.getOAID(context))
                    .put("brand", DeviceInfo.getBrand())
                    .put("model", DeviceInfo.getModel())
                    .put("all_ab_info", new JSONArray(AbInfo.getAllAbInfo()))
                    .put("apilevel", DeviceInfo.getApiLevel());
            // The log line includes the device identifiers put above.
            LogUtil.info(CP.t(), "getExtraJSONObject = " + json);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(CP.t(), "getExtraJSONObject: has exception = " + e.getMessage());
        }
        // Reached only when a put or the A/B array throws.
        return null;
    }

    /** The same fields go with the maker push registration. */
    @Nullable
    @Override
    public JSONObject getPushExtras() {
        // The same fields in a new object each time; null in the same cases as getExtraJson.
        return getExtraJson();
    }
}
