/*
 * Syncs the signed-in or previously paying user's VIP and payment state with a server. init hands
 * service setup (free-tier helper and AppInfoManager settings) to ThreadUtil.runTask and then
 * calls syncUserInfo on the caller's thread. syncUserInfo builds request parameters from the
 * "USERINFO" preferences, encrypts them, picks one of two URLs from login and payment state, and
 * posts asynchronously. The callback writes cycle-payment fields and, depending on the URL used
 * and the returned flag, updates or clears local VIP data.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.free.FTI;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

public class UserInfoSync {

    public void init(Context context) {
        ThreadUtil.runTask(() -> initServices(context));
        syncUserInfo(context);
    }

    /**
     * Fixes AppInfoManager's context, timeouts and enabled state before other code uses it.
     */
    private static void initServices(Context context) {
        FTI.getInstance().init(context);

        AppInfoManager appInfoManager = AppInfoManager.getInstance();
        appInfoManager.setContext(context);
        appInfoManager.setTimeout(6000, 6000);
        appInfoManager.setEnabled(true);
    }

    /**
     * 同步用户信息
     */
    public static void syncUserInfo(final Context context) {
        //先得到登录信息
        boolean login = UserAccountManager.getInstance().isLoggedIn(context);
        boolean result = false;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // An empty parameter string ends the sync with a server-error toast and no request.
        String str = UserInfoHelper.getInstance().getRequestParams(sharedPreferences, context);
        if (TextUtils.isEmpty(str)) {
            ToastUtil.show(context, ResourceUtil2.getString(context,R.string.server_exception));
            return;
        }
        LogUtil.d("SyncInfoUtil", "requestParams = " + str);
        String encryptData = AES.encrypt(str);
        final Boolean hasPay = SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false); //用户是否支付成功过vip
        // Only a logged-out user who has paid before takes the alternate path; a logged-in user
        // always goes to switchDeviceUrl whatever the payment flag.
        if (!login && hasPay) {
            result = true;
        }
        LogUtil.d("SyncInfoUtil", "checkLoginAndVIP: result = " + result + ", login = " + login + ", hasPay = " + hasPay);
        String requestUrl = CommonData.switchDeviceUrl;
        boolean diffAction = false;
        if (result) {
            requestUrl = CommonData.diffloginUidUrl;
            diffAction = true;
        } else if (!login) {
            // Logged out with no recorded payment: there is nothing to sync, so no request is
            // sent.
            return;
        }
        // Copied into a final local so the anonymous callback can read which URL was used.
        final boolean b = diffAction;
        NetworkRequester.getInstance().postAsync(requestUrl, encryptData, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d("SyncInfoUtil", "success " + s);
                if (TextUtils.isEmpty(s)) {
                    Log.d("SyncInfoUtil", "server return empty");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // optInt returns 0 for missing fields, so an absent flag matches neither
                    // handled branch.
                    int flag = json.optInt("flag");
                    int v_p = json.optInt("vip");
                    int is_cycle = json.optInt("is_cycle");
                    int cycled = json.optInt("cycled");
                    int cycledDay = json.optInt("cycled_day");
                    int cycledFree = json.optInt("cycled_free");
                    // Cycle-payment fields are saved before any branch, so every parseable
                    // response updates them, even when the flag is unhandled.
                    SpM.putInt(context, "USERINFO", "cycle_payment_status", is_cycle);
                    UserUtil.getInstance().saveCyclePaymentStatus(context, cycled, cycledDay, cycledFree);
                    LogUtil.d("SyncInfoUtil", "flag = " + flag + "v_p = " + v_p);
                    // For the alternate-URL request only the VIP level is taken from the reply;
                    // the flag and end times are ignored.
                    if (b) {
                        VipChecker.setVip(context, v_p);
                        return;
                    }
                    // Flag 1 refreshes VIP and SVIP levels and end times; the VIP end time
                    // defaults to "0" when absent.
                    if (flag == 1) {
                        VipChecker.setVip(context, v_p);
                        String endTime = json.optString("endtime", "0");
                        int sVip = json.optInt("svip");
                        String sEndTime = json.optString("svip_end_time");
                        VipChecker.setSvip(context, sVip);
                        VipChecker.setVipEndTime(context, endTime);
                        VipChecker.setSvipEndTime(context, sEndTime);
                        LogUtil.d("SyncInfoUtil", "无其他设备登录该账号");
                    } else if (flag == 2) {
                        //清理用户信息
                        LogUtil.d("SyncInfoUtil", "clearLocalUserInfo5: ");
                        // Flag 2 clears the locally stored user info; other flag values leave it
                        // unchanged.
                        UserInfoHelper.getInstance().clearLocalUserInfo(sharedPreferences, context);
                    }

                    LogUtil.d("SyncInfoUtil", "onSuccess: vip = " + VipChecker.getVipLevel(context));
                } catch (Exception e) {
                    // Exceptions from parsing or from the VipChecker and UserUtil writes are
                    // caught here, so a partly applied update may remain.
                    e.printStackTrace();
                    Log.d("SyncInfoUtil", "json exception");
                }
            }

            @Override
            public void onFailed(String s) {
                // Failures are only logged; local VIP state stays as it was.
                Log.d("SyncInfoUtil", "failed = " + s);
            }
        });
    }
}
