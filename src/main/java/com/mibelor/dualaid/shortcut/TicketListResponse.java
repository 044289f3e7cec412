package com.mibelor.dualaid.shortcut;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tickets as the ticket list answer (pay/myTicket) gives them: {"serverCurrentTime",
 * "tickets": [{"ticketId", "ticketType", "ticketEndTime", ...}]}. A ticket whose end time is not
 * after the server's time can no longer be used.
 */
public class TicketListResponse {
    private long serverCurrentTime;
    private final List<TicketBean> tickets = new ArrayList<>();

    public long getServerCurrentTime() {
        return serverCurrentTime;
    }

    public List<TicketBean> getTickets() {
        return tickets;
    }

    /** The answer's text parsed; null when it is empty or no JSON object. */
    public static TicketListResponse parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            TicketListResponse response = new TicketListResponse();
            // When the time is missing it is 0, and then every ticket with an end time counts as
            // usable.
            response.serverCurrentTime = obj.optLong("serverCurrentTime", 0);
            JSONArray array = obj.optJSONArray("tickets");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (t == null) {
                        continue;
                    }
                    long end = t.optLong("ticketEndTime", 0);
                    // An end of 0 (missing) means the ticket never ends. Example: at server time
                    // 1000, end 1000 is used up and end 1001 is usable.
                    boolean available = end == 0 || end > response.serverCurrentTime;
                    response.tickets.add(new TicketBean(t.optInt("rid", 0), t.optString("ticketId", "0"),
                            t.optString("ticketText", ""), t.optInt("ticketType", 0), available));
                }
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
