/*
 * Checked exception whose three constructors pass nothing, a message or a cause to Exception.
 */
package com.mibelor.dualaid.shortcut;

public final class SupportException extends Exception {

    public SupportException() {
        super();
    }

    public SupportException(String message) {
        super(message);
    }

    public SupportException(Throwable cause) {
        super(cause);
    }

}
