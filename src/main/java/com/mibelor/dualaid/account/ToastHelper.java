/*
 * Offers static toast helpers. Most methods forward straight to ToastUtil, while showToastMessage
 * keeps one shared Toast and shows it after a short delay so only the latest message appears.
 * showToastByType maps a type code to a string resource before forwarding.
 */
package com.mibelor.dualaid.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.mibelor.dualaid.R;

@Deprecated
public class ToastHelper {
    // 公共的toast，确保显示的Toast内容为最新的
    public static Toast toast = null;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * loads this class.
     */
    public static final Handler handler = new Handler();
    public static final Runnable showToastTask = new Runnable() {
        @Override
        public void run() {
            // Shows whatever text the shared toast holds when the delayed task finally runs.
            getToast().show();
        }
    };
    public static int duration = 2000;
    public static Toast getToast() {
        return toast;
    }

    /**
     * 显示类型资源
     */
    public static void showToastByType(Context context, int type) {
        @StringRes
        int resource = 0;
        // Types 1 to 3 pick a message. Any other type leaves resource 0, which showToastResource
        // skips, so nothing is shown.
        switch (type) {
            case 1:
                resource = R.string.toast_adv_animation;
                break;
            case 2:
                resource = R.string.toast_deny_add;
                break;
            case 3:
                resource = R.string.toast_multi_overdue;
                break;
        }
        showToastResource(context, resource, duration);
    }

    @SuppressWarnings("WeakerAccess")
    public static void showToastResource(Context context, @StringRes int resId, int duration) {
        if (resId > 0) {
            ToastUtil.showToastById(context, resId);
        }
    }

    @SuppressWarnings("WeakerAccess")
    @SuppressLint("ShowToast")
    public static void showToastMessage(Context context, String message, int duration) {
        // The pending task is removed and the current toast canceled before a new show is posted
        // 100 ms later, so rapid calls show only the last message. The toast is built once from
        // the first caller's context and reused after that.
        handler.removeCallbacks(showToastTask);
        if (toast != null) {
            toast.cancel();
            toast.setText(message);
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(showToastTask, 100);
    }

    public static void showToastText(Context context, String text) {
        ToastUtil.showToastText(context, text);
    }

    public static void showToastById(Context context, @StringRes int resId) {
        ToastUtil.showToastById(context, resId);
    }

    public static void showToast(Context context, String text) {
        ToastUtil.showToastText(context, text);
    }

    public static void show(Context context, @StringRes int resId) {
        ToastUtil.showToastById(context, resId);
    }

    public static void show(Context context, String text) {
        ToastUtil.showToastText(context, text);
    }
}
