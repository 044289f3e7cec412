package com.galtenor.kxqp.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The first-install time that every request's header carries: taken from the package once, then
 * kept, so a later reinstall over the app (which gives the package a new time) does not change it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstInstallTimeTest {

    @Test
    public void firstInstallTimeIsKeptOnceRecorded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A known time replaces the package's own, so the recorded value can be told apart.
        info.firstInstallTime = 1_600_000_000_000L;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The first read records the time.
        long recorded = DualaidApkInfoUser.getFirstInstallTime(context);
        assertEquals(1_600_000_000_000L, recorded);

        // A reinstall one day later (86,400,000 ms) gives the package a new time, but the reading
        // must stay the first one.
        info.firstInstallTime = recorded + 86_400_000L;
        shadowOf(context.getPackageManager()).installPackage(info);

        assertEquals(recorded, DualaidApkInfoUser.getFirstInstallTime(context));
    }
}
