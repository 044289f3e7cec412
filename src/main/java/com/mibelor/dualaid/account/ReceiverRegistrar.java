package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibelor.dualaid.LanguageChangeReceiver;

/**
 * Registers the main process's app-wide receivers once the user has agreed: the language change
 * receiver, which refreshes the texts kept by the app when the system language changes.
 */
public final class ReceiverRegistrar {
    private static boolean registered;

    private ReceiverRegistrar() {
    }

    public static synchronized void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        context.registerReceiver(new LanguageChangeReceiver(), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registered = true;
    }
}
