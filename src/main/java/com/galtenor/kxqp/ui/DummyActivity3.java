/*
 * Activity with no content that closes itself 500 ms after each resume, using ThreadUtil to post
 * the delayed finish.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

public class DummyActivity3 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DummyActivity3", "onCreate: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DummyActivity3", "onResume: ");
        // Each resume posts another delayed finish, and none of them is cancelled.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("DummyActivity3", "run: finish");
                finish();
            }
        }, 500);
    }
}
