package com.mibelor.dualaid.shortcut;

import com.mibelor.dualaid.AppListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the app entries that the screens hold (AppInfo) into the entries of the app list file,
 * with the attribute names that InitialData reads back.
 */
public class GameAppInfoResolver {

    /** The entries in the same order; null entries are left out. */
    public static List<AppListItem> toAppListItems(List<AppInfo> list) {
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

    private static AppListItem toAppListItem(AppInfo info) {
        AppListItem item = new AppListItem();
        item.put("gid", info.getGameId());
        item.put("gsid", String.valueOf(info.getSid()));
        item.put("gname", info.getAppName());
        item.put("glib", info.getAppPackageName());
        item.put("savepath", info.getPath());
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
