/*
 * Runs the SVM signature check for one package off the main thread and hands the result back on
 * the main thread. verifyAsync posts the work to a worker thread, where a new SVM is built, which
 * reloads the stored cache. The package info from PackageQuery is passed in, and if it is null,
 * SVM looks the package up itself.
 */
package com.android.app.sign;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.pkg.PackageQuery;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

public class SignVerifyHelper {

    public interface SignResultCallback {
        void onResult(SVS.SignVerifyResult result);
    }

    public static void verifyAsync(Context context, String packageName, SignResultCallback callback) {
        ThreadUtil.runOnWorkerThread(() -> verifyAndNotify(context, packageName, callback));
    }

    private static void verifyAndNotify(Context context,
                                        String packageName,
                                        SignResultCallback callback) {
        SVM verifier = new SVM(context);
        PackageInfo packageInfo = PackageQuery.getPackageInfo(context, packageName);
        SVS.SignVerifyResult verifyResult = verifier.verifySignature(packageName,
                packageInfo);
        LogUtil.b("SignHandle", "showDialogForChose: " + verifyResult);

        // With no callback, the check still runs and its result is only logged. dispatchResult
        // checks for null again on the main thread.
        if (callback != null) {
            ThreadUtil.runOnMainThread(() -> dispatchResult(callback, verifyResult));
        }
    }

    private static void dispatchResult(SignResultCallback callback,
                                       SVS.SignVerifyResult verifyResult) {
        if (callback != null) {
            callback.onResult(verifyResult);
        }
    }
}
