package branolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.mibelor.dualaid.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import appcontext.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.LocalServer;

/**
 * Job 20: the mirror producer's "upload APK" button opens the upload dialog, which checks the
 * app's APK, and "Upload" sends it to the upload host that the server grants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadFromProducerTest {

    private static final String CHAT = "com.example.chat";

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void theAppsApkIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app); // as the app's start does (ModuleEntry)
        // A small file stands in for the APK; sourceDir and publicSourceDir point to it so the
        // dialog has a file to check.
        File apk = new File(app.getCacheDir(), "chat.apk");
        Files.write(apk.toPath(), "chat-apk".getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.versionName = "1.2";
        info.setLongVersionCode(3);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = "Chat";
        info.applicationInfo.nativeLibraryDir = "/data/app/chat/lib/arm64";
        // Version 3 and name "1.2" give the metadata that the upload grant is asked for.
        shadowOf(app.getPackageManager()).installPackage(info);
        Activity menuHost = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not launch the activity; the started intent is read back and the
        // producer is built from it.
        MirrorProducerActivity.Companion.startActivity(menuHost, CHAT, true, 0);
        Intent page = shadowOf(menuHost).getNextStartedActivity();
        MirrorProducerActivity producer = Robolectric.buildActivity(MirrorProducerActivity.class, page).setup().get();

        producer.findViewById(R.id.tv_upload_apk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) producer.getSupportFragmentManager()
                .findFragmentByTag("user_apk_upload")).getDialog();
        TextView status = dialog.findViewById(R.id.apk_upload_status);
        // Waits for the ready state before pressing "Upload", since the check runs in the
        // background.
        awaitText(status, producer.getString(R.string.apk_upload_ready_title));
        dialog.findViewById(R.id.apk_upload_primary).performClick();
        // The uploaded title only appears once the upload to the granted host has finished.
        awaitText(status, producer.getString(R.string.apk_upload_uploaded_title));
    }

    private static void awaitText(TextView view, String text) throws InterruptedException {
        // Polls up to 200 × 50 ms = 10 s, idling the main looper each round.
        for (int i = 0; i < 200 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }
}
