/*
 * Counts client and app launches under the "app_info" group, with a second pair of counters that
 * only advance while the "wx_login_success_0" flag from the "abi_config" group is true. Each add
 * method takes the current count from SpM.b and, if it is at most 130, passes the count plus one
 * to SpM.a. A counter therefore stops moving once it passes 130. The four getters return the raw
 * values, with 0 as the default.
 */
package com.mibelor.dualaid.common.prefs;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;

public class AppLaunchPrefs {

    public static void addClientLaunchTime(Context context) {
        int lastLaunchClientTimes = SpM.b(context, "app_info", "launch_client_times", 0);
        LogUtil.logInfo("SpAppInfo", "addClientLaunchTime: lastLaunchClientTimes = " + lastLaunchClientTimes);
        // The check runs before the increment, so 130 still becomes 131; from 131 on nothing more
        // is passed to SpM.a.
        if (lastLaunchClientTimes <=  130) {
            lastLaunchClientTimes++;
            SpM.a(context, "app_info", "launch_client_times", lastLaunchClientTimes);
        }
        boolean wxLoginSuccess = SpM.b(context, "abi_config", "wx_login_success_0", false);
        // The second counter only moves on launches made while this flag is true, so launches made
        // before it was set are never counted there.
        if (wxLoginSuccess) {
            int intSpValue = SpM.b(context, "app_info", "launch_client_times2", 0);
            LogUtil.logInfo("SpAppInfo", "addClientLaunchTime: intSpValue = " + intSpValue);
            if (intSpValue <=  130) {
                intSpValue++;
                SpM.a(context, "app_info", "launch_client_times2", intSpValue);
            }
        }
    }

    public static int getClientLaunchTimes(Context context) {
        return SpM.b(context, "app_info", "launch_client_times", 0);
    }

    public static int getClientLaunchTimes2(Context context) {
        return SpM.b(context, "app_info", "launch_client_times2", 0);
    }

    public static void addAppLaunchTime(Context context) {
        int lastLaunchClientTimes = SpM.b(context, "app_info", "launch_app_times", 0);
        LogUtil.logInfo("SpAppInfo", "addAppLaunchTime: lastLaunchAppTimes = " + lastLaunchClientTimes);
        // This uses the same cap as the client counter: values 0 to 130 are bumped by one, so the
        // largest value ever passed on is 131.
        if (lastLaunchClientTimes <=  130) {
            lastLaunchClientTimes++;
            SpM.a(context, "app_info", "launch_app_times", lastLaunchClientTimes);
        }
        boolean wxLoginSuccess = SpM.b(context, "abi_config", "wx_login_success_0", false);
        if (wxLoginSuccess) {
            int intSpValue = SpM.b(context, "app_info", "launch_app_times2", 0);
            LogUtil.logInfo("SpAppInfo", "addAppLaunchTime: intSpValue = " + intSpValue);
            if (intSpValue <=  130) {
                intSpValue++;
                SpM.a(context, "app_info", "launch_app_times2", intSpValue);
            }
        }
    }

    public static int getAppLaunchTimes(Context context) {
        return SpM.b(context, "app_info", "launch_app_times", 0);
    }

    public static int getAppLaunchTimes2(Context context) {
        return SpM.b(context, "app_info", "launch_app_times2", 0);
    }

}
