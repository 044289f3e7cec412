/*
 * Handles confirmation from a VIP rights dialog for a single ticket. Tickets of any type other
 * than 3 open PayMoreCountsActivity with the ticket attached. A type 3 ticket is redeemed through
 * FTI when SpUserStore reports it usable, and otherwise the VIP payment screen opens. Preview and
 * dismiss are native.
 */
package com.mibelor.dualaid.ui;

import android.content.Intent;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;
import com.mibelor.dualaid.ad.banner.VipRightsDialogUtil;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.account.SpUserStore;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.shortcut.TicketBean;
import com.mibelor.dualaid.free.FTI;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ticket.callback.VipCallback;

public class TicketCallback implements VipRightsDialogUtil.Callback2 {

    public final MainFragment fragment;
    public final TicketBean ticket;

    public TicketCallback(MainFragment fragment, TicketBean ticket) {
        this.fragment = fragment;
        this.ticket = ticket;
    }

    @Override
    public void onConfirm(String goodId) {
        if (ticket.getType() != 3) {
            Intent intent = new Intent(MainFragment.getActivity(fragment), PayMoreCountsActivity.class);
            intent.putExtra("ticketBean", ticket);
            fragment.startActivity(intent);
        } else if (SpUserStore.getInstance().isTicketUsable(MainFragment.getActivity(fragment))) {
            // The shared loading dialog is bound to the activity and given its message before the
            // ticket is used. Only the success path below dismisses it.
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.bindContext(MainFragment.getActivity(fragment));
            loadingDialog.setMessage(R.string.dialog_loading);
            FTI.getInstance().useTicket(MainFragment.getActivity(fragment), ticket, new VipCallback() {
                @Override
                public void onFailure() {
                    LogUtil.info("MainFragment", "onError: showTicketNoticeDialog");
                }

                @Override
                public void onSuccess() {
                    LogUtil.info("MainFragment", "onSuccess: showTicketNoticeDialog");
                    // After success, the dialog closes and the ticket is recorded as used before
                    // the ticket state refreshes and the view switches to tab 0, so the refresh
                    // runs after the record is written.
                    LoadingDialog.getInstance().dismiss();
                    SpUserStore.getInstance().setTicketUsed(MainFragment.getActivity(fragment), true);
                    fragment.refreshTicketState();
                    fragment.selectTab(0);
                }
            });
        } else {
            fragment.startActivity(new Intent(MainFragment.getActivity(fragment), PayVipActivity.class));
        }
    }

    @Override
    public native void onPreview(String goodId);

    @Override
    public native void onDismiss();
}
