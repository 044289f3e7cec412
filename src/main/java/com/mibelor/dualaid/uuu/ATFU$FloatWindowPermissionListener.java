/*
 * Float window permission callbacks: success only logs. Failure logs the context, shows a toast
 * that the float window permission is not on, and then calls e_2.c().
 */
package com.mibelor.dualaid.uuu;

import android.content.Context;

import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.e_2;

public class ATFU$FloatWindowPermissionListener implements PermissionListener {

        public final Context context;

        public ATFU$FloatWindowPermissionListener(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess() {
            LogUtil.b("AppToolsForUserUtil", "onSuccess: ");
        }

        @Override
        public void onFail() {
            LogUtil.b("AppToolsForUserUtil", "onFail: " + context);
            ToastUtil.showToastText(context, "未开启悬浮窗权限");
            e_2.c();
        }
    }
