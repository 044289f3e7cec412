package com.galtenor.kxqp.push.handler;

import com.mibelor.dualaid.shortcut.PushMessage;

/**
 * One link of the chain that a clicked message goes through: the handler of the message's type
 * handles it, every other one hands it on to the next.
 */
public abstract class PushTypeHandler {

    private final int type;
    private PushTypeHandler next;

    public PushTypeHandler(int type) {
        this.type = type;
    }

    /** Links next after this handler and returns it, so that a chain is built in one line. */
    public PushTypeHandler setNext(PushTypeHandler next) {
        this.next = next;
        // Returns next, not this, so a.setNext(b).setNext(c) builds a, then b, then c.
        return next;
    }

    public abstract void handle(PushMessage pushMessage);

    /** Hands the message to the first handler of its type in the chain; false when none takes it. */
    public boolean dispatch(PushMessage pushMessage) {
        for (PushTypeHandler handler = this; handler != null; handler = handler.next) {
            // The first handler of the type wins; a later one of the same type never sees the
            // message.
            if (handler.type == pushMessage.getType()) {
                handler.handle(pushMessage);
                return true;
            }
        }
        return false;
    }
}
