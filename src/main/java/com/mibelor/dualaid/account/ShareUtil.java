package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;

import java.io.File;

/**
 * Hands a file of the app's own storage to the system share sheet (through ZmFileProvider).
 */
public class ShareUtil {
    private static final String TAG = "ShareUtil";

    public static void shareFile(Context context, File file) {
        // Outside the try: an exception from getUriForFile is not caught here.
        Uri uri = GameUtil.getUriForFile(context, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        // Needed when the context is not an activity; only startActivity is guarded.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            Log.w(TAG, "shareFile: " + e);
        }
    }
}
