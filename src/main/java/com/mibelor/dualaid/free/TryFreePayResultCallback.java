/*
 * Turns the trial server's answer into one integer for an OnResultListener. onStart gives 3, a
 * state answer gives 1 when current is true and 2 when it is false, and onStop reports nothing.
 * Each listener call is skipped when the listener is null.
 */
package com.mibelor.dualaid.free;

import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.util.LogUtil;

class TryFreePayResultCallback extends FreeStateCallbacks.StateAdapter {
  final FreeStateCallbacks.OnResultListener listener;
  final FTI owner;

  TryFreePayResultCallback(FTI owner,
      FreeStateCallbacks.OnResultListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void onStart() {
    LogUtil.logInfo("FreeTrialImpl", "tryFreePay onError: ");
    if (listener != null) {
      // onStart is the failure path here: the listener gets 3 and no state answer follows it.
      listener.onResult(3);
    }
  }

  @Override
  public void onStop() {
    LogUtil.logInfo("FreeTrialImpl", "tryFreePay onSuccess: ");
  }

  @Override
  public void onStateChanged(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "tryFreePay onSuccessWithState: freeB = " + prev + " freeA = "
            + current);
    // Only current decides the code; prev is logged but ignored, so false→true and true→true both
    // give 1.
    if (current) {
      if (listener != null) {
        listener.onResult(1);
      }
    } else {
      if (listener != null) {
        listener.onResult(2);
      }
    }
  }
}
