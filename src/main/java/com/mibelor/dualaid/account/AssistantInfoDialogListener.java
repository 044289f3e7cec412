/*
 * Handles the two buttons of a dialog about the assistant. Left just closes it. Right first needs
 * a network; it then closes the dialog and gets an AssistantInfo from AbiManager.z0. A non-null
 * result goes straight to w0; a null one triggers a retry on an IO thread, and a non-null retry
 * result is handed back to the main thread. A one-element array carries the result between
 * threads, because lambdas can capture only effectively final locals.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RequestParams;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.AssistantInfo;
import com.galtenor.kxqp.util.ThreadPoolHelper;

public class AssistantInfoDialogListener implements DialogFactory.DialogListener2 {
    // 上下文
    private final Context context;

    public AssistantInfoDialogListener(Context context) {
        this.context = context;
    }

    /**
     * Expects InfoCollect[0] to be filled already; both paths in this class fill it with a
     * non-null value first.
     */
    public static void installAssistant(Context context, AssistantInfo[] InfoCollect) {
        AbiManager.w0(context, InfoCollect[0]);
    }

    public static void loadAssistantInfo(AssistantInfo[] InfoCollect, Context context) {
        // Runs on an IO thread. If the global config is not valid, or the retry still gives null,
        // it returns without telling the user anything.
        if (RequestParams.isValid(BaseGlobalConfig.getInstance())) {
            InfoCollect[0] = AbiManager.z0();
            if (InfoCollect[0] == null) {
                return;
            }
            ThreadPoolHelper.postMain(() -> installAssistant(context, InfoCollect));
        }
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // With no network the dialog stays open and only a toast is shown, so the user can press
        // the button again.
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            ToastUtil.showToastById(context, R.string.arm_app_not_connect_network);
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AssistantInfo[] InfoCollect = new AssistantInfo[1];
        InfoCollect[0] = AbiManager.z0();
        LogUtil.log("AbiManager", "onClickRight: assistantInfoBean = " + InfoCollect[0]);
        if (InfoCollect[0] == null) {
            ThreadPoolHelper.executeIo(() -> loadAssistantInfo(InfoCollect, context));
        } else {
            // On this path w0 runs on the click's own thread, while the retry path reaches it
            // through postMain.
            AbiManager.w0(context, InfoCollect[0]);
        }
    }
}
