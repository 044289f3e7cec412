/*
 * Collects the app's version, channel and device identifiers for sharing, and queries a
 * payment-status endpoint with the same identifiers in an AES-encrypted JSON body. It also decides
 * whether the user is still inside a new-user window, counted in local calendar days from a
 * first-seen time. That time is saved in the "hello" preferences the first time the check runs.
 * Several flags live in the "alipay" preferences: share code, share content, an ad-deletion switch
 * and a hidden free-trial marker. The shared singleton keeps the "hello" preferences handle once
 * it is loaded.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.RidManager;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.splash.bean.NewUserConfig;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.TouTiaoReporter;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享逻辑、配置
 */
public class ShareHelper {

    private static ShareHelper instance;
    /**
     * Loaded on the first call to checkOldMan, getShowPrivateTime or isNewUserWithinDays, then
     * reused by all three.
     */
    private SharedPreferences prefs;

    private ShareHelper() {
    }

    /**
     * Creates the singleton on first use under the class lock, and checks again inside the lock so
     * that racing threads get one instance.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取配置分享信息
     */
    public ShareInfo buildShareInfo(Context context, String type) {
        // Delegates to the one-argument overload and then overrides only the type.
        ShareInfo info = buildShareInfo(context);
        info.setType(type);
        return info;
    }

    /**
     * 获取配置分享信息
     */
    public ShareInfo buildShareInfo(Context context, String otherCode, String type) {
        ShareInfo info = buildShareInfo(context);
        info.setOtherCode(otherCode);
        info.setType(type);
        return info;
    }

    /**
     * 获取配置分享信息
     */
    public ShareInfo buildShareInfo(Context context) {
        // GameUtil and VersionManager are initialised with the context before their values are
        // read. The share code comes from getShareCode, so it is null until one has been stored
        // for the current rid.
        ShareInfo shareInfo = new ShareInfo();
        GameUtil.getInstance().init(context);
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);

