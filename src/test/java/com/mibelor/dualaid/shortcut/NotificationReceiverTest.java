package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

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
        // Published resources would otherwise carry over into the next test.
        ProcessEndpoints.clearResources();
    }

    @Test
    public void aPublishedResourceIsDownloaded() throws Exception {
        LocalServer.start();
        ProcessEndpoints.publishResource("zip", false, "http://127.0.0.1/res/phone_res_12.zip", "12", 2048, "abc123");
        Application app = RuntimeEnvironment.getApplication();

        List<Intent> downloads = receiveDownload(app);

        assertEquals(1, downloads.size());
        Intent download = downloads.get(0);
        // The file name is the last segment of the published URL.
        assertEquals("phone_res_12.zip", download.getStringExtra("filename"));
        // Every package, zip included, is saved under the app data directory's apk folder.
        assertEquals(app.getApplicationInfo().dataDir + "/apk", download.getStringExtra("filepath"));
        assertEquals("zip", download.getStringExtra("type"));
        assertEquals("abc123", download.getStringExtra("md5"));
    }

    @Test
    public void aLargePackageWaitsForWifiUnlessForced() throws Exception {
        LocalServer.start();
        // 5 << 20 is 5,242,880 bytes, the 5 MB of the comment below. The true flag marks the
        // forced package.
        ProcessEndpoints.publishResource("apk", false, "http://127.0.0.1/res/big.apk", "3", 5 << 20, "b1");
        ProcessEndpoints.publishResource("apk", true, "http://127.0.0.1/res/forced.apk", "4", 5 << 20, "f1");
        ProcessEndpoints.publishResource("zip", false, "http://127.0.0.1/res/none.zip", "5", 0, "n1");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile one, not Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        List<Intent> downloads = receiveDownload(app);

        // On a mobile network only the forced one of the two 5 MB packages goes; size 0 means no update.
        assertEquals(1, downloads.size());
        assertEquals("forced.apk", downloads.get(0).getStringExtra("filename"));
    }

    /** Sends the resource-download broadcast and collects the download requests it leads to. */
    private static List<Intent> receiveDownload(Application app) throws InterruptedException {
        // Calls the receiver directly with the download action, naming the app's own package.
        new NotificationReceiver().onReceive(app,
                new Intent(app.getPackageName() + ".action.phone_res_download").putExtra("pkg", app.getPackageName()));
        List<Intent> downloads = new ArrayList<>();
        // The receiver works on a background thread; its requests come within a few seconds.
        for (int i = 0; i < 60; i++) {
            Intent started;
            // Drains every service started so far and keeps only the download requests.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if ((app.getPackageName() + ".action.download").equals(started.getAction())) {
                    downloads.add(started);
                }
            }
            Thread.sleep(50);
        }
        return downloads;
    }
}
