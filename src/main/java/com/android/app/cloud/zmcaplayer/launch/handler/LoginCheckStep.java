package com.android.app.cloud.zmcaplayer.launch.handler;

import android.app.Activity;
import android.content.Context;

import com.android.app.cloud.event.EventManager;
import com.android.app.cloud.json.ToastUtil;
import com.android.app.cloud.zmcaplayer.launch.LaunchManager;
import com.example.bytedancebi.BiReport;

/**
 * Launch step for the spaces that need an account: a logged-in user goes on, anyone else is asked
 * to log in and the launch stops.
 */
public class LoginCheckStep extends LaunchHandler {

    public LoginCheckStep(Context activity, LaunchManager launchManager) {
        super(activity, launchManager);
    }

    @Override
    public void start() {
        if (EventManager.getInstance().checkHasLogin(activity)) {
            next();
            return;
        }
        // Records that this launch stopped for lack of a login.
        BiReport.builder()
                .putKey("da_pkg", launchManager.getPackageName())
                .putKey("da_uid", launchManager.getAppUid())
                .putKey("da_launch_status", "no_login")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");
        ToastUtil.show(activity, "请先登录");
        // A context that is not an Activity gets only the toast; the launch stops either way.
        if (activity instanceof Activity) {
            EventManager.getInstance().jumpToLogin((Activity) activity);
        }
    }
}
