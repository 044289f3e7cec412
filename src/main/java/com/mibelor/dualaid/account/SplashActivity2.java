package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The splash shown before a cloned app starts when a splash ad is due. With no ad to show it
 * closes at once, and the launch goes on.
 */
public class SplashActivity2 extends BaseFragmentActivity {

    public static void start(Activity activity) {
        // Called with an activity, so no NEW_TASK flag is needed.
        activity.startActivity(new Intent(activity, SplashActivity2.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in onCreate closes it before it is shown, and the caller's launch goes on.
        finish();
    }
}
