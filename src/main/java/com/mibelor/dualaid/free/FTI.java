package com.mibelor.dualaid.free;

import android.content.Context;

import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.shortcut.TicketBean;
import com.galtenor.kxqp.ticket.TicketManager;
import com.galtenor.kxqp.ticket.callback.VipCallback;
import com.galtenor.kxqp.util.DialogHelper;

// Free trial operations; implemented in native code.
public class FTI {
    private static FTI instance;

    /**
     * Private, so instances come only from the native a().
     */
    private FTI() {}

    public static native FTI a();

    private Context context;

    /** The shared instance (a() is its native form). */
    public static FTI getInstance() {
        if (instance == null) {
            instance = new FTI();
        }
        return instance;
    }

    /** Takes the application context that the free-trial checks work with. */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public native void a(final Context context);

    public native void a(final Context context, FreeStateCallbacks.StateListener listener);

    /**
     * Opens the three-day trial at the trial server; the listener hears 1 granted, 2 not granted
     * (already used), 3 the server could not be asked.
     */
    public void a(Context context, final FreeStateCallbacks.OnResultListener listener) {
        a(context, new TryFreePayResultCallback(this, listener));
    }

    /** openTrial is a(context, listener) under the name the pay dialogs call. */
    public void openTrial(Context context, FreeStateCallbacks.OnResultListener listener) {
        a(context, listener);
    }

    /**
     * Opens the three-day trial; a granted one refreshes the VIP state, and the free-pay entry is
     * marked as used either way (TryFreePayCallback), then the listener hears the state.
     */
    public void a(Context context, final FreeStateCallbacks.StateAdapter listener) {
        FreeTrialUtil.getInstance(context).startFreeTrial(new TryFreePayCallback(this, listener, context));
    }

    public native void a(Context context, final FreeStateCallbacks.FlagStateAdapter listener);

    /**
     * Coupon variant: the ticket is passed on with the listener. TryCouponCallback reads
     * ticket.getCode(), so it must not be null when a listener is given.
     */
    public native void a(final Context context, final TicketBean ticket,
                         final FreeStateCallbacks.StateAdapter listener);

    /** Uses ticket at the server (TicketManager); the listener hears whether it was taken. */
    public void useTicket(Context context, TicketBean ticket, VipCallback listener) {
        com.mibelor.dualaid.sxn27ddi.TicketBean used = new com.mibelor.dualaid.sxn27ddi.TicketBean();
        used.setTicketId(ticket.getTicketId());
        used.setTicketType(ticket.getType());
        TicketManager.getInstance().useFreeTicket(context, used, listener);
    }

    /**
     * Same result-listener shape as b(). RewardNoAdCallback and RewardNoAdVipCallback adapt this
     * listener type.
     */
    /**
     * After a watched reward video: asks the trial server for the no-ad time the video earns
     * ("ad"); the listener hears whether it was granted.
     */
    public void a(final Context context, final DialogHelper.ResultListener listener) {
        FreeTrialUtil.getInstance(context).refreshFreeTrial(new RewardNoAdCallback(this, context, listener));
    }

    /**
     * After a watched reward video: asks the trial server to open the three-day VIP trial; the
     * listener hears whether it was granted.
     */
    public void b(final Context context,
                                         DialogHelper.ResultListener listener) {
        FreeTrialUtil.getInstance(context).startFreeTrial(new RewardNoAdVipCallback(this, context, listener));
    }

    /** a(context, listener) for the callers that only want the result. */
    public void startNoAdFreeTrial(Context context, final DialogHelper.ResultCallback callback) {
        a(context, resultOnly(callback));
    }

    /** b(context, listener) for the callers that only want the result. */
    public void startVipFreeTrial(Context context, final DialogHelper.ResultCallback callback) {
        b(context, resultOnly(callback));
    }

    private static DialogHelper.ResultListener resultOnly(final DialogHelper.ResultCallback callback) {
        return new DialogHelper.ResultListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onResult(boolean result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
    }

}
