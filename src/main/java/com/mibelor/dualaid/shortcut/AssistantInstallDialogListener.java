/*
 * Handles the two buttons of the dialog that offers to install the assistant. The left button only
 * dismisses the dialog. The right button first requires PhoneInfoUser.isDualAidActive; otherwise
 * it shows a toast and leaves the dialog open. It then downloads the assistant using the info
 * cached in AbiChecker. If that info is absent, it requests the ABI config on a worker thread and
 * starts the download on the main thread once the info appears.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.AssistantInfo;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * @Dser 安装助手弹框时，实现接口
 */
class AssistantInstallDialogListener implements DialogHelper.DialogClickListener {
    final Context mContext;

    AssistantInstallDialogListener(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (!PhoneInfoUser.isDualAidActive(mContext)) {
            ToastUtil.show(mContext, R.string.arm_app_not_connect_network);
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A one-element array lets the lambdas below write the fetched info back, since a lambda
        // can only capture effectively final locals.
        AssistantInfo[] assistantInfoBeans = {AbiChecker.getAssistantInfoBean()};
        LogUtil.debug("AbiManager", "onClickRight: assistantInfoBean = " + assistantInfoBeans[0]);
        if (assistantInfoBeans[0] == null) {
            ThreadUtil.runOnWorkThread(() -> fetchAssistantInfo(assistantInfoBeans, mContext));
        } else {
            AbiChecker.downloadAssistantPkg(mContext, assistantInfoBeans[0]);
        }
    }

    private static void fetchAssistantInfo(AssistantInfo[] assistantInfoBeans, Context mContext) {
        // Runs on the worker thread. If the config request fails or still yields no info, the
        // click ends here with no download and no message.
        if (ServiceStarter.requestAbiConfig(GlobalConfig.getApplication())) {
            assistantInfoBeans[0] = AbiChecker.getAssistantInfoBean();
            if (assistantInfoBeans[0] != null) {
                // The download call is posted back to the main thread rather than made from the
                // worker.
                ThreadUtil.runOnMainThread(() -> downloadAssistant(mContext, assistantInfoBeans));
            }
        }
    }

    private static void downloadAssistant(Context mContext, AssistantInfo[] assistantInfoBeans) {
        AbiChecker.downloadAssistantPkg(mContext, assistantInfoBeans[0]);
    }

}
