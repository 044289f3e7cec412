/*
 * Tracks the result of a free VIP trial request and polls it on the main thread while a loading
 * dialog is shown. openTryThreeDayVip clears vipStatus and asks FTI to open the trial, and
 * setVipStatus stores the outcome. A handler message with what 100 and a Context starts
 * checkStatus, which repeats every second until the status turns positive or ten seconds pass.
 * finishVipDialog closes the dialogs and maps the status to a toast.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.free.FTI;
import com.mibelor.dualaid.platform.PU;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ResourceUtil2;

public class FreeVipDialogUtil {

    private Dialog vipDialog;

    /**
     * -1 means no result yet; checkStatus finishes only on values above zero.
     */
    private int vipStatus = -1;

    private LoadingDialog loadingHelper;

    private long lastCheckTime;

    /**
     * Creates the shared instance on first use, locking only while none exists.
     */
    public static FreeVipDialogUtil getInstance() {
        if (instance == null) {
            synchronized (FreeVipDialogUtil.class) {
                if (instance == null) {
                    instance = new FreeVipDialogUtil();
                }
            }
        }
        return instance;
    }

    private static FreeVipDialogUtil instance;

    /**
     * Bound to the main looper, so the dialog and toast calls in checkStatus run on the UI thread;
     * only what 100 with a Context obj is acted on.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (msg.obj != null && msg.obj instanceof Context) {
                    checkStatus((Context) msg.obj);
                }
            }
        }
    };

    private void checkStatus(Context ctx) {
        Log.d("FreeVipDialogUtil", "checkStatus: " + vipStatus);
        if (vipStatus > 0) {
            finishVipDialog(true, vipStatus, ctx);
        } else {
            if (loadingHelper == null) {
                loadingHelper = LoadingDialog.getInstance();
            }
            // The loading dialog is shown and lastCheckTime set only when it is not already
            // showing, so the ten-second limit counts from the first poll, not from each retry.
            if (!loadingHelper.isShowing()) {
                loadingHelper.show(ctx);
                loadingHelper.show(R.string.dialog_loading);
                lastCheckTime = System.currentTimeMillis();
            }
            // Removing pending 100 messages keeps a single poll chain even if several were queued.
            handler.removeMessages(100);
            // 每秒轮询一次状态，超过10秒仍无结果则提示网络错误
            if (Math.abs(System.currentTimeMillis() - lastCheckTime) > 10 * 1000) {
                ToastHelper.showToast(ctx, ResourceUtil2.getStringById(ctx, R.string.network_error_retry));
                dismissDialog(ctx);
            } else {
                Message message = handler.obtainMessage(100);
                message.obj = ctx;
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    public void dismissDialog(Context context) {
        finishVipDialog(false, -1, context);
    }

    public void finishVipDialog(boolean isFinished, int status, Context context) {
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        if (isFinished) {
            int resId = 0;
            // Status 2 shows a toast only for users PU does not report as VIP, 1 reports success
            // and 3 a network error; any other status shows nothing.
            if (status == 2 && !PU.isVipUser(context)) {
                resId = R.string.free_trial_toast_2;
            } else if (status == 1) {
                resId = R.string.get_vip_success;
            } else if (status == 3) {
                resId = R.string.network_error_retry;
            }
            if (resId>0){
                ToastUtil.showToastIfValid(context, resId, ToastUtil.duration);
            }
        }
        vipDialog = null;
    }

    public void openTryThreeDayVip(Context ctx, FreeStateCallbacks.OnResultListener resultListener) {
        Log.d("FreeVipDialogUtil", "openTryThreeDayVip: ");
        // Reset so a status left over from an earlier attempt cannot end the next poll at once.
        vipStatus = -1;
        if (PhoneInfoUser.isDualAidActive(ctx)) {
            FTI.getInstance().openTrial(ctx, resultListener);
        } else {
            ToastHelper.showToast(ctx, ResourceUtil2.getStringById(ctx, R.string.umcsdk_network_error));
        }
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

}
