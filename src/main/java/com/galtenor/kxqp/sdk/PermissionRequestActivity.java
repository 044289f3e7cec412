package com.galtenor.kxqp.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.SmtServService;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for write-storage access when needed, then hands the original request and its extras to
 * SmtServService.
 */
public class PermissionRequestActivity extends Activity {

    private static final String TAG = "PermissionRequest";

    private static Context appContext = null;

    private boolean requestInFlight = false;

    private void forwardToService() {
        Log.d(TAG, "startSmtServService");
        Intent raw = getIntent();
        Intent startSmt = new Intent(this, SmtServService.class);
        // With no "action" extra, the forwarded intent uses the plta64 action of this package.
        String action = raw.getStringExtra("action");
        if (TextUtils.isEmpty(action)) {
            action = getPackageName() + ".action.plta64";
        }
        startSmt.setAction(action);
        startSmt.setPackage(this.getPackageName());
        Bundle extras = raw.getExtras();
        if (extras != null) {
            startSmt.putExtras(extras);
        }
        try {
            startService(startSmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A launch with type 2 stays open here and finishes in onPause instead.
        int type = raw.getIntExtra("type", -1);
        if (type != 2) {
            this.finish();
        }
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish: ");
        super.finish();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        appContext = this;
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("ly_mainactivity", "layout", getPackageName()));
        Launch64Activity.hideLaunch(appContext);
        // Runtime permissions only apply on API 23 and later, and only when the target SDK is 23
        // or higher. Otherwise the request is forwarded directly.
        if (Build.VERSION.SDK_INT >= 23 && appContext.getApplicationInfo().targetSdkVersion >= 23) {
            boolean needWriteExternal = appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            List<String> permissionList = new ArrayList<>();
            if (needWriteExternal) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionList.size() > 0) {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                // Request code 1 is not checked in the result callback. Forwarding waits for that
                // callback.
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
        forwardToService();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        if (this.getIntent() != null && this.getIntent().getIntExtra("type", -1) == 2) {
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        for (int i = 0, length = permissions.length; i < length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            Log.d(TAG, "onRequestPermissionsResult: permission = " + permission);
            // A denied write permission shows a toast, broadcasts "addList.done" with permission=1
            // and the original "from" value, and finishes without forwarding.
            if(TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Log.d(TAG, "onRequestPermissionsResult: " + result);
                if(result != PackageManager.PERMISSION_GRANTED){
                    Log.d(TAG, "未开启权限");
                    String string = ResUtil.getString(appContext, "permission_string");
                    if (!TextUtils.isEmpty(string)) {
                        Toast.makeText(appContext, string, Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent(getPackageName() + ".action.addList.done");
                    intent.putExtra("from", getIntent().getIntExtra("from", 0));
                    intent.putExtra("permission", 1);
                    sendBroadcast(intent);
                    this.finish();
                    return;
                }
            }
        }
        // Also reached when the results are empty, for example after a cancelled request, so
        // forwarding still happens.
        forwardToService();
    }
}
