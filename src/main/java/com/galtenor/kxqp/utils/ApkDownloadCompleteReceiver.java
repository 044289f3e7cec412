/*
 * Reacts to DownloadManager broadcasts about the app's own update APK. onReceive keeps only the
 * completion and notification-click actions. On completion it compares the finished download's id
 * with the one stored in PreferenceStore under downloadId. Only a matching id goes to
 * handleDownloadResult, which reads the download's row, shows a success or failure toast and
 * passes the file to ApkInstaller. Both actions end by broadcasting the package-scoped
 * upgrade.done action.
 */
package com.galtenor.kxqp.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class ApkDownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Looks up the single DownloadManager row for the given id; if the cursor has no row, nothing
     * is shown or installed and the cursor is only closed.
     */
    private static void handleDownloadResult(Context paramContext, long paramLong)
    {
        DownloadManager dm = (DownloadManager)paramContext.getSystemService("download");
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(paramLong);

        Cursor cur = dm.query(query);
        if (cur.moveToFirst())
        {
            int columnIndex = cur.getColumnIndex("status");
            int status = cur.getInt(columnIndex);
            int code = 0;
            // Status 8 is the only value handled as a finished download; every other status falls
            // to the failure toast.
            if (status == 8)
            {
                code = paramContext.getResources().getIdentifier("complete_update", "string", paramContext.getPackageName());
                columnIndex = cur.getColumnIndex("local_uri");
                String uriString = cur.getString(columnIndex);
                if ((uriString != null) && (uriString.length() > 0))
                    try
                    {
                        Log.d("ApkDownloadCompleteRec", "uriString = " + uriString);
                        String apkPath2 = Uri.parse(uriString).getPath();
                        Log.d("ApkDownloadCompleteRec", "apkPath2 = " + apkPath2);
                        ApkInstaller.install(paramContext, new File(apkPath2));
                    }
                    catch (Exception e)
                    {
                        // An install failure is only printed; the success toast below is still
                        // shown.
                        e.printStackTrace();
                    }
            }
            else
            {
                code = paramContext.getResources().getIdentifier("ds_error_dload_failed", "string", paramContext.getPackageName());
            }
            // getIdentifier gives 0 when no string resource has that name, and then no toast is
            // shown.
            if (code != 0)
                Toast.makeText(paramContext, code, Toast.LENGTH_SHORT).show();
        }
        if (cur != null)
        {
            cur.close();
        }
    }

    public void onReceive(Context paramContext, Intent paramIntent)
    {
        String action = null;
        if (paramIntent != null)
            action = paramIntent.getAction();

        if (action == null)
            return;
        Log.d("ApkDownloadCompleteRec", "action = " + action);
        Intent localIntent;
        if (action.equals("android.intent.action.DOWNLOAD_COMPLETE"))
        {
            long downloadApkId = paramIntent.getLongExtra("extra_download_id", -1L);
            // Both ids default to -1, and only an exact match triggers the result handling.
            long id = PreferenceStore.getInstance(paramContext).getLong("downloadId", Long.valueOf(-1L));
            Log.d("ApkDownloadCompleteRec", "downloadApkId = " + downloadApkId + ", id = " + id);
            if (downloadApkId == id)
            {
                handleDownloadResult(paramContext, downloadApkId);
            }
            // The done broadcast goes out after every completion event, whether or not the id
            // matched.
            localIntent = new Intent(paramContext.getPackageName() + ".action.upgrade.done");
            paramContext.sendBroadcast(localIntent);
        }
        else
        {
            if (action.equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"))
            {
                paramContext.sendBroadcast(new Intent(paramContext.getPackageName() + ".action.upgrade.done"));
                return;
            }
        }
    }
}
