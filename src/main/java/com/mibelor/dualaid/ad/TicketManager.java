package com.mibelor.dualaid.ad;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;

/**
 * The user's coupons (tickets): the user center keeps the ids of the current ones in the "alipay"
 * preferences under "current_ticket_id_list".
 */
public class TicketManager {

    private static final TicketManager INSTANCE = new TicketManager();

    public static TicketManager getInstance() {
        return INSTANCE;
    }

    /** Whether the user holds a coupon. */
    public boolean hasTicket(Context context) {
        // Any non-empty id list counts as holding a coupon. The ids themselves are not parsed or
        // checked.
        return !TextUtils.isEmpty(SpM.getString(context, "alipay", "current_ticket_id_list", ""));
    }
}
