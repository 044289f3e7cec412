package com.mibelor.dualaid.account;

import android.content.Context;

/**
 * Member guides around launching a clone: whether to show the member offer or the trial before
 * the launch goes on. With no trial granted, the guide leads to the member page.
 */
public class UsageTracker {

    /** The outcome of a guide or check; callers override what they handle. */
    public abstract static class VipCallback {
        public void onSuccess() {
        }

        public void onFailure() {
        }

        public void onFailed() {
        }

        public void onOpenVip() {
        }

        public void onContinue() {
        }
    }

    private static final UsageTracker INSTANCE = new UsageTracker();

    public static UsageTracker getInstance() {
        return INSTANCE;
    }

    /** Shows the member guide; a member goes on, anyone else is sent to the member page. */
    public void showVipGuide(Context context, int from, VipCallback callback) {
        // The callback is called at once on the caller's thread and must not be null.
        if (VipInfoStore.isVip(context)) {
            callback.onContinue();
        } else {
            callback.onOpenVip();
        }
    }

    /** Asks whether the member offer is due before a launch; it is due for non-members only. */
    public void requestVipCheck(Context context, int from, VipCallback callback) {
        // onSuccess means the offer is due (non-member), and onFailure means it is not.
        if (VipInfoStore.isVip(context)) {
            callback.onFailure();
        } else {
            callback.onSuccess();
        }
    }

    /** A trial is only granted by the server; none is recorded here. */
    public void checkTrial(Context context, int from, VipCallback callback) {
        // hasTrialRight returns false, so this always ends in onFailed.
        if (VipInfoStore.hasTrialRight(context, false)) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }
}
