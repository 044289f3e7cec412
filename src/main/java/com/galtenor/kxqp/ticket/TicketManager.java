package com.galtenor.kxqp.ticket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ticket.callback.VipCallback;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.sxn27ddi.HttpClient;
import com.mibelor.dualaid.sxn27ddi.TicketBean;
import com.mibelor.dualaid.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a ticket at the server. A free-experience ticket is redeemed there; what it grants reaches
 * the app with the user's info from the server, not from this answer.
 */
public class TicketManager {

    private static final String TAG = "TicketManager";
    public static final String USE_TICKET_URL = CommonData.SERVER + "pay/useTicket";

    private static final TicketManager INSTANCE = new TicketManager();

    public static TicketManager getInstance() {
        return INSTANCE;
    }

    /** Redeems the free-experience ticket for the signed-in user; code 1 in the answer is success. */
    public void useFreeTicket(Context context, TicketBean ticket, final VipCallback callback) {
        // The request is the user's info JSON plus the ticket id, encrypted as a whole.
        String rid = SpHelper.getInstance().getRid(context);
        JSONObject json = VersionManager.getInstance().buildInfoJson(context, rid);
        try {
            // A JSONException is only logged, and the request then goes out without ticketId.
            json.put("ticketId", ticket.getTicketId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().post(USE_TICKET_URL, AES.encryptString(json.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "useFreeTicket: " + response);
                // Only code 1 counts. Anything else, including an unreadable answer, ends in
                // onFailure.
                if (isSuccess(response)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d(TAG, "useFreeTicket failed: " + errorMsg);
                callback.onFailure();
            }
        });
    }

    private static boolean isSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        String text = response.trim();
        // The answer may come as plain JSON or encrypted. Text starting with "{" is parsed as it
        // is, and anything else is decrypted first.
        if (!text.startsWith("{")) {
            text = AES.decrypt(text, CommonData.AESKey);
        }
        try {
            // optInt gives 0 for a missing code, so that counts as failure, as does a null from
            // decrypt.
            return text != null && new JSONObject(text).optInt("code") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
