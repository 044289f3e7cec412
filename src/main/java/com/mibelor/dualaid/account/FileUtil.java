package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files behind uris. */
public class FileUtil {

    /**
     * The file behind the uri: the path of a file uri, the media store's file of a content uri, or
     * else a copy of the content in the activity's cache; null when the uri can't be read.
     */
    public static File uriToFile(Activity activity, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is taken as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath());
        }
        // Providers that are not the media store may throw here. Those, and paths that no longer
        // exist, fall through to the copy.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return new File(path);
                }
            }
        } catch (RuntimeException e) {
            // not a media store uri: copied below
        }
        // The name uses the current millisecond time, so each call writes a new cache file. The
        // file is not deleted here.
        File copy = new File(activity.getCacheDir(), "uri_" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
