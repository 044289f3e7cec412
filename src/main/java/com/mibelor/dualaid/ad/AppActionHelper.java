package com.mibelor.dualaid.ad;

import android.content.Context;

import com.galtenor.kxqp.util.AppTaskExecutor;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.interstitial.AdEventAdapter;

/**
 * The roof's delete action on a dragged app: removes its clone from its space and reports through
 * the listener with code 2: onAdShow when it starts, onAdClose when the clone is gone, onAdFailed
 * when the engine keeps it.
 */
public class AppActionHelper {

    /** An argument that a callback of this helper carries (see account.ArgPair). */
    public interface ArgCallback {
    }

    public void perform(AppInfo info, Context context, AdEventAdapter listener) {
        // onAdShow fires at once on the calling thread, before the removal starts. Code 2 marks
        // this action in every callback.
        listener.onAdShow(2);
        AppTaskExecutor.runOnWorker(() -> {
            // The uninstall runs on a worker thread. Its result goes back to the UI thread so
            // listeners may touch views.
            boolean removed = PlatSdk.getInstance().uninstallPackage(context, info.getPackageName(), info.getUid());
            AppTaskExecutor.runOnUiThread(() -> {
                if (removed) {
                    listener.onAdClose(2);
                } else {
                    listener.onAdFailed(2);
                }
            });
        });
    }
}
