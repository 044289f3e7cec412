package com.mibelor.dualaid.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/** Starts the local server with empty account data, and waits for answers that come back on the main thread. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    static void startServer() throws Exception {
        LocalServer.start();
        AccountEndpoints.reset();
    }

    /** Runs the main looper until ref holds a value (at most 5 s). */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ref.get();
    }

    /** Runs the main looper until cond holds (at most 5 s). */
    static void awaitTrue(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
