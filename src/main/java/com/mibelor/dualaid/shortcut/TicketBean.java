package com.mibelor.dualaid.shortcut;

import android.text.TextUtils;

/**
 * A coupon (ticket) of the user: its id and code, type (4 redeems in place) and whether it can
 * still be used.
 */
public class TicketBean implements java.io.Serializable {

    /**
     * id holds the server's "rid". ticketId is kept as text.
     */
    private int id;
    private String ticketId;
    private String code;
    private int type;
    /**
     * Usable by default: the no-argument constructor leaves it true.
     */
    private boolean available = true;

    public TicketBean() {
    }

    public TicketBean(int id, String ticketId, String code, int type, boolean available) {
        this.id = id;
        this.ticketId = ticketId;
        this.code = code;
        this.type = type;
        this.available = available;
    }

    /** A coupon code is a non-empty run of letters and digits. */
    public static boolean isValidCode(String code) {
        // Only ASCII letters and digits pass. "AB-12" or a code with a space fails.
        return !TextUtils.isEmpty(code) && code.matches("[A-Za-z0-9]+");
    }

    public int getId() {
        return id;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public boolean isAvailable() {
        return available;
    }
}
