package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.AppListItem;
import com.mibelor.dualaid.GameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the app entries that the screens hold (AppInfo) into the entries of the app list file,
 * with the attribute names that InitialData reads back, and into the game that the add-list
 * broadcast carries (and back).
 */
public class GameAppInfoResolver {

    /** The game that the add-list broadcast carries for an added app; null for null. */
    public static GameBean resolve(AppInfo info) {
        // A null app gives null, so callers must check before broadcasting.
        if (info == null) {
            return null;
        }
        GameBean game = new GameBean();
        game.gameId = info.getGameId();
        game.packageName = info.getAppPackageName();
        game.name = info.getAppName();
        game.path = info.getPath();
        game.iconPath = info.getIconPath();
        game.gameType = info.getGameType();
        game.uid = info.getUid();
        game.arm64 = info.isArm64();
        return game;
    }

    /** The app entry of a game from the add-list broadcast; null when there is no game. */
    public static AppInfo resolve(Context context, GameBean game) {
        if (game == null || game.packageName == null) {
            return null;
        }
        // Only the fields the broadcast carries come from the game; the other constructor
        // arguments are the fixed values written here.
        AppInfo info = new AppInfo(context, game.packageName, game.name, null, game.iconPath, game.path,
                "0", game.gameType, game.gameId, 0L);
        // uid and arm64 are not constructor arguments, so they are set afterwards; this keeps them
        // across a round trip through resolve(AppInfo).
        info.setUid(game.uid);
        info.setArm64(game.arm64);
        return info;
    }

    /** The entries in the same order; null entries are left out. */
    public static List<AppListItem> toAppListItems(List<AppInfo> list) {
        // Never returns null: a null list gives an empty list.
        List<AppListItem> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (AppInfo info : list) {
            if (info != null) {
                items.add(toAppListItem(info));
            }
        }
        return items;
    }

    /**
     * Every value is stored as a string, but not all in one form: forceUpdate as "1"/"0",
     * importFromSdCard and inAssistant as "true"/"false", numbers in decimal. A reader must parse
     * each key in its own form.
     */
    private static AppListItem toAppListItem(AppInfo info) {
        AppListItem item = new AppListItem();
        item.put("gid", info.getGameId());
        item.put("gsid", String.valueOf(info.getSid()));
        item.put("gname", info.getAppName());
        item.put("glib", info.getAppPackageName());
        item.put("savepath", info.getPath());
        // A null url is stored as the empty string; the other string fields are passed on as they
        // are, null included.
        item.put("gpath", info.getUrl() == null ? "" : info.getUrl());
        item.put("ppath", info.getIconPath());
        item.put("gtype", info.getGameType());
        item.put("gcid", String.valueOf(info.cid));
        item.put("flag", info.getFlag());
        item.put("dstatus", String.valueOf(info.getDownloadStatus()));
        item.put("gtime", String.valueOf(info.getPlayTime()));
        item.put("gfup", info.getForceUpdate() ? "1" : "0");
        item.put("adt", info.getAdt());
        item.put("ffhpkg", info.getBelongFfhPkg());
        item.put("apptype", String.valueOf(info.getAppInstallType()));
        item.put("importFromSdCard", String.valueOf(info.isImportFromSdCard()));
        item.put("inAssistant", String.valueOf(info.isInAssistant()));
        return item;
    }
}
