/*
 * Runs the private-space screen, which lists the apps that InitialData returns for type 1 in a
 * grid or, when the adapter holds at most one item, an empty view whose button opens
 * AddGameActivity. Setup goes through the handler: onCreate and onNewIntent post MSG_INIT_LEADER,
 * which registers the package-scoped receiver and then builds the grid adapter. Building the grid,
 * and a downloading-state broadcast, both post MSG_REGISTER_RECEIVER, which enables
 * ShareCenterActivity only when some listed app answers ACTION_SEND for a PMW user. The static
 * deleteMode is shared with the grid, the scroll view and the back key.
 */
package com.mibelor.dualaid.shortcut;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ShareCenterActivity;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.AddGameActivity;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.wra.PMW;
import com.mibelor.glide.GlideHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ResourceUtil3;
import com.galtenor.kxqp.util.ThreadUtil;

import skin.SkinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateSpaceActivity extends StatusBarActivity implements PageNameProvider, EditModeHost, DataChangeListener {

    private ImageView backIcon;
    private UseAppGridView useAppGrid;
    private String mPackageName = null;
    private Context mContext;
    private View titleLayout;
    private View noAppsLayout;
    private View useAppLayout;
    private ImageView noAppsIcon;
    private Button addButton;
    private ImageView gridBanner;
    private AnimScrollView scrollContainer;
    /**
     * Static, so the value outlives this instance and any class can read it; here it is written
     * only through setDeleteMode and read by onKeyDown and the empty-list branches.
     */
    public static boolean deleteMode;
    public static boolean initialized;

    private static final String TAG = "PrivActivity";
    /**
     * What the handler does for each message: MSG_INIT_LEADER builds the receiver and the grid,
     * and MSG_REGISTER_RECEIVER switches ShareCenterActivity on or off, with arg1 equal to 1
     * enabling it.
     */
    private static final int MSG_INIT_LEADER = 1;
    private static final int MSG_REGISTER_RECEIVER = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set, which is why this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        mContext = this;
        GlobalConfig.a(this);
        setContentView(R.layout.oh8);
        // Reports the screen's creation under the name that getPageName returns.
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        mPackageName = getPackageName();
        titleLayout = findViewById(R.id.priv_title_rela);
        scrollContainer = findViewById(R.id.priv_sv_container);
        SkinUtil.setBgColor(scrollContainer, ResourceUtil3.getColor(mContext, "priv_main_color_bg"), "priv_sv_container");
        SkinUtil.setBgColor(findViewById(R.id.ll_priv_root), ResourceUtil3.getColor(mContext, "priv_main_color_bg"), "ll_priv_root");
        noAppsLayout = findViewById(R.id.rl_priv_no_apps);
        // The empty view starts hidden; refreshUseAppList later decides which of it and the grid
        // is shown.
        noAppsLayout.setVisibility(View.GONE);
        TextView noAppsText = findViewById(R.id.priv_tv_no_apps);
        SkinUtil.setTextColor(noAppsText, ResourceUtil3.getColor(mContext, "add_game_app_color"), "priv_tv_no_apps");
        noAppsIcon = findViewById(R.id.priv_iv_no_apps);
        if (noAppsIcon != null) {
            noAppsIcon.setImageDrawable(getResources().getDrawable(R.drawable.nt6));
        }
        addButton = findViewById(R.id.priv_bt_no_apps_add);
        SkinUtil.setBgColor(addButton, ResourceUtil3.getColor(mContext, "priv_button_add_color"), "priv_bt_no_apps_add");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                Intent intent = new Intent(PrivateSpaceActivity.this.mContext, AddGameActivity.class);
                // Nothing here waits for a result: the app picked reaches the lists through the
                // add screen's broadcast.
                intent.putExtra("return_add_result", false);
                PrivateSpaceActivity.this.mContext.startActivity(intent);
                ((Activity) PrivateSpaceActivity.this.mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        useAppLayout = findViewById(R.id.priv_ly_useapp);
        gridBanner = findViewById(R.id.priv_iv_grid_banner);
        if (gridBanner != null) {
            // With MJBManager enabled, the banner is loaded through Glide from one of two remote
            // images chosen by ResourceUtil3.useAltCdn; otherwise a skin drawable is used.
            if (MJBManager.isEnabled()) {
                String url = ResourceUtil3.useAltCdn()
                        ? "https://cdn.example/app_img/28/1601255111205978.jpg"
                        : "https://cdn.example/app_img/30/1601255166201283.jpg";
                GlideHelper.with(mContext).asBitmap().load(url).into(gridBanner);
            } else {
                SkinUtil.setBgDrawable(gridBanner, ResourceUtil3.getDrawable(mContext, "illustration_sz"), "illustration_sz");
            }
        }
        // Grid and receiver setup is posted rather than run inline, so it happens after onCreate
        // returns on the main thread; a delay of 0 still queues it behind messages that are
        // already due.
        Message msg = handler.obtainMessage(MSG_INIT_LEADER);
        msg.arg1 = initialized ? 0 : 1;
        handler.sendMessageDelayed(msg, 0);
        checkPermissions();
    }

    /**
     * 当私密空间初始化且读取到首页的应用时，校验内部APK文件是否存在
     */
    private void checkPermissions() {
        // Before Android M, or for an app targeting below M, permissions are granted at install
        // time, so the files are checked at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            checkApkFiles();
            return;
        }

        boolean hasStorageReady = GlobalConfig.hasStoragePermission(mContext);
        // True when READ_PHONE_STATE has not been granted.
        boolean permitPhoneState = mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
        List<String> permissions = new ArrayList<>();
        if (!hasStorageReady) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permitPhoneState) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // Any missing permission ends here without requesting it and without checking the files;
        // checkPermissions is called only from onCreate, so the check runs again only when the
        // screen is created again.
        if (permissions.size() > 0) {
            return;
        }
        checkApkFiles();
    }

    /**
     * 检查内部APK文件是否存在
     */
    private void checkApkFiles() {
        final InitialData initialData = InitialData.getInstance(mContext);
        List<AppInfo> newAppList = initialData.getAppsByType(1);
        if (newAppList != null && newAppList.size() > 0) {
            boolean needCheckPath = false;
            // Stops at the first missing file, since one missing APK is enough to start the copy,
            // which then looks at every entry again.
            for (int i = 0; i < newAppList.size(); i++) {
                AppInfo appInfo = newAppList.get(i);
                String path = ApkFileHelper.getApkPath(mContext, appInfo.getAppPackageName());
                if (!new File(path).exists()) {
                    needCheckPath = true;
                    break;
                }
            }
            Log.d(TAG, "handleUpdateApkPath: needCheckPath = " + needCheckPath);
            if (needCheckPath) {
                // The loading dialog stays up while copyMissingApks runs on a background thread
                // and is dismissed from there when its loop ends.
                LoadingDialog dialog = LoadingDialog.create();
                dialog.attach(mContext);
                dialog.setMessage(R.string.checking);
                ThreadUtil.runAsync(() -> copyMissingApks(newAppList, dialog));
            }
        }
    }

    /**
     * 拷贝缺失的APK文件
     */
    private void copyMissingApks(List<AppInfo> newAppList, LoadingDialog dialog) {
        for (int i = 0; i < newAppList.size(); i++) {
            AppInfo appInfo = newAppList.get(i);
            String path = ApkFileHelper.getApkPath(mContext, appInfo.getAppPackageName());
            // Each target is checked again, so files that now exist are not copied over; the
            // source path comes from ApkPathHelper and the target from ApkFileHelper, both for the
            // same package name.
            if (!new File(path).exists()) {
                FileUtil.copyFile(ApkPathHelper.getApkPath(mContext, appInfo.getAppPackageName()), path);
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        // Only the first result decides between granted and denied, and an empty result array
        // counts as denied. The pending callback is cleared after it runs, so it fires at most once.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PermissionHelper.pendingCallback != null) {
                PermissionHelper.pendingCallback.onGranted();
                PermissionHelper.pendingCallback = null;
            }
        } else {
            if (PermissionHelper.pendingCallback != null) {
                PermissionHelper.pendingCallback.onDenied();
                PermissionHelper.pendingCallback = null;
            }
            // Only the denial path passes the full arrays on to PermissionHelper.handleResult.
            PermissionHelper.handleResult(mContext, permissions, grantResults, requestCode);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Removing first keeps at most one rebuild pending when several intents arrive close
        // together.
        handler.removeMessages(MSG_INIT_LEADER);
        Message msg = handler.obtainMessage(MSG_INIT_LEADER);
        msg.arg1 = 1;
        handler.sendMessageDelayed(msg, 0);
    }

    /**
     * Created during construction on the main thread with the no-argument constructor, so its
     * messages run on the main looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_LEADER:
                    // The receiver is registered before the grid exists, but both steps run in
                    // this one message on the main thread, where registered receivers are
                    // delivered by default, so no broadcast reaches onReceive before useAppGrid
                    // and useAppAdapter are set.
                    initBackAndReceiver();
                    initUseAppGrid();
                    break;
                case MSG_REGISTER_RECEIVER:
                    PackageManager pm = mContext.getPackageManager();
                    // arg1 carries the share match: 1 enables ShareCenterActivity, and any other
                    // value disables it; DONT_KILL_APP keeps the process running through the
                    // change.
                    if (msg.arg1 == 1) {
                        pm.setComponentEnabledSetting(new ComponentName(mContext.getPackageName(), ShareCenterActivity.class.getName()),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    } else {
                        pm.setComponentEnabledSetting(new ComponentName(mContext.getPackageName(), ShareCenterActivity.class.getName()),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }

                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // ApkFileHelper is attached only between onResume and onPause.
        ApkFileHelper.attach(this);
        if (useAppAdapter != null) {
            IconAnimator iconAnimation = useAppAdapter.getIconAnimation();
            if (iconAnimation != null) {
                iconAnimation.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApkFileHelper.detach();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (useAppAdapter != null) {
            IconAnimator iconAnimation = useAppAdapter.getIconAnimation();
            if (iconAnimation != null) {
                iconAnimation.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (useAppGrid != null) {
            if (useAppAdapter != null) {
                unregisterReceiver(useAppAdapter.receiver);
            }
            useAppGrid.setAdapter(null);
        }
        unregisterReceiver(receiver);
    }

    @Override
    public void onDataChanged() {
        // Sends the init-finish action with the extra "deleteUseAPP", limited to this package by
        // setPackage, before the views are updated.
        Intent intentasdasdasd = new Intent("com.galtenor.kxqp.action.init.finish");
        intentasdasdasd.putExtra("action", "deleteUseAPP");
        intentasdasdasd.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intentasdasdasd);
        // Same split as refreshUseAppList: more than one adapter item shows the grid with the
        // illustrated title, while a count of 0 or 1 shows the empty view, recolours the title and
        // leaves delete mode.
        if (useAppAdapter.getCount() > 1) {
            //隐藏空视图
            noAppsLayout.setVisibility(View.GONE);
            useAppLayout.setVisibility(View.VISIBLE);
            SkinUtil.setBgDrawable(titleLayout, ResourceUtil3.getDrawable(mContext, "illustration_tab"), "illustration_tab");
        } else {
            noAppsLayout.setVisibility(View.VISIBLE);
            SkinUtil.setBgColor(titleLayout, ResourceUtil3.getColor(mContext, "add_title_bg"), "mViewTitle");
            useAppLayout.setVisibility(View.GONE);
            // The adapter is told to leave delete mode only if it was on; setDeleteMode(false)
            // then runs anyway and updates the grid and the scroll view.
            if (deleteMode) {
                useAppAdapter.setIsDelete(false);
            }
            setDeleteMode(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public String getPageName() {
        // Used as the da_activity value of the analytics event sent in onCreate.
        return "私密空间";
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are prefixed with this package name, matching the filter built in
            // initBackAndReceiver.
            String trueAction = mContext.getPackageName() + VersionManager.ACTION_SUFFIX;
            String addbR = mContext.getPackageName() + "add_game";
            if (action.equals(trueAction)) {
                // Only the downloading state does anything: it recomputes the share match the way
                // initUseAppGrid does and rebuilds the list.
                if (intent.getIntExtra("type", 0) == VersionManager.STATE_DOWNLOADING) {
                    ArrayList<AppInfo> list = InitialData.getInstance(mContext).getAppsByType(1);
                    // Drops a toggle that is still waiting, so only the latest result is applied
                    // 10 ms later.
                    handler.removeMessages(MSG_REGISTER_RECEIVER);
                    Message msg = handler.obtainMessage(MSG_REGISTER_RECEIVER);
                    boolean ok = false;
                    if (list != null && list.size() > 0) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("*/*");

                        try {
                            for (int userId : PMW.getInstance().getUserIds()) {
                                List<ResolveInfo> resolveInfoList = PMW.getInstance().queryIntentActivities(userId, shareIntent);
                                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                                    for (ResolveInfo ri : resolveInfoList) {
                                        if (ri == null || ri.resolvePackageName == null) {
                                            continue;
                                        }

                                        for (AppInfo appInfo : list) {
                                            if (appInfo == null) {
                                                continue;
                                            }

                                            // The search stops at the first resolved activity
                                            // whose package is in the list, and ok then breaks out
                                            // of the app, activity and user loops in turn; for
                                            // example, a match found for the first user ends the
                                            // scan without querying the others.
                                            if (ri.resolvePackageName.equals(appInfo.getAppPackageName())) {
                                                ok = true;
                                                break;
                                            }
                                        }
                                        if (ok) {
                                            break;
                                        }
                                    }
                                    if (ok) {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    msg.arg1 = ok ? 1 : 0;
                    handler.sendMessageDelayed(msg, 10);
                    // A null list leaves the grid as it was; otherwise the adapter is put back and
                    // refilled.
                    if (null != list) {
                        useAppGrid.setAdapter(useAppAdapter);
                        refreshUseAppList();
                    }
                }
            } else if (action.equals(addbR)) {

            }

        }
    };

    private AppShortcutGridAdapter useAppAdapter;

    private void initUseAppGrid() {
        useAppGrid = (UseAppGridView) findViewById(R.id.priv_gv_useapp);
        if (MJBManager.isEnabled()) {
            useAppGrid.init(this.mContext);
        }
        String themeSuffix = ResourceUtil3.getThemeSuffix();
        String colorRes = "priv_main_color_bg" + themeSuffix;
        // getIdentifier returns 0 when no colour with the theme-suffixed name exists, and in that
        // case the split-line colour is not set.
        int resColorId = mContext.getResources().getIdentifier(colorRes, "color", mContext.getPackageName());
        if (resColorId != 0) {
            useAppGrid.setSpliteLineColor(mContext.getResources().getColor(resColorId));
        }
        SkinUtil.setBgColor(useAppGrid, ResourceUtil3.getColor(mContext, "home_full_bg"), "priv_gv_useapp");
        useAppGrid.requestFocus();
        if (useAppGrid != null) {
            useAppGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While MainActivity.exitKeyEnabled is set, the first touch of a gesture
                    // broadcasts "dele.app.icon" and is consumed, so the grid does not react to
                    // it; otherwise the touch passes through to the grid.
                    if (MainActivity.exitKeyEnabled) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Intent it = new Intent("dele.app.icon");
                            mContext.sendBroadcast(it);
                            return true;
                        }
                    }
                    return false;
                }
            });
            useAppAdapter = new AppShortcutGridAdapter(mContext);
            useAppAdapter.isPrivate = true;
            useAppAdapter.needAddPlus = true;
            useAppAdapter.needRecomm = false;
            ArrayList<AppInfo> list = InitialData.getInstance(mContext).getAppsByType(1);
            // A null list counts as empty, so no share lookup is made and the toggle message
            // carries 0.
            int count = list == null ? 0 : list.size();
            handler.removeMessages(MSG_REGISTER_RECEIVER);
            //显示分享中心
            Message msg = handler.obtainMessage(MSG_REGISTER_RECEIVER);
            boolean ok = false;
            if (count > 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");

                try {
                    for (int userId : PMW.getInstance().getUserIds()) {
                        List<ResolveInfo> resolveInfoList = PMW.getInstance().queryIntentActivities(userId, shareIntent);
                        if (resolveInfoList != null && resolveInfoList.size() > 0) {
                            for (ResolveInfo ri : resolveInfoList) {
                                if (ri == null || ri.resolvePackageName == null) {
                                    continue;
                                }
                                for (AppInfo appInfo : list) {
                                    if (appInfo == null) {
                                        continue;
                                    }
                                    if (ri.resolvePackageName.equals(appInfo.getAppPackageName())) {
                                        ok = true;
                                        break;
                                    }
                                }
                                if (ok) {
                                    break;
                                }
                            }
                            if (ok) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The enable flag follows the share match computed above.
            msg.arg1 = ok ? 1 : 0;
            // The toggle runs 10 ms later, after this method and the refresh below have finished
            // on the main thread.
            handler.sendMessageDelayed(msg, 10);
            useAppAdapter.setDataChangeListener(this);
            useAppGrid.setAdapter(useAppAdapter);
            View bottomDivider = findViewById(R.id.priv_useapp_bottom_divider);
            if (bottomDivider != null) {
                if (useAppAdapter.getCount() > 0) {
                    bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    bottomDivider.setVisibility(View.GONE);
                }
            }
            refreshUseAppList();
        }
    }

    /**
     * 刷新首页的应用列表
     */
    private void refreshUseAppList() {
        // Reads the type 1 list fresh from InitialData on every call, and a null list is passed to
        // addList as it is.
        List<AppInfo> infoList = InitialData.getInstance(mContext).getAppsByType(1);
        Log.d(TAG, "getUseApp: " + (infoList == null ? null : infoList.size()));
        useAppAdapter.addList(infoList);
        View bottomDivider = findViewById(R.id.priv_useapp_bottom_divider);
        if (bottomDivider != null) {
            if (useAppAdapter.getCount() > 0) {
                bottomDivider.setVisibility(View.GONE);
            } else {
                bottomDivider.setVisibility(View.GONE);
            }
        }
        if (useAppAdapter.getCount() > 1) {
            //隐藏空视图
            noAppsLayout.setVisibility(View.GONE);
            useAppLayout.setVisibility(View.VISIBLE);
            SkinUtil.setBgDrawable(titleLayout, ResourceUtil3.getDrawable(mContext, "illustration_tab"), "illustration_tab");
        } else {
            noAppsLayout.setVisibility(View.VISIBLE);
            SkinUtil.setBgColor(titleLayout, ResourceUtil3.getColor(mContext, "add_title_bg"), "mViewTitle");
            useAppLayout.setVisibility(View.GONE);
            if (deleteMode) {
                useAppAdapter.setIsDelete(false);
            }
            setDeleteMode(false);
        }
    }

    private void initBackAndReceiver() {
        // 注册广播接受器
        IntentFilter filter = new IntentFilter();
        // mPackageName is set in onCreate before the init message is posted, so both actions carry
        // the package prefix.
        String trueActionExit = mPackageName + VersionManager.ACTION_SUFFIX;
        String addIconAction = mPackageName + "add_game";
        filter.addAction(trueActionExit);
        filter.addAction(addIconAction);
        registerReceiver(receiver, filter);
        // 返回
        backIcon = (ImageView) findViewById(R.id.priv_iv_back);
        if (backIcon != null) {
            backIcon.setImageDrawable(getResources().getDrawable(R.drawable.uk8));
            backIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });
        }
    }

    @Override
    public void setDeleteMode(boolean isDeleteMode) {
        deleteMode = isDeleteMode;
        // instanceof is false while useAppGrid is still null, so the grid is skipped before
        // initUseAppGrid has run; scrollContainer, looked up in onCreate, is updated without such
        // a check.
        if (useAppGrid instanceof UseAppGridView) {
            useAppGrid.setDeleState(deleteMode);
        }
        scrollContainer.setDeleState(deleteMode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In delete mode Back does not close the screen: it broadcasts this package's
        // ".action.dele" and consumes the key, and in any other case the default handling applies.
        if (KeyEvent.KEYCODE_BACK == keyCode && deleteMode) {
            sendBroadcast(new Intent(getPackageName() + ".action.dele"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
