package com.mibelor.dualaid.update.callback;

import android.content.Context;
import android.os.Handler;

import com.mibelor.dualaid.shortcut.UpdateBean;

/**
 * Hears the result of an update check: a newer version of the app (its download entry) or why
 * the check failed. The handler is the thread that downloads are started on.
 */
public abstract class BaseUpdateCallback {
    protected final Context context;
    /**
     * Downloads are started by posting to this handler, so its looper decides the thread they
     * begin on.
     */
    protected final Handler handler;

    public BaseUpdateCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * updateBean is the whole check answer, and data is the entry to download. On failure,
     * onUpdateFailed gets only a text reason.
     */
    public abstract void onUpdateAvailable(UpdateBean updateBean, UpdateBean.DataBean data);

    public abstract void onUpdateFailed(String info);
}
