/*
 * Manages the signed-in user's local state and builds the JSON bodies sent to the account server.
 * Request builders start from fillDeviceInfo, which puts device, version and channel fields into
 * an object, and then add the user name, feature-support flags and VIP-related flags. autoLogin
 * encrypts a login body, posts it, decrypts the reply and passes it to handleLoginResponse. That
 * method writes credentials and then calls parseAndSaveUserInfo to store the profile in the
 * "USERINFO" preferences. clearLocalUserInfo resets the same keys on logout, and both ends call
 * VipManager.refreshVipState only after every write.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.common.prefs.PayPrefs;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录与用户信息相关的便捷方法
 */
public class UserUtil {

    /**
     * Lazily created single instance, handed out only through getInstance.
     */
    private static UserUtil instance;

    private UserUtil() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops a second thread that passed the outer check from building another
     * instance.
     */
    public static UserUtil getInstance() {
        if (instance == null) {
            synchronized (UserUtil.class) {
                if (instance == null) {
                    instance = new UserUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 清除本地保存的用户登录信息
     */
    public void clearLocalUserInfo(SharedPreferences sp, Context context) {
        android.util.Log.d("UserUtil", "clearLocalUserInfo: ");
        UserSpHelper sensors = UserSpHelper.getInstance();
        // The stream key is formed by appending the current alipay key to "stream_ad_status", so
        // the per-user entry removed here is the one for the account being cleared.
        com.mibelor.dualaid.common.SpM.removeValue(context, "jrttStream", "stream_ad_status" + UserSpHelper.getInstance().getAlipayKey(context));

        SharedPreferences alipaySp = context.getSharedPreferences("alipay", 0);
        SharedPreferences.Editor alipayEdit = alipaySp.edit();
        alipayEdit.remove(sensors.getAlipayKey(context)).apply();
        // SWITCH_ACCOUNT is set to true both here and on a successful login.
        sensors.setValue(sp, "SWITCH_ACCOUNT", true);
        VipManager.setUserId(context, 0);
        sensors.setValue(sp, CommonData.USER_STATUS, false);
        VipManager.setVip(context, 0);
        VipManager.setSvip(context, 0);
        sensors.setValue(sp, CommonData.USER_NICKNAME, "");
        sensors.setValue(sp, CommonData.USER_SEX, 0);
        sensors.setValue(sp, CommonData.USER_BIRTHDAY, "");
        sensors.setValue(sp, CommonData.USER_PHONENUMBER, "");
        sensors.setValue(sp, CommonData.USER_HEAD_ICON, "");
        sensors.setValue(sp, "USER_P002", "");
        com.mibelor.dualaid.common.SpM.removeValue(context, "ext_app_info", "pkg");
        com.mibelor.dualaid.common.SpM.removeValue(context, "USERINFO", "has_cycle_payment");
        com.mibelor.dualaid.common.SpM.removeValue(context, "USERINFO", "has_cycle_day_payment");
        com.mibelor.dualaid.common.SpM.removeValue(context, "USERINFO", "has_cycle_free_payment");
        com.mibelor.dualaid.common.SpM.removeValue(context, "USERINFO", "cycle_payment_status");
        com.mibelor.dualaid.common.SpM.removeValue(context, "alipay", "vip_validity_time");
        com.mibelor.dualaid.common.SpM.removeValue(context, "alipay", "svip_validity_time");
        PU.currentOrderId = null;

        // Runs after every VIP, SVIP and user id value above is zeroed, so the refresh reads the
        // logged-out state.
        VipManager.refreshVipState();
    }


    /**
     * 根据用户名构建用户信息请求 JSON 字符串
     *
     * @param context  上下文
     * @param userName 用户名，为空时返回空 JSON
     * @return Json 字符串
     */
    public String getUserInfo(Context context, String userName) {
        // Passing -1 leaves forBindTicket out, because buildUserNameJson adds it only when the
        // value is exactly 1.
        return getUserJsonString(context, userName, -1);
    }

    public JSONObject fillDeviceInfo(Context context, JSONObject json) {
        // A null argument is returned as null without any change, and a non-null object is filled
        // in place and returned as the same instance.
        if (json != null) {
            // Any exception from a put stops the remaining puts. The partly filled object is still
            // returned, and the exception is not passed to the caller.
            try {
                GameUtil gu = GameUtil.getInstance();
                json.put("aid", PhoneInfoUser.getPhoneAid(context));
                json.put("oaid", DualaidApkInfoUser.getOAID(context));
                json.put("c_uuid", DualaidApkInfoUser.getDeviceUuid(context));
                json.put("pkgName", context.getPackageName());
                json.put("model", device.DeviceInfo.getModel());
                json.put("screen", device.DeviceInfo.getScreen(context));
                json.put("compVer", DualaidApkInfoUser.getCompVersion(context));
                json.put("mainVer", DualaidApkInfoUser.getMainVersion(context));
                json.put("otaVer", gu.getOtaVersion());
                json.put("chid", gu.getChannelId());
                json.put("subchid", gu.getSubChannelId());
                // The same SDK level goes under both "api" and "apiLevel".
                json.put("api", Build.VERSION.SDK_INT);
                json.put("apiLevel", Build.VERSION.SDK_INT);
                json.put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(context));
                json.put("vercode", DualaidApkInfoUser.getApkVersion(context));
                json.put("vername", DualaidApkInfoUser.getApkVersionName(context));
                json.put("grade", 1);

                SharedPreferences userInfoSp = context.getSharedPreferences(
                        "userInfo", 0);
                String srvUId = userInfoSp.getString("uid", null);
                // "uid" is sent only when a non-empty value is stored in the "userInfo"
                // preferences. "rid" is sent only when it is positive, so a stored 0 leaves the
                // key out.
                if (!TextUtils.isEmpty(srvUId)) {
                    json.put("uid", srvUId);
                }
                int rid = UserSpHelper.getInstance().getIntValue(context, "USER_ID");
                if (rid > 0) {
                    json.put("rid", rid);
                }
                // Extra parameters are added last. If this call puts a key already set above,
                // JSONObject.put replaces the earlier value.
                gu.addExtraParams(context, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }


    /**
     * 从外部传入的 userName 构建用户信息 JSON
     * <p>
     * 与 {@link #buildUserInfoFromPrefs} 对照，后者从 SP 读取用户名。
     * 设备信息通过 {@link #fillDeviceInfo} 填充（aid, c_uuid, vercode, chid）。
     */
    public JSONObject buildUserNameJson(Context context, String userName,
                                        int forBindTicket) {
        // A null or empty name returns an empty object with no device fields, so getUserJsonString
        // then yields "{}".
        if (TextUtils.isEmpty(userName)) {
            android.util.Log.d("UserUtil", "userName is null");
            return new JSONObject();
        }
        JSONObject json = new JSONObject();
        try {
            // fillDeviceInfo catches its own exceptions, so a JSONException caught below can only
            // come from the puts that follow it.
            fillDeviceInfo(context, json);
            json.put("userName", userName);
            json.put("support", 1);
            if (forBindTicket == 1) {
                json.put("forBindTicket", 1);
            }
            // adVipShow is sent as 1 when any one of the five expiry checks is true. If all of
            // them are false, the key is absent.
            boolean isVipEntryHidden = MJBManager.isVipExpiringSoon()
                    || MJBManager.isMergedVipExpiringSoon()
                    || MJBManager.isCycleVipExpiringSoon()
                    || MJBManager.isSvipExpiringSoon()
                    || MJBManager.isCycleSvipExpiringSoon();
            if (isVipEntryHidden) {
                json.put("adVipShow", 1);
            }
            // offlineSVIP is sent only when the offline status is 0, whereas buildLoginJson always
            // sends it.
            if (VipManager.getOfflineStatus(context) == 0) {
                json.put("offlineSVIP", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            android.util.Log.d("UserUtil", "json exception");
            return new JSONObject();
        }
        return json;
    }

    /**
     * 从 SharedPreferences 保存的用户名构建用户信息 JSON
     * <p>
     * 设备信息通过 {@link #fillDeviceInfo} 填充（aid, c_uuid, vercode, chid）。
     */
    public JSONObject buildUserInfoFromPrefs(SharedPreferences sp, Context context) {
        // A null preferences object gives an empty object, so getUserInfoFromPrefsString returns
        // "{}".
        if (sp == null) {
            android.util.Log.d("UserUtil", "userInfo SP is null");
            return new JSONObject();
        }
        try {
            JSONObject json = new JSONObject();
            fillDeviceInfo(context, json);
            // Unlike buildUserNameJson, the name here is read from the stored USER_NAME. This body
            // also always adds support2, supportCycle and supportCoupon, and adds supportCouponV2
            // when supported.
            json.put("userName", UserSpHelper.getInstance().getStringValue(sp, "USER_NAME"));
            json.put("support", 1);
            json.put("support2", 1);
            json.put("supportCycle", 1);
            json.put("supportCoupon", 1);
            boolean isVipEntryHidden = MJBManager.isVipExpiringSoon()
                    || MJBManager.isMergedVipExpiringSoon()
                    || MJBManager.isCycleVipExpiringSoon()
                    || MJBManager.isSvipExpiringSoon()
                    || MJBManager.isCycleSvipExpiringSoon();
            if (isVipEntryHidden) {
                json.put("adVipShow", 1);
            }
            if (MJBManager.isCouponV2Supported()) {
                json.put("supportCouponV2", 1);
            }
            if (VipManager.getOfflineStatus(context) == 0) {
                json.put("offlineSVIP", 1);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            android.util.Log.d("UserUtil", "json exception");
            return new JSONObject();
        }
    }

    /**
     * 构建用户信息 JSON 并返回序列化字符串（含空检查，供直接使用）
     *
     * @param userName      外部传入的用户名（为空时得到空 JSON）
     * @param forBindTicket 为 1 时附带 forBindTicket 参数
     */
    public String getUserJsonString(Context context, String userName, int forBindTicket) {
        JSONObject json = buildUserNameJson(context, userName, forBindTicket);
        // The null check maps a null object to an empty string. Otherwise this returns the
        // serialized object, which is "{}" for an empty name.
        return json == null ? "" : json.toString();
    }

    /**
     * 从 SharedPreferences 构建用户信息 JSON 并返回序列化字符串（含空检查，供直接使用）
     */
    public String getUserInfoFromPrefsString(SharedPreferences sp, Context context) {
        JSONObject json = buildUserInfoFromPrefs(sp, context);
        return json == null ? "" : json.toString();
    }


    /**
     * 构建登录 JSON（用户名 + 密码 + type + 设备信息）
     * <p>
     * 设备信息通过 {@link #fillDeviceInfo} 填充。
     * 接口参考：{@link CommonData#loginUrl}
     */
    public String buildLoginJson(Context context, String userName, String password, int type) {
        // On a JSONException this returns an empty string rather than a partial body. Device
        // fields come first, then the credentials and type.
        JSONObject json = new JSONObject();
        try {
            fillDeviceInfo(context, json);
            json.put("userName", userName);
            json.put("pwd", password);
            json.put("type", type);
            // 支持脱机SVIP
            json.put("offlineSVIP", 1);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            android.util.Log.d("UserUtil", "json exception");
            return "";
        }
    }

    private void handleLoginResponse(Context context, JSONObject jsonObject,
                                     String userName, String password) {
        // optInt gives 0 for a missing or non-numeric flag, so only an explicit 1 counts as
        // success. Any other value leaves local state unchanged.
        int flag = jsonObject.optInt("flag");
        android.util.Log.d("UserUtil", "flag = " + flag);
        if (flag == 1) {  // 登录成功
            PU.refreshStatus(context);
            ToastUtil.show(context, ResourceUtil2.getString(context,
                    R.string.login_success));
            // Writes go to the same "USERINFO" file that parseAndSaveUserInfo fills, so the
            // credentials are stored first and the profile fields follow.
            SharedPreferences sp = context.getSharedPreferences("USERINFO", 0);
            UserSpHelper sensors = UserSpHelper.getInstance();
            sensors.setValue(sp, "SWITCH_ACCOUNT", true);
            sensors.setValue(sp, CommonData.USER_STATUS, true);
            sensors.setValue(sp, "USER_NAME", userName);
            // The password passed in is stored as given under USER_P002, and clearLocalUserInfo
            // resets this key to "".
            sensors.setValue(sp, "USER_P002", password);
            PayPrefs.setPayStatus(context, false);
            parseAndSaveUserInfo(context, jsonObject);
            // OFFLINE_NOTICE is reset only after the profile is saved.
            sp.edit().putBoolean("OFFLINE_NOTICE", false).apply();
        }
    }

    /**
     * 解析服务端返回的用户信息 JSONObject 并保存到 SharedPreferences
     * <p>
     * 与 {@link #buildUserInfoFromPrefs} 对照 — 后者从 sp 构建请求 JSON，
     * 本方法将网络返回的 info 对象写回 sp。登录成功路径调用。
     */
    public static void parseAndSaveUserInfo(Context context, JSONObject jsonObject) {
        android.util.Log.d("UserUtil", "jsonParseAndSaveSharedPre: ");
        // A missing key becomes 0 for the int fields and "" for the strings, so an absent vip or
        // rid is stored as 0.
        int vip = jsonObject.optInt("vip");
        int svip = jsonObject.optInt("svip");
        String nickname = jsonObject.optString("nickname");
        int sex = jsonObject.optInt("sex", 0);
        String birthday = jsonObject.optString("birthday");
        String phoneNum = jsonObject.optString("phoneNum");
        android.util.Log.d("UserUtil", "phoneNumber = " + phoneNum);
        int rid = jsonObject.optInt("rid");
        String email = jsonObject.optString("email");
        String province = jsonObject.optString("province");
        String city = jsonObject.optString("city");
        String occupationAndIn = jsonObject.optString("job");
        UserSpHelper sensors = UserSpHelper.getInstance();
        SharedPreferences sp = context.getSharedPreferences("USERINFO", 0);
        VipManager.setVip(context, vip);
        VipManager.setSvip(context, svip);
        sensors.setValue(sp, CommonData.USER_NICKNAME, nickname);
        sensors.setValue(sp, CommonData.USER_SEX, sex);
        sensors.setValue(sp, CommonData.USER_BIRTHDAY, birthday);
        sensors.setValue(sp, CommonData.USER_PHONENUMBER, phoneNum);
        sensors.setValue(sp, CommonData.USER_PROVINCE, province);
        sensors.setValue(sp, CommonData.USER_CITY, city);
        sensors.setValue(sp, CommonData.USER_JOB, occupationAndIn);
        VipManager.setUserId(context, rid);
        sensors.setValue(sp, CommonData.USER_EMAIL, email);

        // The cloud pay-success flag is always cleared. The local flag and its time are cleared
        // only for a vip above 0 other than 4; for example, vip 2 clears them, while vip 0 or vip
        // 4 keeps them.
        SpM.putBoolean(context, "pay_pre_use_file", "user_pay_success_cloud", false);
        if (vip > 0 && vip != 4) {
            SpM.putBoolean(context, "pay_pre_use_file", "user_pay_success", false);
            SpM.removeValue(context, "pay_pre_use_file", "user_pay_success_time");
        }
        // The rid is stored as text, so rid 12345 becomes "12345" and a missing rid becomes "0".
        PU.currentOrderId = rid + "";
        // Called after every value above is written, so the refresh sees the new VIP, SVIP and
        // user id.
        VipManager.refreshVipState();
    }

    /**
     * 使用给定用户名自动登录，成功后保存返回的用户信息
     */
    public void autoLogin(Context context, String userName) {
        android.util.Log.d("UserUtil", "autoLogin: ");
        UserUtil userUtil = getInstance();
        // Type 3 is sent with the fixed password string shown. The same string is later passed to
        // handleLoginResponse.
        String loginJson = userUtil.buildLoginJson(context, userName, "******", 3);
        // The body is encrypted with the one-argument encryptString, while the reply is decrypted
        // with CommonData.AESKey.
        String jsonStr = AES.encryptString(loginJson);
        ConfigCallback.getInstance().postAsync(CommonData.loginUrl, jsonStr, new ConfigCallback.Callback() {
            @Override
            public void onSuccess(String response) {
                android.util.Log.d("UserUtil", "response = " + response);
                String responseStr;
                try {
                    // A decryption failure is logged and the callback returns, so nothing is
                    // saved.
                    responseStr = AES.decryptString(response, CommonData.AESKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.d("UserUtil", "AES exception = " + e.getMessage());
                    return;
                }
                // An empty decrypted reply is ignored without logging.
                if (TextUtils.isEmpty(responseStr)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    jsonObject.optInt("od");
                    // Called from inside the anonymous callback through UserUtil.this, with the
                    // same user name and fixed password that were sent.
                    UserUtil.this.handleLoginResponse(context, jsonObject, userName, "******");
                } catch (JSONException e) {
                    e.printStackTrace();
                    android.util.Log.d("UserUtil", "json exception");
                }
            }

            @Override
            public void onFailed(String info) {
                // A failed request is only logged. No local state changes and the login is not
                // retried.
                android.util.Log.d("UserUtil", "onFailed info = " + info);
            }
        });
    }

    public void saveCyclePaymentStatus(Context context, int hascyclepayment , int hascycledaypayment , int hasCycleFreepayment) {
        // These three keys are the ones removed by clearLocalUserInfo. "cycle_payment_status" is
        // removed there too but is not written here.
        SpM.putInt(context, "USERINFO", "has_cycle_payment",hascyclepayment);
        SpM.putInt(context, "USERINFO", "has_cycle_day_payment",hascycledaypayment);
        SpM.putInt(context, "USERINFO", "has_cycle_free_payment",hasCycleFreepayment);
    }
}
