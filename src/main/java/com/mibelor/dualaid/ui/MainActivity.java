package com.mibelor.dualaid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.util.LogUtil;

/**
 * The main screen: hosts MainFragment (the cloned apps). Opened by the launcher, by the add
 * screen and by the screens that hand a cloned app over to it (extras "pkgName" and "uid": that
 * app is started once the list is up).
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";
    private static final String FRAGMENT_TAG = "main";

    /** Whether "back" on the screens above asks before leaving the app. */
    public static boolean exitKeyEnabled = true;

    public MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, mainFragment, FRAGMENT_TAG)
                    .commitNow();
        }
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    /** Starts the cloned app that the intent names, if it names one. */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String pkg = intent.getStringExtra("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        int uid = intent.getIntExtra("uid", 0);
        LogUtil.info(TAG, "handleLaunchIntent: from = " + intent.getStringExtra("from") + ", " + pkg + ", " + uid);
        intent.removeExtra("pkgName");
        mainFragment.launchAppByPkg(pkg, uid);
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }
}
