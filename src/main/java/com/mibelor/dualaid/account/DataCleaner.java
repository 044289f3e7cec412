package com.mibelor.dualaid.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Clears a cloned app's cache before it starts ("speed mode"), then reports on the main thread. */
public class DataCleaner {

    /** Progress of a clean; subclasses override what they need. */
    public abstract static class ProgressListener {
        public void onFinish(int progress) {
        }

        /**
         * onComplete passes on to onFinish, so a subclass may override either one.
         */
        public void onComplete(int progress) {
            onFinish(progress);
        }

        public void onCancel() {
        }
    }

    private Context context;

    public void init(Context context) {
        // The application context keeps a long-lived cleaner from holding an activity.
        this.context = context.getApplicationContext();
    }

    public void clean(String pkg, ProgressListener listener) {
        // The handler is bound to the main looper, so clean may be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Before init, or with a null pkg, nothing is deleted, yet the listener still hears
            // completion.
            if (context != null && pkg != null) {
                // The directory deleted is cacheDir/clone/pkg.
                delete(new File(new File(context.getCacheDir(), "clone"), pkg));
            }
            handler.post(() -> {
                if (listener != null) {
                    // Always reports 100, even when some files could not be deleted.
                    listener.onComplete(100);
                }
            });
        }, "DataCleaner").start();
    }

    /**
     * Children go first because File.delete fails on a directory that is not empty; failures are
     * ignored.
     */
    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        file.delete();
    }
}
