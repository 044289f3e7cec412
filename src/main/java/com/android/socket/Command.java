package com.android.socket;

/** An instruction that the push socket delivers instead of a notification (JSON). */
public class Command {
    public String id;
    /**
     * Filled by name from the JSON. Missing keys stay null.
     */
    public String command;

    @Override
    public String toString() {
        return "Command{id=" + id + ", command=" + command + "}";
    }
}
