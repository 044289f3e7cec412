/*
 * Shows the reward ad in landscape, reusing the base activity's setup, loading and lifecycle flow
 * but building a RewardTemplateLandCard as the controller. It locks orientation after the base
 * setup and, on each resume, applies its own sticky immersive fullscreen flags after the base
 * class's system UI hiding.
 */
package com.lormeno.priory.templatead.ad;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.common.AdLogger;

import app.reward2.RewardTemplateLandCard;

import com.lormeno.priory.templatead.base.AdActivity;

public class RewardLandscapeADActivity extends AdActivity {

    @Override
    public void createAdView() {
        // Called from the base onCreate once listenerWrapper is built; unlike the base version,
        // the mute flag is not passed on.
        adController = new RewardTemplateLandCard(this, adContainer, listenerWrapper);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already built the containers and started the load.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Applied after super.onResume, so these flags, with IMMERSIVE_STICKY, replace the
            // base hideSystemUi ones.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } catch (Throwable ex) {
            AdLogger.error("IFLY_AD_SDK", "hide bottom menu error: " + ex);
        }

    }
}
