/*
 * The right button closes the tips dialog and records "has_show_m_l_tips" as true in
 * "user_phone_info"; the left button does nothing.
 */
package com.mibelor.dualaid.uuu;

import android.app.Activity;
import android.app.Dialog;

import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.common.SpM;

public class ATFU$TipsDismissListener implements DialogUtil.DialogClickListener {

        public final Activity activity;

        public ATFU$TipsDismissListener(Activity activity) {
            this.activity = activity;
        }


        @Override
        public void a(Dialog dialog) {

        }

        @Override
        public void onClickRight(Dialog dialog) {
            // The flag is saved only when the dialog was still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
                SpM.putBoolean(activity, "user_phone_info", "has_show_m_l_tips", true);
            }
        }
    }
