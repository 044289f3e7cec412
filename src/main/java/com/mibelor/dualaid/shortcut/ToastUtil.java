/*
 * Shows short toasts through one shared Toast instance. Each call cancels any pending show,
 * replaces the text or creates the Toast, and posts the show 100 ms later on the main looper, so a
 * burst of calls displays only the last message. showToastByType maps type codes 1 to 3 to string
 * resources and passes them to ToastCompat, and any other type shows nothing.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mibelor.dualaid.R;

@Deprecated
public class ToastUtil {

    /**
     * Shared across all calls and created with the Context of the first caller that finds it null.
     */
    private static Toast toast;
    /** Toasts show on the main thread, whichever thread first touches ToastUtil. */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    public static int duration = 2000;

    /**
     * Reads toast when it runs, so it shows whatever text was set last.
     */
    private static final Runnable showToastTask = new Runnable() {
        @Override
        public void run() {
            toast.show();
        }
    };

    /**
     * 根据给定的参数显示Toast
     * @param context 上下文对象
     * @param msg 显示的消息
     */
    public static void showToast(final Context context, String msg, int duration) {
        // Dropping the pending show makes rapid calls collapse. For example, calls 50 ms apart
        // with texts A and B show only B, 100 ms after the second call.
        handler.removeCallbacks(showToastTask);
        if(toast != null) {
            toast.cancel();
            toast.setText(msg);
        } else {
            // Always created with LENGTH_SHORT.
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(showToastTask, 100);
    }

    public static void show(final Context context, String msg) {
        showToast(context, msg, duration);
    }

    public static void showToast(final Context context, int msgId) {
        showToast(context, context.getString(msgId), duration);
    }

    public static void show(final Context context, int msgId) {
        showToast(context, context.getString(msgId), duration);
    }

    /**
     * Only positive resource ids are shown, and they go through ToastCompat rather than the shared
     * toast.
     */
    public static void showToastIfValid(final Context context, int msgId, int duration) {
        if (msgId > 0) {
            ToastCompat.show(context, msgId);
        }
    }

    public static void showToastByType(final Context context, int type) {
        /**
         * type
         * 1：广告动画
         * 2：拒绝添加
         * 3：多开多开账号过期
         */
        int msgId = 0;
        // A type outside 1 to 3 leaves msgId at 0, which showToastIfValid ignores.
        switch (type) {
            case 1 :
                msgId = R.string.toast_adv_animation;
                break;
            case 2 :
                msgId = R.string.toast_deny_add;
                break;
            case 3 :
                msgId = R.string.toast_multi_overdue;
                break;
        }
        showToastIfValid(context, msgId, duration);
    }
}
