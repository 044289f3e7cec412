package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galtenor.kxqp.push.handler.PushTypeHandler;

import java.util.List;

/**
 * The message list of the message centre as its screen drives it: the screen attaches it, gives it
 * the handler chain that a clicked message goes to, and hands it the back key and new intents.
 */
public abstract class InformationCenter {

    /** Told when the user has deleted messages from the list. */
    public interface OnItemsDeletedCallback {
        void onItemsDeleted();
    }

    /** The messages on the list, newest first; null until the first load has answered. */
    public List<PushMessage> infoItems;

    /** The action that empties the list ("clear"): it only shows while the list holds messages. */
    public View emptyView;

    /**
     * Clicked messages are passed to this chain.
     */
    public abstract void setPushHandler(PushTypeHandler handler);

    /** Shows the list in the activity and loads the messages. */
    public abstract void attach(Activity activity);

    public abstract void setOnItemsDeletedCallback(OnItemsDeletedCallback callback);

    /**
     * The screen calls this instead of handling its back key itself.
     */
    public abstract void handleBackPressed();

    /**
     * The screen passes on each new intent it receives.
     */
    public abstract void handleNewIntent(Intent intent);
}
