/*
 * Static helpers that show short messages as toasts with a custom layout, as plain system toasts,
 * or as a popup that fades in and out over an activity. showToast, showText, show, showToastById
 * and showToastText all lead to showToastOnAnyThread. That method shows the custom toast directly
 * on the main thread and otherwise posts it through ThreadPoolHelper.postMain. The deprecated
 * legacy methods use the same thread check but end in Toast.makeText on the application context.
 */
package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.ThreadPoolHelper;

public class ToastUtil {
    /**
     * Empty or null text shows nothing. length goes straight to setDuration, so Toast.LENGTH_SHORT
     * or Toast.LENGTH_LONG are the expected values.
     */
    public static void showCustomToast(Context context, String text, int length) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root means the layout_ attributes on the XML root are not applied.
        View layout = inflater.inflate(R.layout.ly_custom_toast, null, false);
        TextView tvMessage = layout.findViewById(R.id.tv_message);
        tvMessage.setText(text);
        // Multi-line text is centred inside the message view; single-line text keeps the layout's
        // own gravity.
        if (text.contains("\n")) {
            tvMessage.setGravity(Gravity.CENTER);
        }
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(length);
        toast.setView(layout);//绑定自定义布局
        toast.show();
    }

    public static void showCustomToastNow(Context context, String text, int length) {
        // Same as showCustomToast; it is the target that showToastOnAnyThread posts to the main
        // thread.
        showCustomToast(context, text, length);
    }

    public static void showCustomToastDefault(Context context, String text) {
        // Shows a plain short system toast through showLegacyToastShort, not the custom layout.
        showLegacyToastShort(context, text);
    }

    public static void showPopup(Context context, View rootView, int delayMillis) {
        showPopupWindow(context, rootView, delayMillis, true);
    }

    public static void showPopupWindow(Context context, View rootView, int delayMillis, boolean touchable) {
        // The popup takes the wrapped size of rootView.
        PopupWindow popup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showPopupWithAnimation(context, popup, delayMillis, touchable);
    }

    public static void showPopupWithAnimation(Context context, final PopupWindow popup, int delayMillis, boolean touchable) {
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        popup.setBackgroundDrawable(dw);
        //设置弹出窗体外部不可触摸
        if (touchable) {
            // When touchable is false the outside-touch setting is left at the PopupWindow
            // default.
            popup.setOutsideTouchable(false);
        }
        // context must be an Activity or this cast throws ClassCastException; the popup is
        // anchored to the activity's content view.
        Activity activity = (Activity) context;
        View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        //showing animation
        AlphaAnimation animationIn = new AlphaAnimation(0f, 1f);
        animationIn.setDuration(500);

        //hiding animation
        AlphaAnimation animationOut = new AlphaAnimation(1f, 0f);
        animationOut.setDuration(500);
        // The fade-out is offset so that it ends exactly at delayMillis. Example: delayMillis 2000
        // fades in over 0 to 500 ms, holds, fades out from 1500 to 2000 ms, and then the listener
        // dismisses the popup.
        animationOut.setStartOffset(delayMillis - 500);

        //监听渐隐动画来触发关闭
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationIn);
        animationSet.addAnimation(animationOut);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //渐隐动画结束，关闭弹窗
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The popup is shown centred over the content first, and only then is the animation
        // started on its content view.
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        //触发气泡的渐入渐隐动画
        popup.getContentView().startAnimation(animationSet);
    }

    public static void showToastById(Context context, int id) {
        // The string is resolved on the calling thread before any switch to the main thread.
        showToastText(context, context.getString(id));
    }

    public static void showToastText(Context context, String text) {
        showToastOnAnyThread(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastOnAnyThread(final Context context,
                                            final String text,
                                            final int length) {
        // On a thread with no Looper, myLooper is null and never equals the main looper, so that
        // thread takes the posting branch.
        final Looper mainThread = Looper.getMainLooper();
        final Looper myThread = Looper.myLooper();
        if (mainThread == myThread) {
            showCustomToast(context, text, length);
        } else {
            //主线程下显示Toast
            ThreadPoolHelper.postMain(() ->
                    ToastUtil.showCustomToastNow(context, text, length));
        }
    }

    @Deprecated
    public static void showLegacyToastById(Context context, int id) {
        // A null context is silently ignored, here and in showLegacyToastOnAnyThread.
        if (context != null) {
            String text = context.getString(id);
            showLegacyToastOnAnyThread(context, text);
        }
    }

    @Deprecated
    public static void showLegacyToastOnAnyThread(final Context context, final String text) {
        if (context == null) {
            return;
        }
        final Looper mainThread = Looper.getMainLooper();
        final Looper myThread = Looper.myLooper();
        // Both branches end in showLegacyToastShort; the background branch reaches it through
        // showCustomToastDefault once it is posted to the main thread.
        if (mainThread == myThread) {
            showLegacyToastShort(context, text);
        } else {
            //主线程下显示Toast
            ThreadPoolHelper.postMain(() -> showCustomToastDefault(context, text));
        }
    }

    @Deprecated
    public static void showLegacyToastShort(Context context, String content) {
        showLegacyToastWithGravity(context, content, false);
    }

    @Deprecated
    public static void showLegacyToastWithGravity(Context context, String content, boolean isCenter) {
        // The application context is used instead of the caller's context. Duration is fixed at
        // LENGTH_SHORT, and gravity changes only when isCenter is true.
        Toast boostToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        if (isCenter) {
            boostToast.setGravity(Gravity.CENTER, 0, 0);
        }
        boostToast.show();
    }
    /**
     * showToast, showText and show are plain aliases for the thread-aware short custom toast.
     */
    public static void showToast(Context context, String text) {
        showToastText(context, text);
    }

    public static void showText(Context context, String text) {
        showToastText(context, text);
    }

    public static void show(Context context, int resId) {
        showToastById(context, resId);
    }

    /** Shows a view of the caller's as the toast, centred. */
    public static void showToastView(Context context, View view, int length) {
        // Unlike showCustomToast, this has no empty check and no thread switch, so the caller
        // provides a ready view and calls it on a Looper thread.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(length);
        toast.setView(view);
        toast.show();
    }
}
