package com.mibelor.dualaid.shortcut;

/**
 * The launcher opened again after an update (DynamicJarService): it runs the launcher's start
 * but is not the only launcher, so it ignores the launcher's finish broadcast.
 */
public class LauncherSubActivity extends HelloActivity {
}
