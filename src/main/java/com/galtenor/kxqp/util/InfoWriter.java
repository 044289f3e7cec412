package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Saves the info text that another process hands to the background service ("write.info" type
 * 5) as the "info" file of the app's files dir, replacing the previous one.
 */
public class InfoWriter {
    private static final String TAG = "InfoWriter";

    public static void write(Context context, String info) {
        File file = new File(context.getFilesDir(), "info");
        // FileOutputStream truncates the file, so each write replaces the whole previous info.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(info.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged, and the caller cannot tell it failed.
            Log.e(TAG, "write: " + e.getMessage());
        }
    }
}
