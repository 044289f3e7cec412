/*
 * Routes the outcome of a free-trial timeout check to a caller's FlagStateAdapter and updates
 * local state on the way. Every callback writes a log line and then forwards the same call to the
 * wrapped listener when it is non-null. onError is the one with work of its own: the tag names the
 * feature whose free time ran out, and the matching handler changes stored preferences or shows a
 * toast before the listener is told.
 */
package com.mibelor.dualaid.free;

import android.content.Context;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.shortcut.VipManager;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;

class CheckFreeTimeoutCallback extends FreeStateCallbacks.FlagStateAdapter {
  final Context context;
  /**
   * May be null; every callback checks it before forwarding, so the local handling in onError
   * still runs without a listener.
   */
  final FreeStateCallbacks.FlagStateAdapter listener;
  final FTI owner;

  CheckFreeTimeoutCallback(FTI owner,
      FreeStateCallbacks.FlagStateAdapter listener, Context context) {
    this.owner = owner;
    this.listener = listener;
    this.context = context;
  }

  @Override
  public void onStart() {
    LogUtil.logInfo("FreeTrialImpl", "checkFreeTimeout onError: ");
    if (listener != null) {
      listener.onStart();
    }
  }

  @Override
  public void onStop() {
    LogUtil.logInfo("FreeTrialImpl", "checkFreeTimeout onSuccess: ");
    if (listener != null) {
      listener.onStop();
    }
  }

  @Override
  public void onError(String tag) {
    // A tag that matches no case changes nothing here but is still forwarded below; a null tag
    // throws NullPointerException, because a switch on a String calls hashCode.
    switch (tag) {
      case "ad":
        handleNoAdFreeTimeOut();
        break;
      case "free":
      case "adVip":
        // "free" and "adVip" share this branch: the first-start flag is cleared whatever the VIP
        // state is.
        SpM.putBoolean(context, "firstStart", "isFirstStart", false);
        // VipManager.checkVip is only called when PU.isVip returns false, because ||
        // short-circuits.
        boolean isVIP = PU.isVip(context)
            || VipManager.checkVip(context, true);
        LogUtil.logInfo("FreeTrialImpl",
            "checkFreeTimeout onVIPFreeTimeOut: isVip = " + isVIP);
        BiManager.d(false);
        // The stored lock_app_package is emptied only when both checks fail, that is, for a user
        // who is not VIP and has app lock off; mode 0 is Context.MODE_PRIVATE.
        if (!isVIP && !GlobalConfig.isAppLockOn(context)) {
          context.getSharedPreferences("lock_app", 0).edit().putString("lock_app_package", "").apply();
        }
        break;
      case "appLock":
        handleAppLockTimeOut();
        break;
      case "multi":
        handleMultiFreeTimeOut();
        break;
    }
    // The listener is called after the switch, so it sees the preferences that were just written.
    if (listener != null) {
      listener.onError(tag);
    }
  }

  /**
   * The "appLock" tag reaches this empty method, so that case changes nothing before the listener
   * is told.
   */
  public void handleAppLockTimeOut() {

  }

  /**
   * For a user who is not VIP, show_shrink_folder_icon is set to false in sundry_config; for a VIP
   * it is left as it was.
   */
  public void handleMultiFreeTimeOut() {
    boolean isVIP = PU.isVip(context) || VipManager.checkVip(context, true);
    LogUtil.logInfo("FreeTrialImpl", "checkFreeTimeout onMultiFreeTimeOut: isVip = " + isVIP);
    if (!isVIP) {
      SpM.putBoolean(context, "sundry_config",
          "show_shrink_folder_icon", false);
    }
  }

  public void handleNoAdFreeTimeOut() {
    boolean isVIP = PU.isVip(context) || VipManager.checkVip(context, true);
    LogUtil.logInfo("FreeTrialImpl", "checkFreeTimeout onNoAdFreeTimeOut: isVip = " + isVIP);
    // A VIP gets no toast; the no-ad timeout only produces output for a user who is not VIP.
    if (!isVIP) {
      ToastUtil.showToast(context, R.string.no_ad_free_trial_time_out_toast);
    }
  }

  @Override
  public void onProgress(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "checkFreeTimeout onSuccessWithVIPFreeStatus: freeB = " + prev
            + " freeA = " + current);
    if (listener != null) {
      listener.onProgress(prev, current);
    }
  }

  @Override
  public void onToggle(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "checkFreeTimeout onSuccessWithMultiFreeStatus: freeB = " + prev
            + " freeA = " + current);
    if (listener != null) {
      listener.onToggle(prev, current);
    }
  }

  @Override
  public void onVisibility(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "checkFreeTimeout onSuccessWithNoAdFreeStatus: freeB = " + prev
            + " freeA = " + current);
    if (listener != null) {
      listener.onVisibility(prev, current);
    }
  }

  @Override
  public void onCancel() {
    LogUtil.logInfo("FreeTrialImpl",
        "checkFreeTimeout onSuccessWithStatusChange: ");
    if (listener != null) {
      listener.onCancel();
    }
  }
}
