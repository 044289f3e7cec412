/*
 * Handles the server's answer when a trial coupon (ticket) is redeemed. Start and stop are logged
 * and forwarded to the delegate. On a state answer the delegate is told first; a grant then shows
 * a toast, refreshes the VIP state and sets the no-ad flag. A ticket that carries a code is also
 * applied through CouponUsage, and a valid code sends a tracking event.
 */
package com.mibelor.dualaid.free;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.ConfigPrefs;
import com.mibelor.dualaid.shortcut.CouponUsage;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.shortcut.TicketBean;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.util.LogUtil;

class TryCouponCallback extends FreeStateCallbacks.StateAdapter {
  final Context context;

  /**
   * Must be non-null by the time onStateChanged runs, because getCode is called on it without a
   * check.
   */
  final TicketBean ticket;
  final FreeStateCallbacks.StateAdapter delegate;
  final FTI owner;

  TryCouponCallback(FTI owner,
      FreeStateCallbacks.StateAdapter listener, Context context, TicketBean ticket) {
    this.owner = owner;
    this.delegate = listener;
    this.context = context;
    this.ticket = ticket;
  }

  @Override
  public void onStart() {
    LogUtil.logInfo("FreeTrialImpl", "tryCouponFreeTrial onError: ");
    if (delegate != null) {
      delegate.onStart();
    }
  }

  @Override
  public void onStop() {
    LogUtil.logInfo("FreeTrialImpl", "tryCouponFreeTrial onSuccess: ");
    if (delegate != null) {
      delegate.onStop();
    }
  }

  @Override
  public void onStateChanged(boolean prev, boolean current) {
    LogUtil.logInfo("FreeTrialImpl",
        "tryCouponFreeTrial onSuccessWithState: freeB = " + prev + " freeA = "
            + current);
    // A null delegate skips all of it: the toast, the VIP refresh, applying the coupon and the
    // event.
    if (delegate != null) {
      // The delegate hears the state before the local updates, so it runs before the VIP state is
      // refreshed.
      delegate.onStateChanged(prev, current);
      if (current) {
        ToastUtil.showToast(context, R.string.get_vip_success);
        GameUtil.refreshVipState(context);
        ConfigPrefs.getInstance().setNoAdFree(context, true);
      }
      String code = ticket.getCode();
      // Runs whether or not the trial was granted; an empty or null code skips both applying the
      // coupon and the event.
      if (!TextUtils.isEmpty(code)) {
        new CouponUsage().applyCoupon(context, delegate);
        if (TicketBean.isValidCode(code)) {
          // The event value is the ticket's id as a string, for example "42" for id 42.
          EventTracker.getInstance().newEvent()
              .setName("一元抢购使用试用优惠券成功").setId(57000).setType(10)
              .setSource(4).build()
              .setValue("" + ticket.getId())
              .send(context);
        }
      }
    }
  }
}
