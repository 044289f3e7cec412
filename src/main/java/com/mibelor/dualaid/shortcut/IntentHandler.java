package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {
    /**
     * 处理intent
     * @param context Context
     * @param intent intent
     * @return 是否已处理
     */
    boolean handleIntent(Context context, Intent intent, boolean isMainThread, int nextRequest);
}
