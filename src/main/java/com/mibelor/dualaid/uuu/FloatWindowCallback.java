/*
 * Receives the result of the floating-window permission request. a() only logs; b() logs the
 * context, shows a toast saying the permission is off, then calls e.b().
 */
package com.mibelor.dualaid.uuu;

import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.shortcut.ToastUtil;
import com.yhao.floatwindow.e;
import com.yhao.floatwindow.k;

/**
 * 获取浮窗权限回调
 */
class FloatWindowCallback implements k {

    final Context context;

    FloatWindowCallback(Context mContext) {
        this.context = mContext;
    }

    @Override
    public void a() {
        Log.d("AppToolsForUserUtil", "onSuccess: ");
    }

    @Override
    public void b() {
        Log.d("AppToolsForUserUtil", "onFail: " + context);
        ToastUtil.show(context, "未开启悬浮窗权限");
        e.b();
    }
}
