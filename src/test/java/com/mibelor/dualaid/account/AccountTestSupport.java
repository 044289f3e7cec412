package com.mibelor.dualaid.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/** Starts the local server with empty account data, and waits for answers that come back on the main thread. */
final class AccountTestSupport {

    /**
     * Holds only static helpers.
     */
    private AccountTestSupport() {
    }

    static void startServer() throws Exception {
        LocalServer.start();
        // The reset comes after the start, so each test begins with no accounts and no codes.
        AccountEndpoints.reset();
    }

    /** Runs the main looper until ref holds a value (at most 5 s). */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Real-time deadline, because answers come from server threads; the looper runs each round
        // to deliver callbacks posted to the main thread. Returns null when the 5 s run out.
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more run delivers callbacks posted together with the value.
        shadowOf(Looper.getMainLooper()).idle();
        return ref.get();
    }

    /** Runs the main looper until cond holds (at most 5 s). */
    static void awaitTrue(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // No failure when the time runs out; the caller asserts afterwards.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast; the app's toasts are its own view, so this is what its TextViews show. */
    static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // null when no toast has been shown.
        return toast == null ? null : texts(toast.getView());
    }

    /**
     * Depth-first, joining the texts with no separator.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
