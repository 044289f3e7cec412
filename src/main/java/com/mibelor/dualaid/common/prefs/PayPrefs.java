/*
 * Tracks, in the "alipay" group, whether a payment was started without login, and converts two
 * trial end times from int to long.
 */
package com.mibelor.dualaid.common.prefs;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.UserAccountManager;
import com.mibelor.dualaid.util.LogUtil;

/**
 * 记录支付相关 SharedPreferences
 */
public class PayPrefs {

    private static final String SP_NAME = "alipay";

    public static void setPayStatus(Context context, boolean noLogin) {
        LogUtil.logInfo("SpPay", "setPayStatus: " + noLogin + ", " + UserAccountManager.getInstance().getUid(context));
        // A no-login payment sets the flag and resets its counter to 0.
        if (noLogin) {
            SpM.a(context, SP_NAME, "pay_aciton_with_no_login_count", 0);
            SpM.a(context, SP_NAME, "pay_aciton_with_no_login", noLogin);
        } else {
            // After a no-login payment, the flag is only cleared on the second logged-in call. On
            // the first call count 0 goes to 1; on the second, count 1 clears the flag and resets
            // the count to 0. Any other count changes nothing.
            boolean yes = SpM.b(context, SP_NAME, "pay_aciton_with_no_login", false);
            if (yes) {
                int  payActionCount = SpM.b(context, SP_NAME, "pay_aciton_with_no_login_count", 0);
                LogUtil.logInfo("SpPay", "setPayStatus: count = " + payActionCount);
                if (payActionCount == 0) {
                    SpM.a(context, SP_NAME, "pay_aciton_with_no_login_count", 1);
                } else if (payActionCount == 1) {
                    SpM.a(context, SP_NAME, "pay_aciton_with_no_login", noLogin);
                    SpM.a(context, SP_NAME, "pay_aciton_with_no_login_count", 0);
                }
            }
        }
    }

    public static void migrateTrialEndTime(Context context) {
        try {
            // 检查数据是否已经是 long 格式
            SpM.b(context, SP_NAME, "trial_endTime", 0L);
        } catch (Exception e) {
            // 数据格式为 int，改为 long
            e.printStackTrace();
            // This branch runs when the long lookup throws, which is taken to mean the value was
            // kept as an int. It is read as an int and passed back widened, so 5000 becomes 5000L.
            int oadTime = SpM.b(context, SP_NAME, "trial_endTime", 0);
            SpM.a(context, SP_NAME, "trial_endTime", (long) oadTime);
        }
        // Each key has its own try, so a failure on the first key does not skip the second.
        try {
            // 检查数据是否已经是 long 格式
            SpM.b(context, SP_NAME, "no_ad_trial_endTime", 0L);
        } catch (Exception e) {
            // 数据格式为 int，改为 long
            e.printStackTrace();
            int oadTime = SpM.b(context, SP_NAME, "no_ad_trial_endTime", 0);
            SpM.a(context, SP_NAME, "no_ad_trial_endTime", (long) oadTime);
        }
    }
}
