package com.android.push;

/** The phone maker's push channel that the app registered with ("" until it has). */
public final class PushChannelHelper {

    private static volatile String channel = "";

    private PushChannelHelper() {
    }

    public static String getChannel() {
        return channel;
    }

    static void setChannel(String name) {
        // null is stored as "", so getChannel never returns null.
        channel = name == null ? "" : name;
    }
}
