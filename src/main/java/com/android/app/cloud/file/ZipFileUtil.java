package com.android.app.cloud.file;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Where the cloud player's cache packages are downloaded, and their unpacking. */
public final class ZipFileUtil {

    private static final String TAG = "ZipFileUtil";

    private ZipFileUtil() {
    }

    /**
     * The result of mkdirs is not checked. The path is returned even if the folder could not be
     * made.
     */
    public static String getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "cloud_download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Unpacks the zip into destDir (made if missing); false when it cannot be read or written. */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(zipPath)) {
            // The trailing separator keeps a sibling such as "dest2" from passing as inside
            // "dest".
            String root = dest.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // An entry may not reach outside destDir ("../").
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Folders are made as listed. A file's parents are made at 806 as well, since
                    // a zip need not list them.
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            // Returns false at the first failing entry; entries already written stay on disk.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unzip: " + zipPath + " failed", e);
            return false;
        }
    }
}
