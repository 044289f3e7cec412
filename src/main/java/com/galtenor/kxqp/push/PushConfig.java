package com.galtenor.kxqp.push;

import android.os.Build;

import java.util.Locale;

/**
 * Which maker's push channel the device has: the maker's name, lower case ("huawei", "xiaomi" ...).
 */
public class PushConfig {

    private static final PushConfig INSTANCE = new PushConfig();

    public static PushConfig getInstance() {
        return INSTANCE;
    }

    public String getBoard() {
        // Locale.ROOT gives the same lower case in every device locale; no maker gives "".
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
