package com.mibelor.dualaid;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The values sent along with every statistics event of the app (user id, channels). */
public class CommonInfoManager {

    /**
     * volatile, so the double-checked creation below hands out a fully built instance.
     */
    private static volatile CommonInfoManager instance;

    /**
     * ConcurrentHashMap accepts no null keys or values, hence the check below.
     */
    private final Map<String, Object> extraCommonInfo = new ConcurrentHashMap<>();

    public static CommonInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CommonInfoManager.class) {
                if (instance == null) {
                    instance = new CommonInfoManager();
                }
            }
        }
        return instance;
    }

    public void putExtra_common_info(String key, Object value) {
        // A null key or value is dropped without any notice.
        if (key != null && value != null) {
            extraCommonInfo.put(key, value);
        }
    }
}