        shareInfo.setOtaVersion(String.valueOf(DualaidApkInfoUser.getOTAVersion(context)));
        shareInfo.setVersionCode(String.valueOf(DualaidApkInfoUser.getApkVersion(context)));
        shareInfo.setVersionName(DualaidApkInfoUser.getApkVersionName(context));
        shareInfo.setCompVersion(versionManager.getLegacyContextPath());
        shareInfo.setMainVersion(String.valueOf(DualaidApkInfoUser.getCurrentMainVersion(context)));
        shareInfo.setChid(String.valueOf(DualaidApkInfoUser.getApkMainCh(context)));
        shareInfo.setSubChid(String.valueOf(DualaidApkInfoUser.getApkSubCh(context)));
        shareInfo.setUid(versionManager.getCachedUserId());
        shareInfo.setRid(String.valueOf(RidManager.getInstance().getRid(context)));
        shareInfo.setAndroidId(PU.getAndroidId(context));
        shareInfo.setShareCode(getInstance().getShareCode(context));
        return shareInfo;
    }

    /**
     * 获取支付宝支付消息
     */
    public AlipayPayInfo queryAlipayPayStatus(Context context) throws Exception {
        AlipayPayInfo alipayPayInfo = new AlipayPayInfo();
        GameUtil.getInstance().init(context);
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        // Sends the same identifiers as buildShareInfo, plus the constant flags "new" and "issl".
        // The body is the JSON text encrypted with AES.
        String urlString = BackgroundConfig.getConfig(CommonData.CHECK_PAY_URL);
        JsonBuilder jsonBuilder = JsonBuilder.create().reset();
        jsonBuilder.put("sdkver", Integer.valueOf(DualaidApkInfoUser.getOTAVersion(context)));
        jsonBuilder.put("vc", Integer.valueOf(DualaidApkInfoUser.getApkVersion(context)));
        jsonBuilder.put("vn", DualaidApkInfoUser.getApkVersionName(context));
        jsonBuilder.put("compver", versionManager.getLegacyContextPath());
        jsonBuilder.put("mainver", DualaidApkInfoUser.getCurrentMainVersion(context));
        jsonBuilder.put("chid", Integer.valueOf(DualaidApkInfoUser.getApkMainCh(context)));
        jsonBuilder.put("subchid", Integer.valueOf(DualaidApkInfoUser.getApkSubCh(context)));
        jsonBuilder.put("uid", versionManager.getCachedUserId());
        jsonBuilder.put("aid", PU.getAndroidId(context));
        jsonBuilder.put("new", "1");
        jsonBuilder.put("rid", RidManager.getInstance().getRid(context));
        jsonBuilder.put("issl", "0");
        JSONObject jsonObject = jsonBuilder.json;
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + jsonObject.toString());
        String content = AES.encryptString(jsonObject.toString());
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + content);
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + urlString);
        String response = HttpUtil.post(urlString, content);
        Log.d("ShareUtil", "result:_" + response);
        // An empty response, an empty JSON object, a missing "alipay" field or a status of 0 all
        // leave the returned info at its defaults. Malformed JSON throws JSONException to the
        // caller. The "alipay" field is itself a JSON string and is parsed a second time.
        if (!TextUtils.isEmpty(response)) {
            String result = PU.decodeBody(response, "utf-8");
            JSONObject json = new JSONObject(result);
            if (json.length() > 0) {
                String alipayResponse = json.optString("alipay");
                if (!TextUtils.isEmpty(alipayResponse)) {
                    JSONObject alipayJson = new JSONObject(alipayResponse);
                    int status = alipayJson.optInt("status");
                    if (status != 0) {
                        alipayPayInfo.setType(alipayJson.optInt("type"));
                        alipayPayInfo.setStatus(status);
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }
        }
        return alipayPayInfo;
    }

    public String getShareCode(Context context) {
        // String.valueOf turns a null rid into "null", which is mapped to "" here. In that case
        // the lookup key is plain "share_code" rather than "share_code" plus the rid.
        String rid = String.valueOf(RidManager.getInstance().getRid(context));
        if (!TextUtils.isEmpty(rid) && TextUtils.equals(rid, "null")) {
            rid = "";
        }
        SharedPreferences preferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        return preferences.getString("share_code" + rid, null);
    }

    /**
     * 获取分享内容
     */
    public String getShareContent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        String content = preferences.getString("share_content", null);
        LogUtil.logInfo("ShareUtil", "getShareContent: " + content);
        return content;
    }

    /**
     * 获取服务器配置的百度渠道开关
     */
    public boolean isBaiduAdDeleted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        // Defaults to false until a value has been stored under this key.
        return preferences.getBoolean("delete_baidu_ad", false);
    }

    /**
     * 检测imei码是否已注册
     *
     * @return false：未注册，true：已注册
     */
    public boolean checkImeiRegistered(final Context context) {
        // The channel value is treated as the registration number. A non-empty value that is
        // non-numeric or nonzero counts as registered. Text such as "abc" fails parseLong and also
        // returns true. An empty value, "0" or "000" falls through and shows the dialog.
        String imei = PhoneInfoUser.getChannel(context);
        Log.d("ShareUtil", "imei:" + imei);
        if (!TextUtils.isEmpty(imei)) {
            try {
                long imeiL = Long.parseLong(imei);
                if (imeiL != 0) {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        Dialog shareRegisterDialog = DialogHelper.showDialog(context, String
                .format(ResourceUtil2.getString(context, R.string.open_imei_dialog),
                        ResourceUtil2.getString(context, R.string.app_name)), true,
                null, ResourceUtil2
                        .getString(context, R.string.share_register_but), new DialogHelper.DialogClickListener() {

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }
                });
        // The dialog is dismissed if it is already showing, then shown again with outside touches
        // disabled. The method returns false immediately and does not wait for the user.
        if (shareRegisterDialog != null && shareRegisterDialog.isShowing()) {
            shareRegisterDialog.dismiss();
        }
        if (shareRegisterDialog != null) {
            shareRegisterDialog.setCanceledOnTouchOutside(false);
            shareRegisterDialog.show();
        }
        return false;
    }

    /**
     * 是否老用户（默认条件下，安装时间大于1天钟就是老用户）
     *
     * @return boolean true：老用户，false：新用户
     */
    public boolean isOldMan(Context context) {
        // Position -1 skips the per-ad config and is the only case that reports the result to
        // BiManager.
        return checkOldMan(context, -1);
    }

    /**
     * 是否老用户（默认条件下，安装时间大于1天钟就是老用户）
     *
     * @return true：老用户，false：新用户
     */
    public boolean checkOldMan(Context context, int position) {
        String positionKey = String.valueOf(position);
        // The default window of 2 days can be replaced by setServerNewUserDays, which writes the
        // same key. A per-position ad config then overrides that value in turn.
        int days = SpM.getInt(context, "app_info", "check_new_user_in_a_few_days", 2);
        NewUserConfig newUserConfig = null;
        boolean isReportClicked = false;
        if (position != -1) {
            newUserConfig = AdConfigUtil.getAdNewUserConfig(context, position);
        }
        LogUtil.logInfo("ShareUtil", "checkOldMan: position = " + position + ", adNewUserConfig = " + newUserConfig);
        if (newUserConfig != null) {
            // showDay 减一作为天数，最小为0
            days = Math.max(newUserConfig.getShowDay() - 1, 0);
            isReportClicked = newUserConfig.getUserAct() == 1;
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        boolean new_usr = DualaidApkInfoUser.checkIsNewUser(context);
        long saveTime = prefs.getLong("show_private_time", 0L);
        Log.d("ShareUtil", "checkOldMan: new_usr = " + new_usr + ", show_private_time = " + saveTime + ", "
                + prefs.getBoolean("old_main_" + positionKey, false) + ", " + isReportClicked);
        boolean checkKSReportDo1 = TouTiaoReporter.isKsReportEnabled(context, 1);
        boolean checkKSReportDo2 = TouTiaoReporter.isKsReportEnabled(context, 2);
        Log.d("ShareUtil", "checkOldMan: checkKSReportDo1=" + checkKSReportDo1 + ", " + checkKSReportDo2);
        boolean isLaunchAppSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context);
        // A stored −1 always counts as past the window. For a user the app does not treat as new,
        // the method returns true further down without reading the clock.
        if (saveTime == -1) {// -1 直接视为老用户
            return true;
        }
        if (new_usr) {
            // 已上报且启动成功时不作首次等待时间限制
            if (checkKSReportDo1 || checkKSReportDo2) {
                if (isLaunchAppSuccess) {
                    days = 0;
                }
            }
            LogUtil.logInfo("ShareUtil", "checkOldMan: days=" + days);
            long currentTime = System.currentTimeMillis();
            // The first check only records the current time and returns false, so the window is
            // measured from this call.
            if (saveTime == 0L) {
                prefs.edit().putLong("show_private_time", currentTime).apply();
                return false;
            }
            if (days == 0 && isReportClicked && !isLaunchAppSuccess) {
                days = 1;
            }
            // Rounds saveTime up to the next local midnight using the raw zone offset. At UTC+8, a
            // save at 10:00 local time gives 14 h to midnight. With days = 2 the threshold is 14 +
            // 24 = 38 h, so the method turns true once the second local day has ended. With days =
            // 0 the threshold is 14 − 24 = −10 h, and the result is true at once.
            long timeOfToday = saveTime + TimeZone.getDefault().getRawOffset();
            timeOfToday = saveTime - timeOfToday % (86400 * 1000) + 86400 * 1000;
            long timeDistance = timeOfToday - saveTime + ((long) days - 1) * 1000 * 60 * 60 * 24;
            // The absolute value means a clock set back before saveTime also counts as elapsed
            // time.
            boolean b = (Math.abs(currentTime - saveTime) > timeDistance);
            Log.d("ShareUtil", "checkOldMan: b = " + b + ", position = " + position);
            if (position == -1) {
                BiManager.setNewUser(!b);
            }
            return b;
        }
        return true;
    }

    /**
     * 获取显示时间。该时间是重置到零点的时间
     *
     * @return 显示时间
     */
    public long getShowPrivateTime(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        // Applies the same round-up-to-next-local-midnight step as checkOldMan. When nothing has
        // been saved (0), the result is the first local midnight after the epoch.
        long saveTime = prefs.getLong("show_private_time", 0L);
        if (saveTime == -1) {// -1 原样返回
            return saveTime;
        }
        //返回重置零点时间
        long timeOfToday = saveTime + TimeZone.getDefault().getRawOffset();
        timeOfToday = saveTime - timeOfToday % (86400 * 1000) + 86400 * 1000;
        return timeOfToday;
    }

    /**
     * 服务器可控新用户天数
     */
    public void setServerNewUserDays(Context context, String newadmessage) {
        try {
            JSONObject message = new JSONObject(newadmessage);
            // A missing "newUserDays" field gives −1, which leaves the stored value unchanged.
            // Malformed JSON is only printed and otherwise ignored.
            int newDayUser = message.optInt("newUserDays", -1);
            LogUtil.logInfo("ShareUtil", "setServerControlNewUserDays: " + newDayUser);
            if (newDayUser != -1) {
                SpM.putInt(context, "app_info", "check_new_user_in_a_few_days", newDayUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否在{@code newUserDays}天内的新用户
     *
     * @return boolean true：老用户，false：新用户
     */
    public boolean isNewUserWithinDays(Context context, int newUserDays) {
        // Uses its own "origin_date_time" key, independent of checkOldMan's timer. The first call
        // stores the time and returns false. Users not flagged as new return true.
        if (prefs == null) {
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        boolean new_usr = DualaidApkInfoUser.checkIsNewUser(context);
        long saveTime = prefs.getLong("origin_date_time", 0L);
        if (new_usr) {
            // The long literal keeps the product from overflowing int: 3 days gives 259,200,000
            // ms, and the limit is a plain elapsed time with no midnight rounding.
            long newUserCritical = newUserDays * 86400L * 1000;
            long currentTime = System.currentTimeMillis();
            if (saveTime == 0L) {
                prefs.edit().putLong("origin_date_time", currentTime).apply();
                return false;
            }
            boolean b = (Math.abs(currentTime - saveTime) > newUserCritical);
            return b;
        }
        return true;
    }

    /**
     * 是否显示广告
     */
    public boolean shouldShowAd(Context context) {
        // 非vip、无支付等待到账、未订阅
        if (!VipChecker.isVip(context) && !PU.hasPendingPay(context) && !VipChecker.isSubscribed(context)) {
            // 全局配置开关（负向开关）
            return !GlobalConfig.isDisabled(context);
        }
        return false;
    }

    public String getHiddenLiteral() {
        String decoded = decodeCharCodes("109,122,109,113,117,116,105,98,115,102", 1);
        return decoded;
    }

    public String decodeCharCodes(String encoded, int offset) {
        // Each comma-separated integer minus the offset becomes one character. For example,
        // "72,106" with offset 1 gives 'G' and 'i'. An empty or non-numeric item throws
        // NumberFormatException.
        StringBuffer sb = new StringBuffer();
        String[] split = encoded.split(",");
        for (int i = 0; i < split.length; i++) {
            int value = Integer.parseInt(split[i]) - offset;
            sb.append((char) value);
        }
        return sb.toString();
    }

    /**
     * 是否隐藏了免费试玩标志
     */
    public boolean isFreeTrialHidden(Context context) {
        SharedPreferences alipay = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        // Once the flag has been stored it wins without checking FSU. States 2 and 3 persist the
        // flag, so later calls return true even if the state changes.
        if (alipay.getBoolean("hide_free_trial", false)) {
            return true;
        }
        // 状态为2或3时同样隐藏并记录
        int status = FSU.getInstance(context).getState();
        if (status == 2 || status == 3) {
            setFreeTrialHidden(context, true);
            return true;
        }
        return false;
    }

    /**
     * 隐藏免费试玩标志
     */
    public void setFreeTrialHidden(Context context, boolean hidden) {
        SharedPreferences alipay = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        // Uses commit rather than apply, so the write finishes before this method returns.
        alipay.edit().putBoolean("hide_free_trial", hidden).commit();
    }
}
