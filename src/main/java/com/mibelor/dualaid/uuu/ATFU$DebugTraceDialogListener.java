/*
 * The right button closes the dialog if it is showing and passes the stored context and app info
 * to ATFU.r; the left button has an empty body.
 */
package com.mibelor.dualaid.uuu;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.DialogUtil;

public class ATFU$DebugTraceDialogListener implements DialogUtil.DialogClickListener {


        public final Context context;
        public final AppInfo appInfo;

        public ATFU$DebugTraceDialogListener(Context context, AppInfo appInfo) {
            this.context = context;
            this.appInfo = appInfo;
        }

        @Override
        public void a(Dialog dialog) {
        }

        @Override
        public void onClickRight(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ATFU.r(context, appInfo);
        }
    }
