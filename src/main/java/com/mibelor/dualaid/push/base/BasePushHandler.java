package com.mibelor.dualaid.push.base;

import android.content.Context;

import com.mibelor.dualaid.shortcut.PushMessage;

/**
 * Turns one item of a pushed message into the notification that opens what the item leads to.
 */
public abstract class BasePushHandler {
    protected final Context mContext;

    public BasePushHandler(Context context) {
        mContext = context;
    }

    /**
     * item is one of message's items. The context lives as long as the handler.
     */
    public abstract void handleClick(PushMessage message, PushMessage.PushItem item);
}
