package com.lormeno.priory.templatead.ad;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.lormeno.priory.templatead.base.AdActivity;

/** Portrait variant of the reward ad screen: the base screen's reward view, in portrait. */
public class RewardPortraitADActivity extends AdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the base screen is built first and then locked to
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
