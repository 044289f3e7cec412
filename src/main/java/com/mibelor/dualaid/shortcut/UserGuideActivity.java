package com.mibelor.dualaid.shortcut;

import android.os.Bundle;

import com.mibelor.dualaid.BaseActivity;
import com.mibelor.dualaid.R;

/**
 * 使用指南（必读）：主界面横幅里的指南页点开后进入
 */
public class UserGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole guide comes from this layout. The screen adds no logic.
        setContentView(R.layout.activity_user_guide);
    }
}
