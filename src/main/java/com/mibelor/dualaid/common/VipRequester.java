package com.mibelor.dualaid.common;

import android.content.Context;

import com.galtenor.kxqp.core.callback.VipCallback;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.shortcut.VipChecker;

/**
 * Asks the server for the signed-in user's info again (membership included) and tells the caller
 * the member state it now has, on the main thread.
 */
public class VipRequester {

    public void request(Context context, final VipCallback callback) {
        // The application context, so the IO task holds no activity.
        final Context appContext = context.getApplicationContext();
        ThreadUtil.executeIo(new Runnable() {
            @Override
            public void run() {
                GameUtil.getInstance().loadUserInfo(appContext);
                // Read only after the reload, so it reflects what the server just sent.
                final boolean vip = VipChecker.isVip(appContext);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the user info is still reloaded; only the result is
                        // dropped.
                        if (callback != null) {
                            callback.onResult(false, vip);
                        }
                    }
                });
            }
        });
    }
}
