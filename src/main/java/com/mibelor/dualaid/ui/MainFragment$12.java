/*
 * Reacts to the right-button click of a payment guide dialog shown for one TicketBean, picking one
 * of three routes from the ticket type and login state. A type-4 ticket with a logged-in user
 * shows the shared LoadingDialog and hands the ticket to FTI.getInstance().a together with a state
 * adapter. Any other ticket type opens PayVipActivity with the ticket attached. A type-4 ticket
 * with no logged-in user opens LoginActivity2 instead.
 */
package com.mibelor.dualaid.ui;

import android.content.Intent;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.free.FTI;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.shortcut.LoginActivity2;
import com.mibelor.dualaid.shortcut.TicketBean;
import com.mibelor.dualaid.shortcut.UserAccountManager;
import com.mibelor.dualaid.interstitial.PayDiscountManager;
import com.mibelor.dualaid.account.pay.PayVipActivity;

class MainFragment$12 implements PayDiscountManager.PayGuideDialogListener {
    final MainFragment fragment;
    /**
     * Set once by the constructor and read on each click, so every route acts on the ticket the
     * dialog was built for.
     */
    final TicketBean ticket;

    MainFragment$12(MainFragment mainFragment, TicketBean ticketBean) {
        this.fragment = mainFragment;
        this.ticket = ticketBean;
    }

    @Override
    public void onRightClick(String payType) {
        Intent intent;
        // The login check runs only for type 4 because of the short-circuit; other types never
        // query UserAccountManager.
        if (this.ticket.getType() == 4 && UserAccountManager.getInstance().isLoggedIn(MainFragment.access$9700(this.fragment))) {
            LoadingDialog instance = LoadingDialog.getInstance();
            instance.show(MainFragment.access$9700(this.fragment));
            // The message is set after show, on the same singleton instance that was just shown.
            instance.setMessage(R.string.dialog_loading);
            FTI.getInstance().a(MainFragment.access$9700(this.fragment), this.ticket, new FreeStateCallbacks.StateAdapter() {
                @Override
                public native void onStart();

                @Override
                public native void onStop();
            });
            // Returning here keeps a logged-in type-4 click from also falling into the login or
            // pay screens below.
            return;
        }
        if (this.ticket.getType() != 4) {
            intent = new Intent(MainFragment.access$9700(this.fragment), PayVipActivity.class);
            // The ticket is sent as the "ticketBean" extra, so TicketBean must stay Serializable
            // or Parcelable for this putExtra overload to compile.
            intent.putExtra("ticketBean", this.ticket);
            this.fragment.startActivity(intent);
            return;
        }
        // ticket type 4 requires a signed-in user
        this.fragment.startActivity(new Intent(MainFragment.access$9700(this.fragment), LoginActivity2.class));
    }

    @Override
    public native void onDismiss();

    @Override
    public native void onLeftClick(String value);
}
