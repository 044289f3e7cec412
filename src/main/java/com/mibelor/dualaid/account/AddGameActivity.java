/*
 * Hosts AddGameFragment in a screen that runs in one of two modes, picked by the boolean extra
 * "return_add_result". In result mode (from newIntent, or when the extra is missing), a picked app
 * is handed back to the caller as this activity's OK result, either through deliverAddResult or by
 * passing on FindActivity's result. In start mode, search opens FindActivity plainly and
 * deliverAddResult refuses. The system back key records a statistics flag before closing. Teardown
 * clears AddGameFragment.recentPackage and unregisters the ReportReceiver only if it was
 * registered.
 */
package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platforms.FindActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ReportReceiver;

/**
 * 添加游戏页面
 */
public class AddGameActivity extends BaseFragmentActivity {

    private AddGameFragment addGameFragment;

    private boolean isReceiverRegistrated;
    private ActivityResultLauncher<Intent> launcher;

    @NonNull
    @Override
    public String getPageName() {
        return "添加列表界面";
    }

    /**
     * Use with startActivityForResult or a launcher: the true extra puts the screen in result
     * mode.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AddGameActivity.class);
        intent.putExtra("return_add_result", true);
        return intent;
    }

    /**
     * Opens the add screen from activity without asking for its result: the app that is picked
     * reaches the main list through the add screen's broadcast.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AddGameActivity.class);
        intent.putExtra("return_add_result", false);
        activity.startActivity(intent);
    }

    /**
     * Defaults to true, so an intent built without the extra behaves like one from newIntent.
     */
    private boolean returnsAddResult() {
        return getIntent().getBooleanExtra("return_add_result", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The launcher is registered in onCreate because registerForActivityResult must be called
        // before the activity reaches STARTED; onAddResult forwards what FindActivity returns.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onAddResult);
        BiReport.launchFromOther = false;
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        setContentView(R.layout.activity_add_game);
        // Keeps whether registration succeeded so onDestroy unregisters only in that case.
        isReceiverRegistrated = ReportReceiver.getInstance().register(this);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.iv_search).setOnClickListener(this::onSearchClick);
        addGameFragment = new AddGameFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(0, 0, 0, 0)
                .replace(R.id.fl_container, addGameFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through exitWithFilter, unlike the toolbar back icon.
        exitWithFilter();
    }

    /**
     * Only an OK result that carries data is passed to this activity's caller, and the screen then
     * closes; a cancel leaves the add screen open.
     */
    private void onAddResult(ActivityResult activityResult) {
        Intent data = activityResult.getData();
        LogUtil.b("AddGameActivity", "registerForActivityResult: " + activityResult.getResultCode() + ", " + data);
        if (activityResult.getResultCode() == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * 将添加列表结果返回
     */
    public boolean deliverAddResult(Intent data) {
        // Sets the OK result but does not finish, so the caller decides when to close; false means
        // start mode and no result was set.
        boolean returnsAddResult = returnsAddResult();
        LogUtil.b("AddGameActivity", "deliverAddResult: " + returnsAddResult + ", " + data);
        if (!returnsAddResult) return false;
        setResult(Activity.RESULT_OK, data);
        return true;
    }

    /**
     * Closes without writing the "isFilter" flag or the zoom-out animation used by exitWithFilter.
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onSearchClick(View view) {
        boolean returnsAddResult = returnsAddResult();
        if (returnsAddResult) {
            launcher.launch(FindActivity.createIntent(this));
        } else {
            startActivity(new Intent(this, FindActivity.class));
        }
    }

    private void exitWithFilter() {
        // Stores "isFilter" = true in the "statistics" preferences before closing; the zero enter
        // animation and zoom_out exit are applied after finish.
        getSharedPreferences("statistics",
                Context.MODE_PRIVATE).edit().putBoolean(
                "isFilter", true).apply();
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recentPackage is static, so it is cleared here so a later instance starts with an empty
        // list.
        AddGameFragment.recentPackage.clear();
        if (isReceiverRegistrated) {
            ReportReceiver.getInstance().unregister(this);
        }
    }
}
