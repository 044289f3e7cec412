/*
 * Handles the server's answer when a reward video opens the three-day VIP trial. A grant sets the
 * no-ad flag, refreshes the VIP state and shows a confirmation toast before the listener hears
 * onGranted and then onResult. A failure only shows a network-error toast and leaves the listener
 * without a call.
 */
package com.mibelor.dualaid.free;

import android.content.Context;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.ConfigPrefs;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.DialogHelper;

class RewardNoAdVipCallback extends FreeStateCallbacks.StateAdapter {
  final Context context;
  final DialogHelper.ResultListener listener;
  final FTI owner;

  RewardNoAdVipCallback(FTI owner, Context context,
      DialogHelper.ResultListener listener) {
    this.owner = owner;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public void onStart() {
    LogUtil.logInfo("FreeTrialImpl", "rewardToNoAdVIPFreeTrial onError: ");
    ToastUtil.showToast(context, R.string.network_error);
  }

  @Override
  public void onStop() {
    LogUtil.logInfo("FreeTrialImpl", "rewardToVIPFreeTrial onSuccess: ");
  }

  @Override
  public void onStateChanged(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "rewardToNoAdVIPFreeTrial onSuccessWithState: freeB = " + prev + " freeA = "
            + current);

    // Every effect depends on a non-null listener: when it is null, a granted trial neither sets
    // the no-ad flag nor refreshes the VIP state.
    if (listener != null) {
      if (current) {
        ConfigPrefs.getInstance().setNoAdFree(context, true);
        // The VIP state is refreshed before onGranted, so the listener acts on the updated state.
        GameUtil.refreshVipState(context);
        ToastUtil.showToast(context, R.string.free_trial_dialog_sure);
        listener.onGranted();
      }
      // onResult is given current as is: true after a grant, false when the server refused.
      listener.onResult(current);
    }
  }
}
