/*
 * Flips a stored boolean in the "user_phone_info" preferences when the right button is pressed,
 * then shows a toast naming the new state; the left button only closes the dialog.
 */
package com.mibelor.dualaid.uuu;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.ToastUtil;

/**
 * Toggles the "ad_debug" SharedPref value when user taps the right button.
 */
class AdDebugToggleListener implements DialogHelper.DialogClickListener {

    final Context context;

    AdDebugToggleListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        // 左按钮为取消
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // 右按钮为确定：切换广告调试开关
        if (null != dialog) {
            // The toggle sits inside the null check, so a null dialog leaves the setting
            // unchanged.
            dialog.dismiss();
            // The toast is chosen from the old value: if isOn is true, false is written and the
            // "off" message is shown.
            boolean isOn = ATFU.isAdDebugEnabled(context);
            SpM.putBoolean(context, "user_phone_info", "ad_debug", !isOn);
            ToastUtil.show(context, isOn ? "广告调试开关关闭" : "广告调试开关打开");
        }
    }
}
