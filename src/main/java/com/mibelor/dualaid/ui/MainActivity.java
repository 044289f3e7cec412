package com.mibelor.dualaid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.app.cloud.ui.CloudFragment;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.SplashActivity;
import com.mibelor.dualaid.shortcut.StatusBarActivity;
import com.mibelor.dualaid.shortcut.UserCenterFragment;
import com.mibelor.dualaid.util.LogUtil;

/**
 * The main screen: hosts MainFragment (the cloned apps) and, on its second tab, CloudFragment (the
 * cloud phone's apps). Opened by the launcher, by the add screen and by the screens that hand a
 * cloned app over to it (extras "pkgName" and "uid": that app is started once the list is up).
 * The launcher's start ("from" hello) shows the splash that the launcher loaded, when one came.
 */
public class MainActivity extends StatusBarActivity implements PageNameProvider {
    private static final String TAG = "MainActivity";
    private static final String FRAGMENT_TAG = "main";
    private static final String CLOUD_TAG = "cloud";
    private static final String USER_CENTER_TAG = "user_center";

    /** Whether "back" on the screens above asks before leaving the app. */
    public static boolean exitKeyEnabled = true;

    public MainFragment mainFragment;
    private ActivityIconHelper activityIconHelper;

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
        findViewById(R.id.grid_tab_apps).setOnClickListener(v -> showTab(false));
        findViewById(R.id.grid_tab_cloud).setOnClickListener(v -> showTab(true));
        findViewById(R.id.usercenter_tab_mine).setOnClickListener(v -> showUserCenter());
        if (savedInstanceState == null && "hello".equals(getIntent().getStringExtra("from"))
                && SplashManager.getInstance().isEnabled()) {
            SplashActivity.launchSplash(this);
        }
        handleLaunchIntent(getIntent());
    }

    /** Shows the cloud tab (its fragment made the first time) or the tab of the cloned apps. */
    public void showTab(boolean cloud) {
        Fragment cloudFragment = getSupportFragmentManager().findFragmentByTag(CLOUD_TAG);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment userCenter = getSupportFragmentManager().findFragmentByTag(USER_CENTER_TAG);
        if (userCenter != null) {
            transaction.hide(userCenter);
        }
        if (cloud) {
            transaction.hide(mainFragment);
            if (cloudFragment == null) {
                transaction.add(R.id.fl_container, new CloudFragment(), CLOUD_TAG);
            } else {
                transaction.show(cloudFragment);
            }
        } else {
            if (cloudFragment != null) {
                transaction.hide(cloudFragment);
            }
            transaction.show(mainFragment);
        }
        transaction.commitNow();
        findViewById(R.id.grid_tab_apps).setSelected(!cloud);
        findViewById(R.id.grid_tab_cloud).setSelected(cloud);
        findViewById(R.id.usercenter_tab_mine).setSelected(false);
    }

    /** Shows the user centre's tab ("mine"), its fragment made the first time. */
    public void showUserCenter() {
        Fragment cloudFragment = getSupportFragmentManager().findFragmentByTag(CLOUD_TAG);
        Fragment userCenter = getSupportFragmentManager().findFragmentByTag(USER_CENTER_TAG);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(mainFragment);
        if (cloudFragment != null) {
            transaction.hide(cloudFragment);
        }
        if (userCenter == null) {
            transaction.add(R.id.fl_container, new UserCenterFragment(), USER_CENTER_TAG);
        } else {
            transaction.show(userCenter);
        }
        transaction.commitNow();
        findViewById(R.id.grid_tab_apps).setSelected(false);
        findViewById(R.id.grid_tab_cloud).setSelected(false);
        findViewById(R.id.usercenter_tab_mine).setSelected(true);
    }

    /** The cloud tab's fragment, null until that tab was opened. */
    public CloudFragment getCloudFragment() {
        return (CloudFragment) getSupportFragmentManager().findFragmentByTag(CLOUD_TAG);
    }

    @Override
    public String getPageName() {
        return MainFragment.PAGE_NAME;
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

    public ActivityIconHelper getActivityIconHelper() {
        if (activityIconHelper == null) {
            activityIconHelper = new ActivityIconHelper(this);
        }
        return activityIconHelper;
    }
}
