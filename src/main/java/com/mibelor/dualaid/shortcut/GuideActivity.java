package com.mibelor.dualaid.shortcut;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mibelor.dualaid.BaseActivity;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ui.MainActivity;

/**
 * The guide shown once after the first start: "Start" records that the guide was seen and that
 * the launcher has navigated ("hello" preferences, read by HelloActivity), then opens the main
 * screen with the display style the launcher passed on.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_start).setOnClickListener(v -> openMain());
    }

    private void openMain() {
        SharedPreferences helloPrefs = getSharedPreferences("hello", MODE_PRIVATE);
        // apply() writes to disk in the background, but the values are in memory at once, so a
        // read in this process sees them straight away.
        helloPrefs.edit().putBoolean("guide_viewed", true).putBoolean("nav", true).apply();
        Intent intent = new Intent(this, MainActivity.class);
        // -1 when the launcher passed no style; the value is passed on either way.
        intent.putExtra("defDisplayStyle", getIntent().getIntExtra("defDisplayStyle", -1));
        intent.putExtra("from", "guide");
        startActivity(intent);
        // Closing the guide keeps back on the main screen from returning to it.
        finish();
    }
}
