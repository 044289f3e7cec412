/*
 * Dialog listener that flips the ad debug switch. The left button only closes the dialog. The
 * right one, given a dialog, stores the opposite of ATFU.w's value under "ad_debug" in
 * "user_phone_info", the key that isAdDebugEnabled reads.
 */
package com.mibelor.dualaid.uuu;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.common.SpM;

public class ATFU$AdDebugToggleListener implements DialogUtil.DialogClickListener {

        public final Context context;

        public ATFU$AdDebugToggleListener(Context context) {
            this.context = context;
        }

        @Override
        public void a(Dialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onClickRight(Dialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
                Boolean before = ATFU.w(context);
                SpM.putBoolean(context, "user_phone_info", "ad_debug", !before);
                // The toast follows the old value: if it was true, the switch is now off and the
                // closed text shows.
                ToastUtil.showToastText(context, before ? "广告调试开关关闭" : "广告调试开关打开");
            }
        }
    }
