package com.android.app.glide.apkicon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import imageloader.ImageLoader;

/**
 * The mirror producer loads the installed app's icon as a file (ImageLoader asFile of the
 * PackageInfo) before it badges it into the standalone app's icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageIconFileTest {

    @Test
    public void anInstalledPackagesIconLoadsAsAPngFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);

        // The blocking load runs on its own executor thread rather than the test's thread. Its 20
        // s limit sits inside the outer 30 s limit.
        Callable<File> load = () -> ImageLoader.with(app).asFile().load(info).submit().get(20, TimeUnit.SECONDS);
        File file = Executors.newSingleThreadExecutor().submit(load).get(30, TimeUnit.SECONDS);

        assertTrue(file.isFile());
        // Reads the first four bytes. 0x89 'P' 'N' 'G' opens every PNG file, so this proves the
        // file is a PNG and not just some file.
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            assertTrue(in.read(head) == 4);
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }
}
