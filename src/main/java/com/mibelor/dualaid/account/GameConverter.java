package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameInfo;

/** Turns the add list's app entries into the game record sent with an add, and back into an app. */
public class GameConverter {

    public static GameInfo convert(AppInfo2 app) {
        if (app == null) {
            return null;
        }
        GameInfo game = new GameInfo();
        game.packageName = app.packageName;
        game.appName = app.title;
        game.savePath = app.apkPath != null ? app.apkPath : app.path;
        game.versionName = app.version;
        game.gameType = app.appType;
        return game;
    }

    public static AppInfo convert(Context context, GameInfo game) {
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
