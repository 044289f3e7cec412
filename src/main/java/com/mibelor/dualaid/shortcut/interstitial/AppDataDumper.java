package com.mibelor.dualaid.shortcut.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The About page's hidden data dump (long press on the grade label): copies the app's private
 * data (preferences, databases, files) into its external files folder under "dump", so that it
 * can be pulled for a support case, and tells the user where it went.
 */
public class AppDataDumper {
    private static final String TAG = "AppDataDumper";

    private final Context context;
    private final Activity activity;

    public AppDataDumper(Context context, Activity activity) {
        // The application context resolves the folders. The activity is kept only to show the
        // toast.
        this.context = context.getApplicationContext();
        this.activity = activity;
    }

    /** Copies in the background; the result is shown as a toast on the activity. */
    public void dump() {
        ThreadUtil.runInBackground(() -> {
            File source = new File(context.getApplicationInfo().dataDir);
            File base = context.getExternalFilesDir(null);
            // If external storage is not available, the dump goes under the internal files folder
            // instead. That folder lies inside the data folder, hence the skip in copy.
            if (base == null) {
                base = context.getFilesDir();
            }
            File target = new File(base, "dump");
            String result;
            try {
                // A failure stops the copy midway. The files already copied stay in the dump
                // folder, and the error text is shown instead of the path.
                copy(source, target, target);
                result = target.getAbsolutePath();
            } catch (IOException e) {
                Log.e(TAG, "dump: " + e);
                result = e.toString();
            }
            Log.d(TAG, "dump: " + result);
            final String text = result;
            activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
        });
    }

    /**
     * Copies files and folders recursively, overwriting files of the same name in the target.
     */
    private static void copy(File from, File to, File skip) throws IOException {
        // The dump folder may itself sit inside the data folder; it is not copied into itself.
        if (from.equals(skip)) {
            return;
        }
        if (from.isDirectory()) {
            if (!to.exists() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            File[] children = from.listFiles();
            // listFiles gives null for a folder that cannot be read; that folder is left empty in
            // the dump.
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()), skip);
                }
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
