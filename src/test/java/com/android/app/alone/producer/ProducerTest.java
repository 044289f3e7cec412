package com.android.app.alone.producer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mibelor.dualaid.PlatSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import appcontext.AppContextHolder;

/**
 * Making a standalone clone (the mirror producer's "make" step): the producer that the screen
 * gets from ProducerManager builds the apk to install from the installed package's own apk, under
 * the standalone package's name, and the engine keeps the clone in the uid's space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProducerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
    }

    @Test
    public void producingBuildsTheApkOfTheStandalonePackageAndClonesTheApp() throws Exception {
        byte[] bytes = "chat-apk".getBytes(StandardCharsets.UTF_8);
        File apk = new File(app.getCacheDir(), "chat.apk");
        Files.write(apk.toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);

        Producer producer = ProducerManager.getInstance().getProducer("com.example.chat");
        producer.a(null, 0, 0, "Chat Standalone 2", "Chat", 1, "arm64-v8a", false);

        assertEquals(Producer.a("com.example.chat", 1), producer.a());
        assertEquals("com.example.chat", producer.b());
        assertEquals(producer.a() + ".apk", producer.c().getName());
        assertArrayEquals(bytes, Files.readAllBytes(producer.c().toPath()));
        assertTrue(PlatSdk.getInstance().isInstalled(app, "com.example.chat", 1));
    }

    @Test
    public void aPackageThatIsNotInstalledGivesNoApk() throws Exception {
        Producer producer = ProducerManager.getInstance().getProducer("com.example.absent");
        try {
            producer.a(null, 0, 0, "Absent", "Absent", 0, "x86", false);
            throw new AssertionError("produced without a source apk");
        } catch (FileNotFoundException expected) {
            // the screen reports the failure and offers no install
        }
        assertNull(producer.c());
        assertFalse(PlatSdk.getInstance().isInstalled(app, "com.example.absent", 0));
    }

    /** Each clone of a package gets its own standalone package name, the same every time, valid. */
    @Test
    public void eachCloneHasItsOwnStablePackageName() {
        String first = Producer.a("com.tencent.mm", 0);
        String second = Producer.a("com.tencent.mm", 1);
        assertNotEquals(first, second);
        assertEquals(first, Producer.a("com.tencent.mm", 0));
        assertTrue(first.startsWith("com.tencent.mm."));
        assertTrue(first.matches("[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+"));
        assertNull(Producer.a("", 0));
    }
}
