package com.galtenor.kxqp.ticket.callback;

/** The server's answer to a ticket request. */
public interface VipCallback {
    /**
     * TicketManager calls exactly one of onSuccess and onFailure for each answer it gets.
     */
    void onSuccess();

    void onFailure();
}
