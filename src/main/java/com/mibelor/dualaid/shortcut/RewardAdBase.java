package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;

import app.reward.RewardAdHandler;

/**
 * A reward offer of the main screen: a dialog that offers a free trial for watching a reward
 * video. The video plays through the app's reward ads; only a video watched to its reward grants
 * the trial (rewardNoAdFreeTrial or rewardVipFreeTrial, which ask the trial server).
 */
public abstract class RewardAdBase {

    /** The main screen's ad position. */
    private static final int AD_POSITION_MAIN = 1;
    /**
     * Taps closer than this count as repeats; elapsedRealtime keeps clock changes out of it.
     */
    private static final long FAST_CLICK_MS = 800;

    private long lastClickTime;

    /** Shows the offer over the activity; any other context is ignored. */
    public void showRewardAd(Context context) {
        // A finishing activity can no longer show a dialog, so the offer is dropped.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showRewardDialog((Activity) context);
        }
    }

    protected abstract void showRewardDialog(Activity activity);

    protected abstract void rewardNoAdFreeTrial(Activity host);

    protected abstract void rewardVipFreeTrial(Activity host);

    /** Plays a reward video; watched to its reward, it asks for the no-ad trial. */
    protected void requestNoAdReward(final Activity activity) {
        RewardAdHandler.INSTANCE.showRewardAdWithLoading(activity, "icon_reward_no_ad", AD_POSITION_MAIN,
                () -> rewardNoAdFreeTrial(activity));
    }

    /** Plays a reward video; watched to its reward, it asks for the VIP trial. */
    protected void requestVipReward(final Activity activity) {
        RewardAdHandler.INSTANCE.showRewardAdWithLoading(activity, "icon_reward_vip", AD_POSITION_MAIN,
                () -> rewardVipFreeTrial(activity));
    }

    /** A second tap within a short time is dropped. */
    protected boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The stamp moves even for dropped taps: at 4500 then 5000 ms the gap is 500 < 800, so
        // steady tapping every 500 ms keeps being dropped.
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    /** Records an event of the offer dialog of that type (18 shown, 19 closed, 20 watch, 21 pay). */
    protected void reportDialogEvent(Activity activity, int type, int event) {
        EventTracker.getInstance().newEvent().setName("icon_reward_dialog").setType(type).setEventId(event)
                .send(activity);
    }

    protected void showDialog(Dialog dialog) {
        // A visible dialog is not shown twice, and none is shown over a finishing activity, whose
        // window is going away.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    protected void dismissDialog(Dialog dialog) {
        // Dismissing a dialog that is null or not showing does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
