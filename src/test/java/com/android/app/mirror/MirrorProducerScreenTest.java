package com.android.app.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.app.alone.producer.Producer;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.mibelor.dualaid.R;

import java.io.File;

import appcontext.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 19: the long-press menu's "standalone app" opens the mirror producer, which makes the
 * standalone APK of the clone and, on "install", hands that APK to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MirrorProducerScreenTest {

    private static final String CHAT = "com.example.chat";

    @Test
    public void theMadeApkGoesToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app); // as the app's start does (ModuleEntry)
        // an apk to repack: this app's own (Robolectric installs it)
        File apk = new File(app.getApplicationInfo().sourceDir);
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        // sourceDir points at a real apk file so the producer has something to repack.
        // nativeLibraryDir is only a path with no file behind it.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = "Chat";
        info.applicationInfo.nativeLibraryDir = "/data/app/chat/lib/arm64";
        shadowOf(app.getPackageManager()).installPackage(info);

        // as the grid's long-press menu opens it for the clone in space 1
        Activity menuHost = Robolectric.buildActivity(Activity.class).setup().get();
        // Started as the long-press menu does, for space 1. The recorded intent is then replayed
        // into a real build of the producer activity.
        MirrorProducerActivity.Companion.startActivity(menuHost, CHAT, true, 1);
        Intent page = shadowOf(menuHost).getNextStartedActivity();
        MirrorProducerActivity producer = Robolectric.buildActivity(MirrorProducerActivity.class, page).setup().get();

        TextView status = producer.findViewById(R.id.tv_make_status);
        String ready = producer.getString(R.string.mirror_producer_finish);
        // Polls up to 200 times every 25 ms, about 5 s, while the apk is made. It idles the main
        // looper each time so status updates posted there reach the view.
        for (int i = 0; i < 200 && !ready.contentEquals(status.getText()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ready, status.getText().toString());

        // Grants the right to request package installs before the click, since the installer
        // intent is expected right after it.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        producer.findViewById(R.id.tv_install).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The made apk is named from Producer.a of the package and space, plus ".apk".
        assertEquals(Producer.a(CHAT, 1) + ".apk", new File(install.getData().getPath()).getName());
    }
}
