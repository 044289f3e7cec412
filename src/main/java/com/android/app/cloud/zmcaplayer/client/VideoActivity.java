package com.android.app.cloud.zmcaplayer.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import com.android.app.cloud.zmcaplayer.model.config.LaunchConfigParams;

/**
 * The cloud phone's screen: shows the cloud app that LaunchManager launched. It hands the launch
 * settings and its surface to a CloudConnectManager, which runs the session with the cloud phone.
 */
public class VideoActivity extends Activity {

    private CloudConnectManager connectManager;

    public static void start(Context context, LaunchConfigParams params) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(CloudConnectManager.EXTRA_CONFIG_PARAMS, params);
        // Starting an activity from a non-activity context needs NEW_TASK, otherwise startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchConfigParams params =
                (LaunchConfigParams) getIntent().getSerializableExtra(CloudConnectManager.EXTRA_CONFIG_PARAMS);
        // Without launch settings no session can open, so the screen closes.
        if (params == null) {
            finish();
            return;
        }
        setTitle(params.appName);
        SurfaceView surface = new SurfaceView(this);
        setContentView(surface);
        // The manager holds the application context; this activity is attached separately and
        // passed to initParams and onCreate.
        connectManager = new CloudConnectManager(getApplicationContext());
        connectManager.attachActivity(this);
        connectManager.initParams(this, params);
        // The params and the surface are handed over before onCreate starts the manager.
        connectManager.setSurface(surface);
        connectManager.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (connectManager != null) {
            connectManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The session is paused before super.onPause.
        if (connectManager != null) {
            connectManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While a session exists, back goes to the manager, and the screen does not close by
        // itself.
        if (connectManager != null) {
            connectManager.onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (connectManager != null) {
            // The field is cleared after destroy so that later lifecycle calls skip the manager.
            connectManager.destroy();
            connectManager = null;
        }
        super.onDestroy();
    }
}
