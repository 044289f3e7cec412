package com.mibelor.dualaid.process;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.downloadmodule.FileDownloader;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.File;
import java.util.Locale;

/**
 * Handles one VM jar download; every field is fixed when the download is started.
 */
class VmDownloadCallback implements FileDownloader.Callback {
        final String expectedMd5;
        final File targetFile;
        final Context context;
        final int compVersion;
        final boolean startedFromCheck;
        final boolean restartOnFail;
        VmDownloadCallback(String expectedMd5, File targetFile, Context context, int compVersion, boolean startedFromCheck, boolean restartOnFail) {
            this.expectedMd5 = expectedMd5;
            this.targetFile = targetFile;
            this.context = context;
            this.compVersion = compVersion;
            this.startedFromCheck = startedFromCheck;
            this.restartOnFail = restartOnFail;
        }
        @Override
        public void onStart() {
            Log.d(VL.access$6100(), "downloadNewVmJar onStart: ");
            // Sets the flag on start; every onSuccess and onFailed path clears it with
            // access$5800(false).
            VL.access$5800(true);
        }
        @Override
        public void onSuccess(String downloadedPath) {
            Log.d(VL.access$6100(), "downloadNewVmJar onSuccess: " + downloadedPath);
            File downloadFile = new File(downloadedPath);
            boolean exists = downloadFile.exists();
            Log.d(VL.access$6100(), "onSuccess: exists = " + exists);
            String downloadMd5 = VL.access$6000(downloadFile);
            Log.d(VL.access$6100(), "onSuccess: md5 = " + downloadMd5 + ", " + expectedMd5);
            // Locale.ROOT keeps the comparison from depending on the device language. An empty
            // digest counts as a mismatch and deletes the file. expectedMd5 must not be null,
            // since toLowerCase is called on it.
            if (TextUtils.isEmpty(downloadMd5) || !TextUtils.equals(downloadMd5.toLowerCase(Locale.ROOT), expectedMd5.toLowerCase(Locale.ROOT))) {
                Log.e(VL.access$6100(), "onSuccess: md5 bad");
                downloadFile.delete();
            }
            // A deleted or missing download takes the same access$3500 path as onFailed.
            if (downloadFile.exists()) {
                // The server version is recorded only after the rename succeeds. A failed rename
                // records nothing and triggers neither follow-up step.
                boolean isRename = downloadFile.renameTo(targetFile);
                if (isRename) {
                    DualaidApkInfoUser.setSeverCompVersion(context, compVersion);
                    boolean vmJarHasExists = VL.access$6400(context);
                    Log.d(VL.access$6100(), "onSuccess: vmJarHasExists = " + vmJarHasExists + ", " + VL.access$6300());
                    if (vmJarHasExists) {
                        // access$3500 is called only when access$6300() is false and the download
                        // did not come from a check; otherwise access$6500 runs.
                        if (!VL.access$6300() && !startedFromCheck){
                            VL.access$3500(restartOnFail, context);
                        } else {
                            VL.access$6500(context);
                        }
                    }
                }
            } else {
                VL.access$3500(restartOnFail, context);
            }
            VL.access$5800(false);
        }
        @Override
        public void onProgress(int progress) {
            Log.d(VL.access$6100(), "downloadNewVmJar onProgress: " + progress);
        }
        @Override
        public void onFailed(String error) {
            Log.e(VL.access$6100(), "downloadNewVmJar onFailed: " + error);
            VL.access$5800(false);
            VL.access$3500(restartOnFail, context);
        }
    }
