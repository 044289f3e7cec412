/*
 * Relays a bridged launch request. When PMW reports its service ready, the activity unpacks the
 * "lb.bridge" bundle from its incoming intent, asks PMW to resolve the wrapped intent for the
 * sender's vuid and to build a launch intent, then starts that intent. Plain launches finish at
 * once, while launches with a non-negative request code keep this activity alive until
 * onActivityResult passes the result back. Every path ends in finishWithCode, whose code only
 * appears in the log.
 */
package com.android.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;

public class StubJumpBridgeCallbackActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PMW.getInstance().isServiceReady()) {

            Log.d("StubJumpBridgeCallbackActivity", "onCreate ServiceReady");

            // 获取镜像所在的包名
            String mirrorServicePkg = null;
            PackageManager pm = getPackageManager();
            PackageInfo thisPkgInfo = null;
            try {
                thisPkgInfo = pm.getPackageInfo(getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // metaData is null when the manifest declares no meta-data, so both it and the package
            // info from a failed lookup are checked; mirrorServicePkg is only logged below.
            if (thisPkgInfo != null && thisPkgInfo.applicationInfo.metaData != null) {
                mirrorServicePkg = thisPkgInfo.applicationInfo.metaData.getString("mirror.service");
            }

            Bundle extra = getIntent().getBundleExtra("lb.bridge");

            Log.d("StubJumpBridgeCallbackActivity", "onCreate: mirrorServicePkg = " + mirrorServicePkg
                    + " extra = " + extra);

            if (extra != null) {
                Intent intent = extra.getParcelable("lb.bridge.intent");
                Bundle options = extra.getParcelable("lb.bridge.options");
                // -1 means no request code was supplied, which later selects a plain startActivity
                // instead of startActivityForResult.
                int requestCode = extra.getInt("lb.bridge.requestCode", -1);

                String pkgName = extra.getString("lb.bridge.sender.hostPkg");
                String senderPkgName = extra.getString("lb.bridge.sender.pluginPkg");
                int fromVuid = extra.getInt("lb.bridge.from.vuid", -1);

                Log.d("StubJumpBridgeCallbackActivity", "onCreate: intent = " + intent + " options = " + options
                        + " requestCode = " + requestCode
                        + " hostPkg = " + pkgName
                        + " pluginPkg = " + senderPkgName
                        + " fromVuid = " + fromVuid);

                // The finish broadcast only goes to a host package other than this one; an empty
                // hostPkg, or one equal to getPackageName(), sends nothing.
                if (!TextUtils.isEmpty(pkgName)
                        && !TextUtils.equals(pkgName, getPackageName())) {
                    Log.d("StubJumpBridgeCallbackActivity", "onCreate: from " + pkgName + ", send broadcast to finish");
                    // The broadcast is handed to ThreadUtil.execute rather than sent inline.
                    ThreadUtil.execute(() -> sendFinishBroadcast(pkgName));
                }

                List<ResolveInfo> resolveInfos = PMW.getInstance().queryIntentActivities(fromVuid, intent);
                Log.d("StubJumpBridgeCallbackActivity", "onCreate: resolveInfos = " + (resolveInfos != null ? resolveInfos.size() : 0));

                if (resolveInfos != null && !resolveInfos.isEmpty()) {
                    // Only the first resolved match is used; a match without activityInfo ends
                    // with code 1.
                    ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
                    if (activityInfo == null) {
                        finishWithCode(1);
                        return;
                    }
                    Intent newIntent = PMW.getInstance().getLaunchIntent(fromVuid, intent, activityInfo, senderPkgName);
                    // A null launch intent falls through to finishWithCode(4), the same code used
                    // for a missing bundle or an unready service.
                    if (newIntent != null) {
                        try {
                            if (requestCode < 0) {
                                Log.d("StubJumpBridgeCallbackActivity", "onCreate: startActivity");
                                startActivity(newIntent, options);
                                finishWithCode(2);
                            } else {
                                Log.d("StubJumpBridgeCallbackActivity", "onCreate: startActivityForResult");
                                // There is no finish here because the activity must stay alive to
                                // receive onActivityResult, which forwards the result and finishes
                                // with code 5.
                                startActivityForResult(newIntent, requestCode, options);
                            }
                            return;
                        } catch (Exception e) {
                            // A start that throws, for example ActivityNotFoundException, ends
                            // with code 3 and nothing is launched.
                            finishWithCode(3);
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
            finishWithCode(4);
        } else {
            finishWithCode(4);
        }
    }

    private void sendFinishBroadcast(String hostPkg) {
        Intent intent = new Intent(".action.JumpBridgeCallBack.Finish");
        // setPackage limits delivery of this action to receivers inside hostPkg.
        intent.setPackage(hostPkg);
        sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("StubJumpBridgeCallbackActivity", "onActivityResult: requestCode = " + requestCode
                + " resultCode = " + resultCode
                + " data = " + data);
        // Passing resultCode and data through unchanged lets the activity that started this stub
        // receive the target's result as its own.
        setResult(resultCode, data);
        finishWithCode(5);
    }

    /**
     * The code only tells the exit paths apart in the log: 1 means no activityInfo, 2 a plain
     * start, 3 a start that threw, 4 nothing launched, and 5 a forwarded result.
     */
    public void finishWithCode(int code) {
        Log.d("StubJumpBridgeCallbackActivity", "finish: code = " + code);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("StubJumpBridgeCallbackActivity", "onStop: ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("StubJumpBridgeCallbackActivity", "onBackPressed: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("StubJumpBridgeCallbackActivity", "onDestroy: ");
    }
}
