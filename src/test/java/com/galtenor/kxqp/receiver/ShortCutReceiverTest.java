package com.galtenor.kxqp.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 25 (receivers): once a cloned app's desktop shortcut is confirmed, the shortcut permission
 * hint is not shown again; other actions change nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutReceiverTest {

    @Test
    public void aConfirmedShortcutStopsTheHint() {
        Application app = RuntimeEnvironment.getApplication();
        ShortCutReceiver receiver = new ShortCutReceiver();

        // An action other than add-shortcut must leave not_remind unset, even when a pkg extra is
        // present.
        receiver.onReceive(app, new Intent("other.action").putExtra("pkg", "com.example.app"));
        assertFalse(app.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).getBoolean("not_remind", false));

        // The add-shortcut action is prefixed with the app's own package name, so it follows the
        // build's application id.
        receiver.onReceive(app, new Intent(app.getPackageName() + ".action_add_shortcut")
                .putExtra("pkg", "com.example.app").putExtra("uid", 2).putExtra("shortcut_name", "App"));
        assertTrue(app.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).getBoolean("not_remind", false));
    }
}
