package com.galtenor.kxqp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.app.service.AppUpdateDownloadService;
import com.galtenor.kxqp.service.DynamicJarProcessService;
import com.galtenor.kxqp.ui.UpdateActivity;
import com.galtenor.kxqp.util.AppUpdateManager;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import stub.server.KxqpEndpoints;
import stub.server.LocalServer;

/**
 * Job 23 (update): the update service asks the local server for the newest version and offers it
 * when it is newer than the app's; the offer downloads the APK, which the completion receiver hands
 * to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        KxqpEndpoints.setLatestVersion(1, "1.0", "");
        LocalServer.stop();
    }

    /** Runs the check and waits (at most 10 s) for the screen that it opens, null when none. */
    private static Intent checkAndWaitForOffer(Application app) throws InterruptedException {
        Intent check = new Intent(app.getPackageName() + ".action_check_new_version");
        Robolectric.buildService(CKService.class, check).create().startCommand(0, 1);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (app.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).contains("mVerCose")
                    && i > 20) {
                return null;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedAndItsFinishedDownloadOpensTheInstaller() throws Exception {
        assertTrue(CommonData.APP_UPDATE_URL.startsWith(LocalServer.baseUrl()));
        KxqpEndpoints.setLatestVersion(2, "2.0", "Faster start");
        Application app = RuntimeEnvironment.getApplication();

        Intent offer = checkAndWaitForOffer(app);
        assertNotNull(offer);
        assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());
        Bundle info = offer.getBundleExtra("fromCkService");
        assertEquals("2", info.getString("serverVersionCode"));
        assertTrue(app.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("hasNewVersion1", false));

        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class, offer).setup();
        UpdateActivity screen = controller.get();
        assertTrue(((TextView) screen.findViewById(R.id.update_title)).getText().toString().endsWith("2.0"));
        assertEquals("Faster start", ((TextView) screen.findViewById(R.id.update_content)).getText().toString());
        screen.findViewById(R.id.update_confirm).performClick();
        assertTrue(screen.isFinishing());
        long id = PreferenceStore.getInstance(app).getLong("downloadId", -1L);
        assertTrue(id >= 0);

        // the download manager finishes the download and says so: the installer opens on the APK
        DownloadManager.Request download = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        shadowOf(download).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apk = new File(shadowOf(download).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** An update package already whole on disk, but not yet marked finished, is finished on the next try. */
    @Test
    public void aWholeUpdateFileOnDiskIsFinishedOnTheNextTry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = "the whole update package".getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getFilesDir(), "app_update/update_7.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        // the download host, which answers a range as web servers do
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/update_7.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range"); // "bytes=N-"
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= apk.length) {
                exchange.sendResponseHeaders(416, -1);
            } else {
                exchange.sendResponseHeaders(from == 0 ? 200 : 206, apk.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(apk, from, apk.length - from);
                }
            }
            exchange.close();
        });
        host.start();
        try {
            AppUpdateManager.UpdateState state = new AppUpdateManager.UpdateState();
            state.url = "http://127.0.0.1:" + host.getAddress().getPort() + "/update_7.apk";
            state.md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
            state.versionCode = 7;
            state.expectedSize = apk.length;
            AppUpdateManager.getInstance().updateProgress(0); // downloading
            Robolectric.buildService(AppUpdateDownloadService.class,
                    AppUpdateDownloadService.buildDownloadIntent(app, state)).create().startCommand(0, 1);
            for (int i = 0; i < 100 && AppUpdateManager.getInstance().getStateSnapshot().status == 1; i++) {
                Thread.sleep(100);
            }
            AppUpdateManager.UpdateState done = AppUpdateManager.getInstance().getStateSnapshot();
            assertEquals(2, done.status);
            assertEquals(file.getAbsolutePath(), done.filePath);
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        KxqpEndpoints.setLatestVersion(1, "1.0", "");
        Application app = RuntimeEnvironment.getApplication();

        assertNull(checkAndWaitForOffer(app));
        assertFalse(app.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("hasNewVersion1", false));
    }

    @Test
    public void theJarServiceNotesANewerVersion() throws Exception {
        KxqpEndpoints.setLatestVersion(3, "3.0", "");
        Application app = RuntimeEnvironment.getApplication();
        Intent check = new Intent(app.getPackageName() + ".action_check_new_version");
        Robolectric.buildService(DynamicJarProcessService.class, check).create().startCommand(0, 1);

        for (int i = 0; i < 100 && !"3".equals(PreferenceStore.getInstance(app).getString("mVerCose", null)); i++) {
            Thread.sleep(100);
        }
        assertEquals("3.0", PreferenceStore.getInstance(app).getString("mVerName", null));
        assertTrue(app.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("hasNewVersion1", false));
    }

    @Test
    public void theCheckComponentRequestGoesToTheCheckHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent check = new Intent(app.getPackageName() + ".action.checkcomp");
        Robolectric.buildService(CKService.class, check).create().startCommand(0, 1);

        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("CheckHandler").isEmpty()
                && ShadowLog.getLogsForTag("DcompHandler").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, ShadowLog.getLogsForTag("CheckHandler").size());
        assertTrue(ShadowLog.getLogsForTag("DcompHandler").isEmpty());
    }

    @Test
    public void anAnswerWithoutAVersionIsNoUpdate() {
        assertNull(ResponseParser.getInstance().parse("{\"code\":0,\"data\":{}}"));
        assertNull(ResponseParser.getInstance().parse("{\"code\":1,\"data\":{\"versionCode\":\"9\"}}"));
        assertNull(ResponseParser.getInstance().parse("not json"));
    }
}
