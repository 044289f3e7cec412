/*
 * Holds an AppShortcutGridAdapter and an AppInfo together in final public fields, set once by the
 * constructor, so the pair can be passed where an AppActionHelper.ArgCallback is expected.
 */
package com.mibelor.dualaid.account;

import com.mibelor.dualaid.ad.AppActionHelper;
import com.mibelor.dualaid.shortcut.AppShortcutGridAdapter;

public final class ArgPair implements AppActionHelper.ArgCallback {
    public final AppShortcutGridAdapter first;
    public final AppInfo second;

    public ArgPair(AppShortcutGridAdapter first, AppInfo second) {
        this.first = first;
        this.second = second;
    }
}
