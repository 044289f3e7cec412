package com.mibelor.dualaid.ui;

import android.content.Context;
import android.content.Intent;

import com.mibelor.dualaid.common.SpM;

/**
 * The main screen's activity icons (campaign entries of the grid): once the apk of one is
 * installed its icon is not offered again, and the grid is asked to refresh.
 */
public class ActivityIconHelper {
    private final Context context;

    public ActivityIconHelper(Context context) {
        this.context = context;
    }

    /** The apk of the activity icon gameId (of type type) was installed. */
    public void onApkInstalled(String type, String gameId) {
        // The key joins type and gameId, e.g. type "game" and id "12" give "installed_game_12".
        // The flag is only ever set to true here.
        SpM.putBoolean(context, "activity_icon_sp_file", "installed_" + type + "_" + gameId, true);
        Intent intent = new Intent(context.getPackageName() + ".action.refresh.app");
        // Only this app's own receivers get the refresh broadcast.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
