/*
 * Runnable holding an action, a context, a source and an intent; when run, it hands all four to
 * GameUtil.access$3500 unless the action is empty.
 */
package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class GameUtil$3 implements Runnable {
    final String val$action;
    final Context val$context;
    final String val$source;
    final Intent val$intent;

    GameUtil$3(String action, Context context, String source, Intent intent) {
        val$action = action;
        val$context = context;
        val$source = source;
        val$intent = intent;
    }

    @Override
    public void run() {
        // TextUtils.isEmpty treats null and "" alike, so either ends the run without calling
        // GameUtil.
        if(TextUtils.isEmpty(val$action)){
            return;
        }

        GameUtil.access$3500(val$context, val$action, val$source, val$intent);
    }
}
