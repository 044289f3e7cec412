package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.VipChecker;

import app.reward.RewardAdHandler;

/**
 * Shows and dismisses the app's dialogs without failing when their screen is already gone, holds
 * the callbacks of the dialogs that offer VIP, free trials and reward videos, answers whether a
 * reward video is offered, and plays one.
 */
public class DialogHelper {

    private static final String TAG = "DialogHelper";
    /** The main screen's position of the reward ads. */
    private static final int AD_POSITION_MAIN = 1;

    /** The two buttons of a two-button dialog. */
    public interface OnClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /** Told whether the offer of a dialog (a free trial, a reward) was taken up. */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /** Told when a free trial was granted, then of the result either way. */
    public interface ResultListener {
        void onGranted();

        void onResult(boolean result);
    }

    /** Given to the ad plugin that fills the VIP rights dialog. */
    public interface RequestCallback {
    }

    /** Given to the VIP rights dialog for its pay button. */
    public interface PayCallback {
    }

    /** Given to the pay dialogs of the order screens. */
    public interface Callback {
    }

    /** Told when a dialog is to close. */
    public interface DialogDismissListener {
        void onDismiss(Dialog dialog);
    }

    /** Told when a reward video has been watched to the end. */
    public static class OnRewardFinishedListener {
        public void onRewardFinished() {
        }
    }

    private static DialogHelper instance;
    private final Context context;

    private DialogHelper(Context context) {
        // The application context is kept where there is one, so the singleton holds no screen
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DialogHelper getInstance(Context context) {
        // The first caller's context is kept; later contexts are ignored.
        if (instance == null) {
            instance = new DialogHelper(context);
        }
        return instance;
    }

    /** Whether a reward video is offered: to a user without VIP, payment or ad-free time (the server's state). */
    public boolean needShowReward() {
        // Any one of VIP, payment or ad-free time hides the reward.
        return !(VipChecker.isVip(context) || PU.isPaidUser(context) || VipChecker.isAdFree(context));
    }

    /**
     * Loads and shows a reward video through the app's reward ads (the main screen's ad position);
     * the listener hears of it only when one was watched to its reward.
     */
    public void showReward(Activity activity, int position, OnRewardFinishedListener listener) {
        Log.d(TAG, "showReward: position = " + position);
        // The ad key carries the position, so position 3 gives web_reward_3, while the slot is
        // always the main screen's.
        RewardAdHandler.INSTANCE.showRewardAdWithLoading(activity, "web_reward_" + position, AD_POSITION_MAIN,
                listener::onRewardFinished);
    }

    public void reportEvent(int position, int action) {
        // Only logged; reportStatistic does the same.
        Log.d(TAG, "reportEvent: position = " + position + ", action = " + action);
    }

    public void reportStatistic(int position, int action) {
        Log.d(TAG, "reportStatistic: position = " + position + ", action = " + action);
    }

    /** Whether the context's screen can still show a dialog. */
    public static boolean prepare(Context context) {
        Activity activity = findActivity(context);
        // A context with no activity behind it, such as the application, counts as able to show.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    public static void show(Dialog dialog) {
        // A dialog already showing, or one whose screen is finishing or destroyed, is left alone.
        if (dialog == null || dialog.isShowing() || !prepare(dialog.getContext())) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            Log.e(TAG, "show: " + e);
        }
    }

    public static void showDialog(Dialog dialog) {
        show(dialog);
    }

    public static void showSafely(Dialog dialog) {
        show(dialog);
    }

    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            Log.e(TAG, "dismiss: " + e);
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }

    private static Activity findActivity(Context context) {
        // Unwraps until an activity is found; a context that is not a wrapper ends the search with
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
