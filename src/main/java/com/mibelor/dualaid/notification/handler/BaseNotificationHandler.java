package com.mibelor.dualaid.notification.handler;

import android.content.Context;

import com.mibelor.dualaid.shortcut.NotificationMessage;

/**
 * Shows one entry of a notification message (such as the VIP reminder) as a notification.
 */
public abstract class BaseNotificationHandler {
    protected final Context context;

    public BaseNotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * next is the entry of msg to show. The context lives as long as the handler.
     */
    public abstract void handle(NotificationMessage msg, NotificationMessage.Entry next);
}
