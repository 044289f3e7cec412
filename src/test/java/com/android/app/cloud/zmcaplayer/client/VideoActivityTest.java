package com.android.app.cloud.zmcaplayer.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.android.app.cloud.zmcaplayer.model.config.LaunchConfigParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The cloud phone's screen: it opens on the launch's settings and back leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoActivityTest {

    @Test
    public void opensOnLaunchParamsAndBackLeaves() {
        // The settings travel as a Serializable extra under
        // CloudConnectManager.EXTRA_CONFIG_PARAMS, the same key the launch test reads back from
        // the started intent.
        LaunchConfigParams params = new LaunchConfigParams();
        params.appName = "WeChat";
        params.ip = "127.0.0.1";
        params.port = 18090;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(CloudConnectManager.EXTRA_CONFIG_PARAMS, params);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // The root of the screen must be the SurfaceView itself: only child 0 of the content frame
        // is checked, so wrapping it in a layout fails this.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SurfaceView);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Pause, stop and destroy run after finishing so the teardown path is driven in the order
        // Android would use.
        controller.pause().stop().destroy();
    }
}
