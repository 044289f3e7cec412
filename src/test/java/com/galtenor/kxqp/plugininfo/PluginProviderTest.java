package com.galtenor.kxqp.plugininfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plugin provider that the cloned apps' plugin asks, under the authority the manifest gives it:
 * its switch and time tables, the list of apps kept awake and the VIP check.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginProviderTest {
    private Application app;
    private ContentResolver resolver;
    private Uri switchUri;
    private Uri timeUri;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The authority is built from the package name, as the manifest declares it, so it follows
        // the test package.
        String authority = app.getPackageName() + ".PluginProvider";
        switchUri = Uri.parse("content://" + authority + "/plugin/switch");
        timeUri = Uri.parse("content://" + authority + "/plugin/time");
    }

    @Test
    public void answersItsSwitchUriAndItsCalls() {
        ContentValues values = new ContentValues();
        values.put("pkg", "com.example.chat");
        values.put("status", 1);
        resolver.insert(switchUri, values);
        try (Cursor cursor = resolver.query(switchUri, new String[]{"pkg", "status"}, "pkg=?",
                new String[]{"com.example.chat"}, null)) {
            assertTrue(cursor.moveToFirst());
            // Column 1 is "status", by the order of the projection.
            assertEquals(1, cursor.getInt(1));
        }
        // An unknown path gives a null cursor, not an exception.
        assertNull(resolver.query(Uri.parse("content://" + app.getPackageName() + ".PluginProvider/other"),
                null, null, null, null));

        PlatSdk.getInstance().installPackage(app, null, "com.example.chat", 0);
        PlatSdk.getInstance().installPackage(app, null, "com.example.game", 1);
        Bundle active = resolver.call(switchUri, "get_active_pkg_list", null, null);
        // The list is one string joined with ";", in the order the apps were installed above.
        assertEquals("com.example.chat;com.example.game", active.getString("pkgList"));
        // A fresh app holds no VIP, so the check is false.
        assertFalse(resolver.call(switchUri, "check_is_vip", null, null).getBoolean("check_is_vip"));
    }

    @Test
    public void fromIllegalVersionNineTheFirstIntegerForegroundUpdateTurnsToOne() {
        // The row goes in before the version is saved. The first update of 0 is then written as 1,
        // but only once: the next 0 stays 0.
        insertTimeRow();
        GameUtil.saveComponentVersion(app, "9", "illegal");
        updateForeground(0);
        assertEquals(1, foreground());
        updateForeground(0);
        assertEquals(0, foreground());
    }

    @Test
    public void fromIllegalVersionNineATimeInsertTurnsTheRewriteOff() {
        // The same steps in the other order: the version is saved first, the insert that follows
        // turns the rewrite off, and 0 stays 0.
        GameUtil.saveComponentVersion(app, "9", "illegal");
        insertTimeRow();
        updateForeground(0);
        assertEquals(0, foreground());
    }

    private void updateForeground(int foreground) {
        ContentValues update = new ContentValues();
        update.put("foreground", foreground);
        resolver.update(timeUri, update, "pkg=?", new String[]{"com.example.chat"});
    }

    private void insertTimeRow() {
        ContentValues row = new ContentValues();
        row.put("pkg", "com.example.chat");
        row.put("time", 5L);
        row.put("foreground", 0);
        resolver.insert(timeUri, row);
    }

    private int foreground() {
        // There is no selection, so the first row is read. Each test starts from a fresh
        // application, so the table holds only the one row it inserted.
        try (Cursor cursor = resolver.query(timeUri, new String[]{"foreground"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }
}
