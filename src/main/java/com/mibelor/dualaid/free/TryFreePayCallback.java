/*
 * Handles the server's answer when the three-day trial is opened from the free-pay entry. A grant
 * refreshes the VIP state and sets the no-ad flag. Either answer then stores that free pay was
 * opened, clears the first-start flag and hides the free-trial entry, and only after that does the
 * delegate hear the state.
 */
package com.mibelor.dualaid.free;

import android.content.Context;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.ConfigPrefs;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.mibelor.dualaid.util.LogUtil;

class TryFreePayCallback extends FreeStateCallbacks.StateAdapter {
  final Context context;

  final FreeStateCallbacks.StateAdapter delegate;
  final FTI owner;

  TryFreePayCallback(FTI owner,
      FreeStateCallbacks.StateAdapter listener, Context context) {
    this.owner = owner;
    this.delegate = listener;
    this.context = context;
  }

  @Override
  public void onStart() {
    LogUtil.logInfo("FreeTrialImpl", "tryFreePay onError: ");
    if (delegate != null) {
      delegate.onStart();
    }
  }

  @Override
  public void onStop() {
    // Unlike the other callbacks, onStop forwards without logging.
    if (delegate != null) {
      delegate.onStop();
    }
  }

  @Override
  public void onStateChanged(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "tryFreePay onSuccessWithState: freeB = " + prev + " freeA = "
            + current);
    if (current) {
      GameUtil.refreshVipState(context);
      ConfigPrefs.getInstance().setNoAdFree(context, true);
      BiManager.d(true);
    }
    // These three writes run on refusal as well as on grant, so the entry is recorded as used
    // either way.
    SpM.putBoolean(context, "open_freePay", "hasOpenFreePay", true);
    SpM.putBoolean(context, "firstStart", "isFirstStart", false);
    ShareHelper.getInstance().setFreeTrialHidden(context, true);
    // The delegate is called last and may be null; the preference writes above do not depend on
    // it.
    if (delegate != null) {
      delegate.onStateChanged(prev, current);
    }
  }
}
