package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameBean;
import com.mibelor.dualaid.GameInfo;

/** Turns the add list's app entries into the game record sent with an add, and back into an app. */
public class GameConverter {

    /** The "game" extra of the add-list broadcast, in the form the main list reads it. */
    public static GameBean convert(AppInfo2 app) {
        if (app == null) {
            return null;
        }
        GameBean game = new GameBean();
        game.packageName = app.packageName;
        game.name = app.title;
        // apkPath is used when set; otherwise path.
        game.path = app.apkPath != null ? app.apkPath : app.path;
        // The numeric type as decimal text, for example 3 becomes "3".
        game.gameType = String.valueOf(app.appType);
        game.uid = app.uid;
        return game;
    }

    public static AppInfo convert(Context context, GameInfo game) {
        // Without a package name, no app is made.
        if (game == null || game.packageName == null) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.setPackageName(game.packageName);
        info.setAppName(game.appName);
        info.setPath(game.savePath);
        info.setVersionName(game.versionName);
        info.setAppType(game.gameType);
        return info;
    }
}
