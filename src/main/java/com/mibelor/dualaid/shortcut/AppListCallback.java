package com.mibelor.dualaid.shortcut;

import java.util.List;

/**
 * An app grid that the long-press popup works on: it drops an uninstalled app, takes the apps
 * added back (after a rename or icon change), moves an item and redraws.
 */
public interface AppListCallback {

    void uninstallApp(AppInfo appInfo);

    void addList(List<AppInfo> list);

    void notifyData();

    /**
     * Does nothing unless overridden. The target index comes before the source.
     */
    default void moveItem(int to, int from) {
    }
}
