package com.android.app.cloud.zmcaplayer.config.launch;

import java.io.Serializable;

/**
 * The settings a cloud session is opened with (CloudConnectManager.initParams); serializable so
 * they travel in an Intent to the video screen or the pre-start service.
 */
public class LaunchParams implements Serializable {
}
