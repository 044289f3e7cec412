package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.dualaid.VersionManager;

/** The parameters of the ticket requests: the signed-in user and the device. */
public class RequestParamsBuilder {

    private static final RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

    public static RequestParamsBuilder getInstance() {
        return INSTANCE;
    }

    /** The user's id from the user's stored info (USERINFO) with the device's info, as JSON text. */
    public String buildTicketParams(SharedPreferences userInfo, Context context) {
        // A missing USER_ID is sent as "0". A USER_ID stored as another type makes getInt throw
        // ClassCastException.
        String rid = String.valueOf(userInfo.getInt("USER_ID", 0));
        return VersionManager.getInstance().buildInfoJson(context, rid).toString();
    }
}
