package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.LocalServer;
import stub.server.ShortcutEndpoints;

/**
 * Jobs 9 and 24: the update check of the user centre and the about screen asks the app server
 * for the newest version; only a newer version than the installed one is kept as an update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionCheckTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void resetServer() {
        // Resets the stub's latest version to code 0, so later test classes do not see the newer
        // version set here.
        ShortcutEndpoints.setLatestVersion(0, "", "", "", "", "");
    }

    @Test
    public void newerServerVersionIsFoundAndParsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApkUpdateInfo update = ApkUpdateInfo.getInstance(context);
        // The installed code is read at run time, so the test holds for any build's version.
        int installed = update.getLocalVersionCode();

        // An equal version code is no update; only installed + 1 is.
        ShortcutEndpoints.setLatestVersion(installed, "same", "http://127.0.0.1/a.apk", "m", "1", "none");
        assertFalse(update.hasNewVersion(context, false));

        ShortcutEndpoints.setLatestVersion(installed + 1, "2.0", "http://127.0.0.1/a.apk", "abc", "12", "fixes");
        assertTrue(update.hasNewVersion(context, false));
        UpdateInfo info = update.getUpdateInfo();
        assertNotNull(info);
        assertEquals(installed + 1, info.getVersionCode());
        assertEquals("2.0", info.getVerName());
        assertTrue(update.isUrlValid(info.getUrl()));

        // Parses the raw server answer fetched from the check URL, which tests VersionParser apart
        // from hasNewVersion. The version code comes back as a string.
        VersionInfo parsed = VersionParser.getInstance().parse(
                new java.net.URL(AppRepository.getInstance(context).getVersionCheckUrl()).openStream());
        assertEquals(String.valueOf(installed + 1), parsed.getVersionCode());
        assertEquals("fixes", parsed.getDescription());
    }
}
