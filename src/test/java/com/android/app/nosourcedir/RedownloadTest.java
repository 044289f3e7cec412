package com.android.app.nosourcedir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.app.nosourcedir.dialog.DownloadConfirmDialog;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.ApplistEndpoints;
import stub.server.LocalServer;

/** A clone whose apk is gone gets it downloaded again, checked and handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedownloadTest {
    private static final String CHAT = "com.example.chat";

    private Activity activity;
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts the local stub server and empties its package list. The failure test
        // relies on the list being empty.
        LocalServer.start();
        ApplistEndpoints.clear();
        // the app's start sets up its HTTP client
        RetrofitUtil.INSTANCE.init(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Makes a connected Wi-Fi network the active one, so the download runs under a known
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the start dialog and taps its download button; waits for the end (at most 5 s). */
    private String download() throws InterruptedException {
        DownloadHelper.getInstance().showDownloadStartDialog(activity, CHAT, "Chat",
                (pkg, apkPath) -> result.set(apkPath == null ? "" : apkPath));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_app_right_button).performClick();
        // Polls every 10 ms for up to 5 s, idling the main looper so posted callbacks run. The
        // final idle flushes what the last callback posted. Returns null if the download never
        // ended.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    @Test
    public void downloadsTheServersApkAndHandsOnItsPath() throws Exception {
        ApplistEndpoints.addPackage(CHAT, "Chat", "the apk of chat");

        String apkPath = download();

        // The path is the assert message, so a failure shows where the apk went.
        assertTrue(apkPath, apkPath.endsWith("/apk/" + CHAT + "/base.apk"));
        // The file holds exactly the bytes the server served.
        assertEquals("the apk of chat",
                new String(Files.readAllBytes(new File(apkPath).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutAPackageOnTheServerItSaysTheDownloadFailed() throws Exception {
        String apkPath = download();

        // "" means the end was reported with a null path.
        assertEquals("", apkPath);
        // the notice comes right after the end is handed on
        long end = System.currentTimeMillis() + 2000;
        // Waits up to 2 s, because the start dialog stays the latest one until the notice appears.
        while (!(ShadowDialog.getLatestDialog() instanceof DownloadConfirmDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        // The notice text begins with the app name passed in, "Chat".
        assertTrue(((TextView) failed.findViewById(R.id.dialog_download_app_content)).getText().toString().startsWith("Chat"));
    }
}
