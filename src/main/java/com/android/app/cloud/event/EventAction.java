package com.android.app.cloud.event;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * The host's side of the cloud module's UI actions; EventManager forwards to the one registered.
 */
public interface EventAction {

    boolean checkHasLogin(Context context);

    /**
     * options lists which choices the storage dialog offers.
     */
    void checkStorageSpaceDialog(Activity activity, String storage, EventManager.StorageSpaceOption... options);

    void jumpToLogin(Activity activity);

    void jumpToPay(Activity activity, JSONObject data);

    void jumpToWeb(Context context, JSONObject data);
}
