/*
 * Handles the server's answer to a request for no-ad time earned by a reward video, and turns it
 * into a DialogHelper.ResultListener result. A failure only shows a network-error toast. A grant
 * sets the no-ad flag, shows a toast and calls onGranted. The listener is never told about a
 * failure.
 */
package com.mibelor.dualaid.free;

import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.ConfigPrefs;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.DialogHelper;

class RewardNoAdCallback extends FreeStateCallbacks.StateAdapter {
  final Context context;
  final DialogHelper.ResultListener listener;
  final FTI owner;

  RewardNoAdCallback(FTI owner, Context context,
      DialogHelper.ResultListener listener) {
    this.owner = owner;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public void onStart() {
    LogUtil.logInfo("FreeTrialImpl", "rewardToNoAdFreeTrial onError: ");
    // The listener is not called here, so the caller gets no onResult when the request fails.
    ToastUtil.showToast(context, R.string.network_error);
  }

  @Override
  public void onStop() {
    LogUtil.logInfo("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccess: ");
  }

  @Override
  public void onStateChanged(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "rewardToNoAdFreeTrial onSuccessWithState: freeB = " + prev + " freeA = "
            + current);

    // With a null listener nothing happens, not even the no-ad flag, so a grant is dropped.
    if (listener != null) {
      if (current) {
        ConfigPrefs.getInstance().setNoAdFree(context, true);
        ToastUtil.showToast(context, R.string.no_ad_free_trial_toast);
        // onGranted runs before onResult(true); a refusal only gives onResult(false).
        listener.onGranted();
      }
      listener.onResult(current);
    }
  }
}
