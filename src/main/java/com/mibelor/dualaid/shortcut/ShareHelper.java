package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Shares the web page's picture into another app (WeChat's friend screen ".ShareImgUI", QQ's
 * ".JumpActivity"): prepare() saves the page as shown into a picture, share() sends that picture
 * to the first share screen whose name ends so.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";
    private static ShareHelper instance;

    private File shareFile;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /** Saves what the activity shows into the picture to share. */
    public void prepare(Activity activity) {
        // Cleared first so a failed prepare leaves nothing to share rather than an older picture.
        shareFile = null;
        try {
            View view = activity.getWindow().getDecorView();
            // A view not yet laid out has zero size, and createBitmap throws on zero.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File(activity.getCacheDir(), "share");
            dir.mkdirs();
            // The same file each time; each prepare overwrites the last picture.
            File file = new File(dir, "share.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shareFile = file;
        } catch (Exception e) {
            Log.d(TAG, "prepare: " + e);
        }
    }

    /** Sends the prepared picture to the share screen whose class name ends with the suffix. */
    public void share(Activity activity, String activitySuffix) {
        if (shareFile == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        PackageManager pm = activity.getPackageManager();
        // The query uses only action and type, so every app that accepts images is listed.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && info.activityInfo.name != null
                    && info.activityInfo.name.endsWith(activitySuffix)) {
                try {
                    // getUriForFile throws when no provider with this authority covers the share
                    // folder.
                    Uri uri = FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".ZmFileProvider", shareFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets the receiving app read the content Uri without a storage permission of
                    // its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.d(TAG, "share: " + e);
                }
                // Only the first matching screen is tried, even when starting it failed; no match
                // does nothing.
                return;
            }
        }
    }
}
