package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtenor.kxqp.ReportReceiver;
import com.mibelor.dualaid.LanguageChangeReceiver;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;

/**
 * Registers the main process's app-wide receivers once the user has agreed: the language change
 * receiver, which refreshes the texts kept by the app when the system language changes, the
 * home key receiver (home, recent apps), which arms the home and app-switch ads, and
 * ReportReceiver, which hears the apps installed, replaced and removed while the app runs.
 */
public final class ReceiverRegistrar {
    private static boolean registered;

    private ReceiverRegistrar() {
    }

    /**
     * One registration per process: the flag stops a second call from adding duplicate receivers
     * that would each get every broadcast.
     */
    public static synchronized void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        context.registerReceiver(new LanguageChangeReceiver(), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        context.registerReceiver(new HomeKeyEventReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ReportReceiver.getInstance().register(context);
        // Set only after all three registrations, so if one throws, the next call tries all of
        // them again.
        registered = true;
    }
}
