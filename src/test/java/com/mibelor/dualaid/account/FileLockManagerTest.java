package com.mibelor.dualaid.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The lock on a file path ("path.lock") that lock2 takes and unlock gives back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLockManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSecondThreadWaitsUntilTheFirstUnlocks() throws Exception {
        String path = tmp.newFolder("clone").getPath();
        FileLockManager manager = FileLockManager.getInstance();
        manager.lock2(path);

        CountDownLatch locked = new CountDownLatch(1);
        Thread second = new Thread(() -> {
            manager.lock2(path);
            locked.countDown();
            manager.unlock(path);
        });
        second.start();

        assertFalse(locked.await(500, TimeUnit.MILLISECONDS));
        manager.unlock(path);
        assertTrue(locked.await(5, TimeUnit.SECONDS));
        second.join(5000);
    }
}
