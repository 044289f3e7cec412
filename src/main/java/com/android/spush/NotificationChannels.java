package com.android.spush;

/**
 * The notification channels that pushed messages are shown in, and the types of the messages that
 * the message centre handles.
 */
public final class NotificationChannels {

    /**
     * The kinds of pushed message. Every kind is shown on the same notification channel.
     */
    public static final String DEFAULT_CHANNEL = "default";
    public static final String UPDATE_CHANNEL = "update";
    public static final String VIP = "vip";
    /** The ad-award reminder; its tap opens the award page with the message index. */
    public static final String AD_AWARD_NOTIFICATION = "ad_award";

    /**
     * The message types read from the "type" field of a listed message. A missing type reads as 0,
     * which matches none of them.
     */
    public static final int TYPE_VIP = 1;
    public static final int TYPE_OFFICIAL = 2;
    public static final int TYPE_UPDATE = 3;
    public static final int TYPE_WEB = 4;
    public static final int TYPE_MESSAGE = 5;
    public static final int TYPE_MESSAGE_DETAIL = 6;
    public static final int TYPE_ACTIVITY = 7;

    private NotificationChannels() {
    }
}
