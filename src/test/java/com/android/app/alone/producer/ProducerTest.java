package com.android.app.alone.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.mibelor.dualaid.PlatSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;

import appcontext.AppContextHolder;

/**
 * Making a standalone clone (the mirror producer's "make" step): the producer that the screen
 * gets from ProducerManager repacks the installed package's own apk as the standalone package,
 * with the clone's label, and the engine keeps the clone in the uid's space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProducerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before any producer is fetched.
        AppContextHolder.init(app);
    }

    /** This app's own apk (Robolectric installs it) stands for the installed app to make standalone. */
    @Test
    public void producingBuildsTheApkOfTheStandalonePackageAndClonesTheApp() throws Exception {
        String pkg = app.getPackageName();
        Producer producer = ProducerManager.getInstance().getProducer(pkg);
        // Clone index 1 here must match the 1 passed to Producer.a and isInstalled below.
        producer.a(null, 0, 0, "DualAid Standalone 2", "DualAid", 1, "arm64-v8a", false);

        assertEquals(Producer.a(pkg, 1), producer.a());
        assertEquals(pkg, producer.b());
        assertEquals(producer.a() + ".apk", producer.c().getName());
        // the apk's manifest names the standalone package, and its label is the clone's
        PackageInfo made = app.getPackageManager().getPackageArchiveInfo(producer.c().getPath(), 0);
        assertEquals(Producer.a(pkg, 1), made.packageName);
        // AssetManager's public constructor and addAssetPath are hidden API, so reflection is used
        // to open the made apk's resources.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, producer.c().getPath());
        Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // labelRes only resolves against the made apk's resources, not against this app's own
        // resources.
        assertEquals("DualAid Standalone 2", resources.getString(made.applicationInfo.labelRes));
        assertTrue(PlatSdk.getInstance().isInstalled(app, pkg, 1));
    }

    @Test
    public void aPackageThatIsNotInstalledGivesNoApk() throws Exception {
        // Nothing is installed under this name, so there is no source apk to repack.
        Producer producer = ProducerManager.getInstance().getProducer("com.example.absent");
        try {
            producer.a(null, 0, 0, "Absent", "Absent", 0, "x86", false);
            throw new AssertionError("produced without a source apk");
        } catch (FileNotFoundException expected) {
            // the screen reports the failure and offers no install
        }
        // A failed make leaves no apk behind and registers no clone.
        assertNull(producer.c());
        assertFalse(PlatSdk.getInstance().isInstalled(app, "com.example.absent", 0));
    }

    /** Each clone of a package gets its own standalone package name, the same every time, valid. */
    @Test
    public void eachCloneHasItsOwnStablePackageName() {
        // Same package, two clone indexes.
        String first = Producer.a("com.tencent.mm", 0);
        String second = Producer.a("com.tencent.mm", 1);
        assertNotEquals(first, second);
        assertEquals(first, Producer.a("com.tencent.mm", 0));
        assertTrue(first.startsWith("com.tencent.mm."));
        // Each dot-separated segment must start with a letter and have at least two segments, as a
        // package name needs.
        assertTrue(first.matches("[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+"));
        // An empty package yields null rather than a name.
        assertNull(Producer.a("", 0));
    }
}
