package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.mibelor.dualaid.interstitial.ShareInfo;
import com.mibelor.dualaid.util.enc.AES;

import org.json.JSONObject;

/**
 * The share server's data for the "share with friends" screen: the device's share request
 * (share/app), the answer's "sharepay" part (invite code, invited count, share text) read into a
 * ShareInfo, and the values kept per user in the "alipay" preferences, where ShareHelper reads the
 * share code and text back.
 */
public class ShareInfoManager {
    private static final String TAG = "ShareInfoManager";

    /** Posts the device's share info (type "1") to the share server; the answer goes to callback. */
    public static void fetchToServerForShareInfo(Context context, NetworkRequester.Callback callback) {
        ShareInfo info = ShareHelper.getInstance().buildShareInfo(context, "1");
        String json = info.toJson("1");
        Log.d(TAG, "fetchToServerForShareInfo: " + json);
        // The JSON is encrypted with AES.encryptString before it is posted.
        NetworkRequester.getInstance().postAsync(CommonData.SHARE_URL, AES.encryptString(json), callback);
    }

    /** The answer's "sharepay" object read into a ShareInfo; an empty or unreadable answer gives an empty one. */
    public static ShareInfo getShareInfo(String result) {
        ShareInfo info = new ShareInfo();
        if (TextUtils.isEmpty(result)) {
            return info;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONObject sharepay = json.optJSONObject("sharepay");
            // sharepay is read whether it comes as an object or as JSON text inside a string.
            if (sharepay == null && !TextUtils.isEmpty(json.optString("sharepay"))) {
                sharepay = new JSONObject(json.optString("sharepay"));
            }
            if (sharepay != null) {
                String code = sharepay.optString("code");
                // Empty fields leave the ShareInfo defaults rather than putting empty text in.
                if (!TextUtils.isEmpty(code)) {
                    info.setShareCode(code);
                }
                String num = sharepay.optString("snum");
                if (!TextUtils.isEmpty(num)) {
                    info.setShareNum(num);
                }
                String msg = sharepay.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    info.setShareContent(msg);
                }
                // sign reads as -1 when absent; time and update as 0.
                info.setSign(sharepay.optInt("sign", -1));
                info.setTime(sharepay.optInt("time"));
                info.setUpdate(sharepay.optInt("update"));
            }
        } catch (Exception e) {
            // An unreadable answer keeps whatever fields were read before the failure.
            Log.d(TAG, "getShareInfo: " + e);
        }
        return info;
    }

    /** Keeps the code, count and text that the answer gave under the signed-in user's keys. */
    public static void saveData(Context context, ShareInfo info) {
        if (info == null) {
            return;
        }
        // Keys carry the rid so each user keeps their own code and count; signed out is rid 0, as
        // in "share_code0".
        String rid = String.valueOf(RidManager.getInstance().getRid(context));
        if (TextUtils.equals(rid, "null")) {
            rid = "";
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit();
        if (!TextUtils.isEmpty(info.getShareCode())) {
            editor.putString("share_code" + rid, info.getShareCode());
        }
        try {
            // A missing or non-numeric count throws and is skipped; zero or negative counts never
            // overwrite a stored one.
            int num = Integer.parseInt(info.getShareNum());
            if (num > 0) {
                editor.putInt("share_num" + rid, num);
            }
        } catch (NumberFormatException e) {
            // no count in the answer
        }
        if (!TextUtils.isEmpty(info.getShareContent())) {
            // The share text is one value for all users, unlike the code and count.
            editor.putString("share_content", info.getShareContent());
        }
        // apply() writes in the background; reads right after already see the new values.
        editor.apply();
    }
}
