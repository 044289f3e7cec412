package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 6: the first run creates the app's page shortcut on the launcher, and a later process
 * start publishes it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutHelperTest {

    @Test
    public void firstRunCreatesThePageShortcutThatOpensTheLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // A fresh application starts with no dynamic shortcuts.
        assertTrue(manager.getDynamicShortcuts().isEmpty());

        ShortcutHelper.createShortcut(context);

        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        ShortcutInfo info = shortcuts.get(0);
        assertEquals("com.mibelor.dualaid.shortcut.HelloActivity", info.getIntent().getComponent().getClassName());
        assertEquals(context.getString(com.mibelor.dualaid.R.string.app_name), info.getShortLabel().toString());

        // Clearing the shortcuts and calling init plays a later process start. Because
        // createShortcut has already run, init publishes the shortcut again.
        manager.removeAllDynamicShortcuts();
        ShortcutHelper.init(context);
        assertEquals(1, manager.getDynamicShortcuts().size());
    }

    @Test
    public void processStartBeforeTheFirstRunCreatesNoShortcut() {
        Context context = RuntimeEnvironment.getApplication();
        // With no first-run creation before it, init publishes nothing.
        ShortcutHelper.init(context);
        assertTrue(context.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
    }
}
