package com.android.app.cloud.zmcaplayer.launch.handler;

import android.content.Context;

import com.android.app.cloud.zmcaplayer.launch.LaunchManager;

/**
 * Launch step of the MJB (vest) builds. It notes which space is being launched; toCleanMaster,
 * when set for that space, makes the next engine query of that space check its storage use
 * (QueryEngineHandler reads and clears it).
 */
public class MjbStep extends LaunchHandler {

    /**
     * Static, so it is shared by all launches; the latest launch wins.
     */
    public static boolean toCleanMaster = false;
    /**
     * Stays -1 until a launch reaches this step.
     */
    public static int launchUid = -1;

    public MjbStep(Context activity, LaunchManager launchManager) {
        super(activity, launchManager);
    }

    @Override
    public void start() {
        launchUid = launchManager.getAppUid();
        next();
    }
}
