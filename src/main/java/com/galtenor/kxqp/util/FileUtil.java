package com.galtenor.kxqp.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies and deletes files.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /** Copies the file, making the target's folders; false when it could not. */
    public static boolean copyFile(String from, String to) {
        File source = new File(from);
        // A missing source, or a source that is a folder, fails before the target is touched.
        if (!source.isFile()) {
            return false;
        }
        File target = new File(to);
        File parent = target.getParentFile();
        // The result of mkdirs is not checked; if it fails, opening the target throws and the copy
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing target, so the copy replaces it.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + from + " -> " + to + ": " + e);
            return false;
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // File.delete removes only empty folders, so the children go first.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Returns false when any child could not be removed, since the folder is then not empty.
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }
}
