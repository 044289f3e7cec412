/*
 * Launch step that checks network availability: online, it hands control on with next(); offline,
 * it sends a "no_net" launch report with the app's package and uid and shows a short toast.
 */
package com.android.app.cloud.zmcaplayer.launch.handler;

import android.content.Context;
import android.widget.Toast;

import com.android.app.cloud.zmcaplayer.launch.LaunchManager;
import com.android.app.cloudPhone.server.R;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;

public class NoNetworkHandler extends LaunchHandler{
    public NoNetworkHandler(Context activity, LaunchManager launchManager) {
        super(activity, launchManager);
    }

    @Override
    public void start() {
        boolean networkAvailable = DeviceIdProvider.isNetworkAvailable(activity);
        // Only this branch calls next(), so no later launch step runs from here when offline.
        if (networkAvailable) {
            next();
        } else {
            String packageName = launchManager.getPackageName();
            int uid = launchManager.getAppUid();
            // Launch position and app type are fixed strings, not read from launchManager.
            BiReport.builder()
                    .putKey("da_pkg", packageName)
                    .putKey("da_uid", uid)
                    .putKey("da_launch_status", "no_net")
                    .putKey("da_launch_position", "主界面ICON")
                    //启动类型(虚拟机、云手机),
                    .putKey("da_app_type", "云分身")
                    .apply("da_launch_app");
            Toast.makeText(activity, R.string.cloud_network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
