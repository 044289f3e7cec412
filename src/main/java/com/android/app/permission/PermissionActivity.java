/*
 * Trampoline activity that asks for all-files access and reports the answer through a static
 * callback. startForExternalStorage stores the callback and launches this activity with the
 * request code as an extra. onCreate opens the settings screen through AppPermissionCompat.
 * onActivityResult then re-reads the permission, passes it to the callback and finishes.
 */
package com.android.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mibelor.dualaid.util.LogUtil;

public class PermissionActivity extends Activity {
    /**
     * Static, so it is shared by all instances and a second start replaces the first caller's
     * callback; it is only assigned, in startForExternalStorage.
     */
    public static AppPermissionCompat.PermissionResultCallback resultCallback;

    public static void startForExternalStorage(Context context, AppPermissionCompat.PermissionResultCallback callback) {
        LogUtil.b("PermissionActivity", "startSelfForExternalStorageManager: ");
        resultCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK is needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request_code_tag", AppPermissionCompat.REQUEST_CODE_EXTERNAL_STORAGE_MANAGER);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.b("PermissionActivity", "onActivityResult: " + requestCode + ", " + resultCode);
        switch (requestCode) {
            case AppPermissionCompat.REQUEST_CODE_EXTERNAL_STORAGE_MANAGER:
                // The answer comes from the live permission state, not from resultCode.
                boolean hasWritePermission = AppPermissionCompat.hasExternalStorageManager(this);
                if (resultCallback != null) {
                    resultCallback.onResult(hasWritePermission);
                }
                // finish is called only for the matching request code; other codes leave the
                // activity open.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 0, which does not match the code, so the activity finishes
            // at once.
            int requestCode = intent.getIntExtra("request_code_tag", 0);
            LogUtil.b("PermissionActivity", "onCreate: requestCode = " + requestCode);
            if (requestCode == AppPermissionCompat.REQUEST_CODE_EXTERNAL_STORAGE_MANAGER) {
                // If the R gate fails this starts nothing, and the activity stays open without a
                // result.
                AppPermissionCompat.requestExternalStorageManager(this, requestCode);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.b("PermissionActivity", "onDestroy: ");
    }
}
