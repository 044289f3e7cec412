package com.galtenor.kxqp.model;

/**
 * The discount the VIP-rights dialog request answers with: whether the dialog shows it
 * (dialogStatus 1), the right button's text, whether the ticket was used (isUse 0: not yet) and
 * the ticket (type 1: an amount off, type 2: a rate).
 */
public class DiscountInfo {
    public int dialogStatus;
    public String dialogRight;
    /**
     * isUse has no getter, so read the field directly. 0 means the ticket is not used yet.
     */
    public int isUse;
    public int ticketType;
    /**
     * An amount off when ticketType is 1, a rate when it is 2.
     */
    public float ticketVal;

    public int getDialogStatus() {
        return dialogStatus;
    }

    public String getDialogRight() {
        return dialogRight;
    }

    public int getTicketType() {
        return ticketType;
    }

    public float getTicketVal() {
        return ticketVal;
    }

    @Override
    public String toString() {
        return "DiscountInfo{dialogStatus=" + dialogStatus + ", dialogRight='" + dialogRight
                + "', isUse=" + isUse + ", ticketType=" + ticketType + ", ticketVal=" + ticketVal + '}';
    }
}
