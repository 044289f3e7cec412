package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.LocalServer;
import stub.server.ProcessEndpoints;

/**
 * Job 25 (background receivers): when the phone resources are to be downloaded, the receiver asks
 * the server for the resource packages and hands each one to the download service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @After
    public void tearDown() {
        ProcessEndpoints.clearResources();
    }

    @Test
    public void aPublishedResourceIsDownloaded() throws Exception {
        LocalServer.start();
        ProcessEndpoints.publishResource("zip", false, "http://127.0.0.1/res/phone_res_12.zip", "12", 2048, "abc123");
        Application app = RuntimeEnvironment.getApplication();

        new NotificationReceiver().onReceive(app,
                new Intent(app.getPackageName() + ".action.phone_res_download").putExtra("pkg", app.getPackageName()));

        Intent download = null;
        for (int i = 0; i < 100 && download == null; i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if ((app.getPackageName() + ".action.download").equals(started.getAction())) {
                    download = started;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(download);
        assertEquals("phone_res_12.zip", download.getStringExtra("filename"));
        assertEquals(app.getApplicationInfo().dataDir + "/apk", download.getStringExtra("filepath"));
        assertEquals("zip", download.getStringExtra("type"));
        assertEquals("abc123", download.getStringExtra("md5"));
    }
}
