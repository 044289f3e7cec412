/*
 * Runs a search screen for picking a known app to add. onCreate loads a filtered app list, and
 * each edit of the search box posts a message to a main-thread handler that matches titles without
 * regard to case and fills a grid adapter. Tapping a result passes through restriction checks, an
 * optional upload dialog and an existing-app dialog before addApp runs on a worker thread. addApp
 * builds the add intent and either returns it as the activity result or broadcasts it. Typed
 * keywords are collected in sets shared by the text watcher, the handler and onPause, and are
 * posted to a search endpoint on an IO thread: keywords with no hits at once, the rest on pause.
 */
package com.mibelor.dualaid.platforms;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import device.DeviceInfo;

import com.android.app.game.SearchGameListUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AppFlags;
import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RequestParams;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.AccountManager;
import com.mibelor.dualaid.account.AddGameFragment;
import com.mibelor.dualaid.account.AddStatistics;
import com.mibelor.dualaid.account.AddStatus;
import com.mibelor.dualaid.account.AppListScanner;
import com.mibelor.dualaid.account.BaseFragmentActivity;
import com.mibelor.dualaid.account.DialogFactory;
import com.mibelor.dualaid.account.DialogManager;
import com.mibelor.dualaid.account.ExistDialogUtil;
import com.mibelor.dualaid.account.GameConverter;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.account.ToastHelper;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.account.UploadInfo;
import com.mibelor.dualaid.account.VipChecker;
import com.mibelor.dualaid.interstitial.MinifyUtil;
import com.mibelor.dualaid.shortcut.AppShortcutGridAdapter;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.info.DAI;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.SearchModel;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.galtenor.kxqp.util.RetrofitHelper;
import com.galtenor.kxqp.util.AddAppSourceHelper;
import pkg.PackageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import constants.PackageConstants;

public class FindActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String[] SCANNER_PACKAGES = AppListScanner.scannerPackages;
    public static final String[] EXCLUDED_PACKAGES = {
            "com.google.android.gms",
            "com.google.android.play.games",
            "com.android.vending",
            "com.qihoo360.mobilesafe"
    };


    /**
     * Set to this activity in onCreate before the views are built; the adapter, the handler and
     * the add flow all read it for resources, preferences and services.
     */
    public Context context;
    public ImageView backView;
    public View cancelView;
    public LinearLayout inputLayout;
    public EditText searchInput;
    public ImageView clearView;
    public GridView resultGrid;
    public ScrollView resultScroll;
    public FrameLayout containerLayout;
    public View emptyView;
    public TextView detailView;

    /**
     * Assigned only by queryAppList, which runs when either restriction list in preferences is
     * empty; addApp reads it when a package counts as already added.
     */
    public VersionManager downloadManager;
    public ResultAdapter resultAdapter;

    /**
     * Candidate apps loaded once in onCreate after null entries and blacklisted packages are
     * removed; every search scans this list.
     */
    public List<AppInfo2> localList = new ArrayList<>();
    /**
     * Titles matching the current keyword; rebuilt by each search and cleared when the box is
     * emptied, then copied into the adapter.
     */
    public List<AppInfo2> matchedList = new ArrayList<>();

    public List<String> recentKeywords = new ArrayList<>();

    /**
     * Keywords the user settled on: the longest text before a deletion, the input at a result tap,
     * or the text left on pause. The watcher and onPause keep out entries of 21 characters or
     * more, but a tap adds the input at any length.
     */
    public Set<String> searchHistory = new HashSet<>();
    /**
     * Keywords already delivered by a successful report in onPause; they are subtracted before the
     * next report so they are not sent again.
     */
    public Set<String> sentHistory = new HashSet<>();
    /**
     * Time in ms of the last click accepted by isFastClick; it is zero until the first click, so
     * the first click is always accepted.
     */
    public long lastClickTime;

    /**
     * Keywords already reported as having no match, so each failed keyword is reported at most
     * once while the activity lives.
     */
    public Set<String> noResultKeywords = new HashSet<>();
    /**
     * Trimmed text from the previous watcher call; it starts empty so the first edit counts as
     * growth.
     */
    public String currentText = "";
    public String keyword;
    /**
     * Last text seen while the input was growing or unchanged in length; when the text shrinks,
     * this value is taken as a finished keyword.
     */
    public String previousText;

    /**
     * Snapshot, taken in onCreate, of whether any payment route or VIP state was available; addApp
     * compares it with a fresh check.
     */
    public boolean hasPayRights;
    /**
     * While true, search messages are postponed in 500 ms steps instead of running.
     */
    public boolean busy = false;

    public final int hotTypeCode = 1;
    public final int searchTypeCode = 2;
    public final int failTypeCode = 3;
    public final int tellOurTypeCode = 4;

    /**
     * Report types passed to reportKeywords; sendKeywordReport maps 1, 2 and 3 to "hot", "search"
     * and "fail", and 4 (tellOurTypeCode) to "tell_our".
     */
    public final int hotType = 1;
    public final int searchType = 2;
    public final int failType = 3;


    /**
     * Handler message codes. They are final ints set from constants, which makes them constant
     * variables, and that is what lets the handler's switch use them as case labels.
     */
    public final int whatSearch = 1;
    public final int whatShowDialog = 2;
    public final int whatAddGame = 3;

    /**
     * Bound to the main looper so the text watcher and the addApp worker can both hand work to it.
     * Every sender removes pending messages of the same code before sending, so at most one of
     * each code is queued.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LogUtil.debug("FindActivity", "handleMessage: " + msg.what);
            switch (msg.what) {
                // Asks the user to log in or pay; the login button text is null when the user is
                // already logged in. The positive button opens login and the negative button opens
                // the pay screen.
                case whatShowDialog:
                    String title = context.getString(R.string.add_game_dialog);
                    String sure = context.getString(R.string.add_dialog_sure);
                    boolean login = AccountManager.getInstance().isLoggedIn(context);
                    String loginTxt = login ? null : context.getString(R.string.add_dialog_login);
                    Dialog dialog = DialogFactory.createAddDialog(context, title, login, loginTxt, sure, new DialogFactory.DialogListener2() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            FindActivity.this.openAccountActivity();
                        }

                        @Override
                        public void onNegative(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            FindActivity.this.openPayActivity();
                        }
                    });
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (dialog != null) {
                        // The dialog is shown only when the context is an activity that is not
                        // finishing, because showing a dialog on a finishing activity's window
                        // fails.
                        if (context instanceof Activity) {
                            if (!((Activity) context).isFinishing())
                                dialog.show();
                        }
                    }
                    break;
                // Broadcasts "<own package>add_game" with the package, but only when the add was
                // not already returned as an activity result.
                case whatAddGame:
                    if (!isReturnAddResult()) {
                        String pkg = (String) msg.obj;
                        final Intent intent = new Intent(FindActivity.this.getPackageName() + "add_game");
                        intent.putExtra("pkg", pkg);
                        sendBroadcast(intent);
                    }
                    break;
                case whatSearch:
                    // A handled Message is recycled once handleMessage returns, so a copy is
                    // queued instead of resending msg. Removing the queued searches first leaves
                    // only this latest text pending.
                    if (busy) {
                        uiHandler.removeMessages(whatSearch);
                        Message m = new Message();
                        m.what = msg.what;
                        m.obj = msg.obj;
                        m.arg1 = msg.arg1;
                        m.arg2 = msg.arg2;
                        uiHandler.sendMessageDelayed(m, 500);
                        return;
                    }
                    keyword = (String) msg.obj;

                    if (TextUtils.isEmpty(keyword)) {
                        return;
                    }
                    matchedList.clear();
                    LogUtil.debug("FindActivity", "handleMessage: mLocalList size = " + localList.size());
                    // Case-insensitive substring match on the title, using the default locale; for
                    // example "Cla" matches both "Clash Land" and "Oracle". Entries without a
                    // title are skipped.
                    for (int i = 0; i < localList.size(); i++) {
                        String appName = localList.get(i).title;
                        if (appName != null) {
                            String checkName = appName.toLowerCase();
                            String checkKeyword = keyword.toLowerCase();
                            if (checkName.contains(checkKeyword)) {
                                matchedList.add(localList.get(i));
                            }
                        }
                    }

                    if (!matchedList.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                    }

                    resultScroll.setVisibility(View.VISIBLE);
                    containerLayout.setVisibility(View.GONE);

                    // A keyword with no hits is reported as a failure only when it is under 21
                    // characters and was not reported before. For example, "zzz" is sent once,
                    // while a pasted 25-character keyword is never sent.
                    if (matchedList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        if (!(keyword.length() >= 21 || noResultKeywords.contains(keyword))) {
                            noResultKeywords.add(keyword);
                            Set<String> noResultTitles = new HashSet<>();
                            noResultTitles.add(keyword);
                            reportKeywords(noResultTitles, failType, null);
                        }
                    }

                    // The adapter copies the list, so the next search clearing matchedList does
                    // not empty the grid before setData runs.
                    resultAdapter.setData(matchedList);
                    resultAdapter.notifyDataSetChanged();

                    // With exactly one hit, the restriction check runs without a toast and, if the
                    // app is listed, shows the reason in detailView straight away. The preference
                    // reads below only feed the log.
                    if (matchedList!=null && matchedList.size() == 1) {
                        AppInfo2 app = matchedList.get(0);
                        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
                        String account = sp.getString("crash_list", "");
                        String update = sp.getString("account_list", "");
                        LogUtil.debug("FindActivity", "onClick: " + account + ", " + update);

                        checkRestrictedApp(app,false);
                    }
                    break;

            }
        }
    };
    @Override
    @NonNull
    public String getPageName() {
        // Page label sent as da_activity in the BI event recorded by onCreate.
        return "添加列表搜索页";
    }

    /**
     * Builds an intent that opens the search with results returned to the caller through setResult
     * instead of broadcasts.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FindActivity.class);
        intent.putExtra("return_add_result", true);
        return intent;
    }

    /**
     * Starts the add flow: the statistics calls run on the caller's thread and the rest on a
     * chained worker. The worker finds the save path and APK version, builds the add intent with
     * pay, game and package extras, and delivers it by setResult or by broadcast. It then saves
     * the app as recent, posts whatAddGame, stops the main package if it is installed, and closes
     * the screen. Any exception is printed, and the flow stops where it failed.
     */
    public final void addApp(final AppInfo2 app) {
        LogUtil.debug("FindActivity", "addApp: " + app.getAppPackageName());

        // Source is 6 when AddStatistics reports its source enabled, otherwise 5.
        int source = AddStatistics.isSourceEnabled() ? 6 : 5;
        AddStatistics.setSource(source);
        AddStatistics.recordPackage(app.packageName);
        StatisticUtil.reportAddStart(context);

        ThreadPoolHelper.executeChainedComputation(() -> {
            try {
                String savePath = AddAppSourceHelper.prepareForAdd(context, app, false);

                boolean isAdded = isAlreadyAdded(app.packageName);
                LogUtil.debug("FindActivity", "run: checkAlreadyAdd = " + isAdded);

                // Rewrites the app's entry in both the app list and the upgrade list with gtype 5,
                // cid 0 and the new save path.
                if (isAdded) {
                    Map<String, String> editMap = new HashMap<>();
                    editMap.put("gtype", String.valueOf(5));
                    editMap.put("cid", String.valueOf(0));
                    editMap.put("savepath", savePath);

                    downloadManager.editAppList(app.appId, app.packageName, editMap, downloadManager.getAppListFilePath(app.configType, false));
                    downloadManager.editAppList(app.appId, app.packageName, editMap, downloadManager.getUpgradeListConfigPath());
                }

                String apkInfo = null;
                // Prefers package info read from the prepared APK and falls back to the installed
                // package. A missing package throws and is caught, leaving apkInfo null. Example:
                // "com.x.y" with version "2.1" gives "com.x.y/2.1".
                try {
                    PackageInfo packageInfo = AddAppSourceHelper.getPackageInfoForApk(context, app.packageName);
                    if (packageInfo == null) {
                        packageInfo = context.getPackageManager().getPackageInfo(app.packageName, 0);
                    }
                    apkInfo = app.packageName + (packageInfo != null ? "/" + packageInfo.versionName : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.debug("FindActivity", "run: apkInfo = " + apkInfo);

                // An already-added package gets the login-or-pay dialog instead of an add.
                if (isAlreadyAdded(app.packageName)) {
                    uiHandler.removeMessages(whatShowDialog);
                    Message message = uiHandler.obtainMessage(whatShowDialog);
                    uiHandler.sendMessage(message);
                    return;
                }
                final Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_ADD_SUFFIX);
                // The type extra is TYPE_ADD_CHECKED once the minify prompt has been shown, and
                // TYPE_ADD_NORMAL otherwise.
                if (MinifyUtil.isMinifyShown(context)) {
                    intent.putExtra("type", VersionManager.TYPE_ADD_CHECKED);
                } else {
                    intent.putExtra("type", VersionManager.TYPE_ADD_NORMAL);
                }

                // True when Alipay or WeChat is available or the user is VIP or SVIP.
                boolean pay = PU.isAlipayAvailable(context) || PU.isWechatAvailable(context)
                        || VipChecker.isVip(context) || VipChecker.isSvip(context);

                intent.putExtra("pay", pay);
                intent.putExtra("game", GameConverter.convert(app));
                intent.putExtra("pkg", app.packageName);
                intent.putExtra("appPkgName", "" + app.getAppPackageName());

                boolean hasPayRights = PU.isWechatAvailable(context)
                        || PU.isAlipayAvailable(context)
                        || VipChecker.isVip(context)
                        || VipChecker.isSvip(context);
                // If pay rights appeared since onCreate took its snapshot, the pay-sync flag is
                // cleared.
                if (hasPayRights && !this.hasPayRights) AppFlags.payStateSynced = false;
                LogUtil.debug("FindActivity", "run: sendBroadcast = " + intent);
                // Adding the main package also records its add time.
                if (TextUtils.equals(app.packageName, PackageConstants.MAIN_PACKAGE)) {
                    DualaidApkInfoUser.setAddMmTime(context);
                }

                // In return mode the intent goes back to the caller; otherwise the same intent is
                // broadcast.
                if (isReturnAddResult()) {
                    setResult(RESULT_OK, intent);
                } else {
                    sendBroadcast(intent);
                }
                AddGameFragment.saveRecentApp(context, app.packageName);

                uiHandler.removeMessages(whatAddGame);
                Message msg = uiHandler.obtainMessage(whatAddGame);
                msg.obj = app.packageName;
                uiHandler.sendMessage(msg);

                // An installed main package, detected by a non-empty path from PMW, is stopped
                // after being added.
                if (app.packageName.equals(PackageConstants.MAIN_PACKAGE)) {
                    boolean installed = !TextUtils.isEmpty(GameUtil.getPathFrom(PMW.getInstance().getAppInfo(PackageConstants.MAIN_PACKAGE, 0)));
                    if (installed) {
                        PlatSdk.stopPackage(context, PackageConstants.MAIN_PACKAGE, 0);
                    }
                }
                // Return mode only closes this screen; otherwise the main screen is opened and a
                // finishself broadcast is sent.
                if (isReturnAddResult()) {
                    finish();
                } else {
                    finishAndGoMain();

                    final Intent finishIntent = new Intent("com.galtenor.kxqp.action.finishself");
                    context.sendBroadcast(finishIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads two ";"-separated package lists from the appsConfig preferences and reports whether
     * the app is in either. The crash list is checked first, so a package in both shows only the
     * crash message. Matching is exact per entry: "a.b;c.d" matches "c.d" but not "c". On a hit,
     * the message goes into detailView, plus a toast when hasToast is true.
     */
    public final boolean checkRestrictedApp(AppInfo2 app, boolean hasToast) {
        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String crashList = sp.getString("crash_list", "");
        String accountList = sp.getString("account_list", "");
        LogUtil.debug("FindActivity", "onClick: " + crashList + ", " + accountList);
        if (!TextUtils.isEmpty(crashList) && Arrays.asList(crashList.split(";")).contains(app.packageName)) {
            String msg = context.getString(R.string.result_into_crash);
            if (hasToast) ToastUtil.showToast(context, msg);
            if (null != detailView) {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(msg);
            }
            return true;
        }

        if (!TextUtils.isEmpty(accountList) && Arrays.asList(accountList.split(";")).contains(app.packageName)) {
            String msg = context.getString(R.string.result_into_account);
            if (hasToast) ToastUtil.showToast(context, msg);
            if (null != detailView) {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(msg);
            }
            return true;
        }

        return false;
    }

    /**
     * Opens login with a slide-in animation while this activity stays open beneath it.
     */
    public final void openAccountActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Opens the new VIP pay activity when the new pay mode is enabled, otherwise
     * PayMoreCountsActivity; both are resolved in this app's package.
     */
    public final void openPayActivity() {
        String pageActName = PayMoreCountsActivity.class.getName();
        if (GlobalConfig.isNewPayEnabled(context)) {
            pageActName = "com.galtenor.kxqp.pay.ali.NewPayVipActivity";
        }
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), pageActName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }


    /**
     * Defaults to true, so add results are returned by setResult unless the launching intent sets
     * the extra to false.
     */
    public final boolean isReturnAddResult() {
        return getIntent().getBooleanExtra("return_add_result", true);
    }

    /**
     * Sets RESULT_OK with the intent only in return mode, and reports whether it did.
     */
    public boolean setAddResult(Intent intent) {
        if (!isReturnAddResult()) {
            return false;
        }
        setResult(RESULT_OK, intent);
        return true;
    }

    /**
     * Closes the search, then opens MainActivity with the slide-left animation.
     */
    public final void finishAndGoMain() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }



    /**
     * Binds the views and places AddGameFragment in the container shown while the box is empty. It
     * then wires the clicks and the text watcher; tags 1 and 2 select what onClick does, which is
     * to close or to clear the input.
     */
    public final void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        cancelView = findViewById(R.id.tv_cancel);
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
        searchInput = (EditText) findViewById(R.id.et_input);
        clearView = (ImageView) findViewById(R.id.iv_clear);
        resultGrid = (GridView) findViewById(R.id.gv_result);
        resultScroll = (ScrollView) findViewById(R.id.sv_result);
        containerLayout = (FrameLayout) findViewById(R.id.fl_container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new AddGameFragment();
        // commitAllowingStateLoss lets the commit go ahead even after state was saved, at the cost
        // of losing it on restore.
        ft.setCustomAnimations(0, 0, 0, 0).replace(R.id.fl_container, fragment).commitAllowingStateLoss();
        detailView = (TextView) findViewById(R.id.tv_detail);
        emptyView = findViewById(R.id.fl_null);
        emptyView.setVisibility(View.GONE);

        backView.setOnClickListener(this);
        backView.setTag(1);
        cancelView.setOnClickListener(this);
        cancelView.setTag(1);
        clearView.setOnClickListener(this);
        clearView.setTag(2);

        resultAdapter = new ResultAdapter();
        resultGrid.setAdapter(resultAdapter);

        searchInput.requestFocus();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Tracks growth and shrinkage of the trimmed text to capture finished keywords, then
            // either shows the fragment when the box is empty or posts a search. Example: typing
            // "cla", "clas" and then "clash" keeps previousText at "clash"; deleting back to
            // "clas" adds "clash" to searchHistory.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();

                if (detailView != null) {
                    detailView.setVisibility(View.GONE);
                }

                if (currentText != null) {
                    if (TextUtils.isEmpty(text)) {
                        text = "";
                    }
                    if (text.length() >= currentText.length()) {
                        previousText = text;
                    } else {
                        // Keywords of 21 characters or more are not recorded.
                        if (previousText.length() < 21) {
                            searchHistory.add(previousText);
                        }
                    }
                }

                currentText = text;

                // Empty text clears the results and swaps the grid back for the fragment
                // container.
                if (TextUtils.isEmpty(text)) {
                    matchedList.clear();
                    resultAdapter.setData(matchedList);
                    resultAdapter.notifyDataSetChanged();

                    containerLayout.setVisibility(View.VISIBLE);
                    resultScroll.setVisibility(View.GONE);
                } else {
                    // Any search still queued is dropped so only the newest text is matched.
                    uiHandler.removeMessages(whatSearch);
                    Message msg = uiHandler.obtainMessage(whatSearch);
                    msg.obj = text;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        setContentView(R.layout.activity_search);

        initViews();
        // This snapshot is compared in addApp to notice pay rights gained while this screen was
        // open.
        boolean hasPayRights = PU.isWechatAvailable(context)
                || PU.isAlipayAvailable(context)
                || VipChecker.isVip(context)
                || VipChecker.isSvip(context);
        this.hasPayRights = hasPayRights;

        SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String account = sp.getString("crash_list", "");
        String update = sp.getString("account_list", "");
        // The restriction lists are fetched in the background when either one is missing; a search
        // made before they arrive finds nothing restricted.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(update)) {
            ThreadPoolHelper.executeIo(this::queryAppList);
        }

        // Copies the shared list before filtering, so the removal below acts on the copy.
        ArrayList<AppInfo2> safeList = new ArrayList<>(SearchGameListUtil.getLocalList());
        AddAppSourceHelper.removeZhuoyitongEntries(context, safeList);
        ArrayList<AppInfo2> resultList = new ArrayList<>();
        for (AppInfo2 entry : safeList) {
            if (entry == null) continue;
            if (SearchGameListUtil.isBlackListed(context, entry.packageName)) continue;
            resultList.add(entry);
        }
        LogUtil.debug("FindActivity", "onCreate: " + safeList.size() + ", " + resultList.size());

        localList.addAll(resultList);
    }



    @Override
    public void onClick(View v) {
        // Tags come from initViews: tag 1 on back and cancel closes the screen, and tag 2 on the
        // clear icon empties the input, which makes the watcher restore the fragment.
        int tag = (int) v.getTag();
        switch (tag) {
            case 1:
                finish();
                break;
            case 2:
                searchInput.setText("");
                emptyView.setVisibility(View.GONE);
                break;
        }
    }

    // Returns true when called again within one second of the last accepted click.
    public final boolean isFastClick() {
        // Example: with a click accepted at 0 ms, a tap at 900 ms is refused, and one at 1000 ms
        // is accepted and becomes the new reference.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * Sets the grid height by hand so the grid can sit inside the ScrollView: (count + 1) rows
     * times the first item's measured height plus 10 dp. Example: 3 items of 60 px each, with 10
     * dp = 30 px at density 3, give 4 × 90 = 360 px. With no items the height is 0.
     */
    public final void resizeGridHeight(GridView mGridView)
    {
        int col = mGridView.getNumColumns(); // 获取列数
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        if (mGridView.getAdapter().getCount() == 0)
        {
            params.height = 0;
            return;
        }
        View itemView = mGridView.getAdapter().getView(0, null, mGridView);
        // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height.
        itemView.measure(0, 0);
        int itemHeight = itemView.getMeasuredHeight()
                + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int row = mGridView.getAdapter().getCount() + 1;
        params.height = row * itemHeight;
    }

    /**
     * Posts device, build and keyword data as JSON to the search URL and blocks until the reply,
     * which is why it is called through reportKeywords on an IO thread. An unknown type returns
     * without sending. The callback runs on that worker thread: onFailed for an empty reply,
     * onSuccess otherwise; an exception is printed and skips the callback.
     */
    public final void sendKeywordReport(final int type, final Set<String> keyList, final HttpClient.HttpCallback callback) {
        try {
            String typeValue = "";
            switch (type) {
                case hotType:
                    typeValue = "hot";
                    break;
                case searchType:
                    typeValue = "search";
                    break;
                case failType:
                    typeValue = "fail";
                    break;
                case tellOurTypeCode:
                    typeValue = "tell_our";
                    break;
            }
            if (TextUtils.isEmpty(typeValue)) return;

            JSONObject json = new JSONObject();
            json.put("aid", PhoneInfoUser.getAid(context));
            json.put("model", DeviceInfo.getModel());
            json.put("apilevel", DeviceInfo.getApiLevel());
            json.put("andver", DeviceInfo.getAndroidVersion());
            if (keyList != null) {
                // The key set becomes a JSON array; with no set, kw is left out.
                json.put("kw", new JSONArray(keyList));
            }
            json.put("type", typeValue);
            json.put("chid", DAI.getApkMainCh(context));
            json.put("subch", DAI.getApkSubCh(context));
            json.put("vercode",DAI.getApkVersion(context));
            json.put("vername", DAI.getApkVersionName(context));

            String result = RetrofitHelper.postUrl2(CommonData.SEARCH_URL, json.toString());
            if (callback != null) {
                if (TextUtils.isEmpty(result)) {
                    callback.onFailed("the result is empty");
                } else {
                    callback.onSuccess(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the shared recommendation list when it has items, then starts the add.
     */
    public final void prepareAndAddApp(AppInfo2 game) {
        List<AppInfo2> adadAppOptions = AppShortcutGridAdapter.recommList;
        if (adadAppOptions != null && adadAppOptions.size() > 0) {
            adadAppOptions.clear();
            AppShortcutGridAdapter.recommList = adadAppOptions;
        }

        addApp(game);
    }

    @Override
    public void onPause() {
        // Hides the keyboard, then reports keywords collected on this visit that were not sent
        // before.
        super.onPause();
        try {
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (imm != null && focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }

            // Text still in the box counts as a keyword if it is under 21 characters.
            if (!TextUtils.isEmpty(previousText) && previousText.length() < 21) {
                searchHistory.add(previousText);
            }
            if (!searchHistory.isEmpty()) {
                Set<String> sendList = new HashSet<>(searchHistory);
                sendList.removeAll(sentHistory);
                if (!sendList.isEmpty()) {
                    reportKeywords(sendList, searchType, new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Marks the whole history as sent, so the next pause reports only new
                            // keywords; on failure nothing is marked and the keywords are retried.
                            FindActivity.this.sentHistory.addAll(searchHistory);
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            LogUtil.debug("FindActivity", "onFailed: ");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("FindActivity", "onPause: has exception = " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gets the VersionManager singleton once, gives it this context and starts its app list query.
     */
    private void queryAppList() {
        if (downloadManager == null) {
            downloadManager = VersionManager.getInstance();
            downloadManager.setContext(context);
        }

        downloadManager.queryAppList();
    }

    /**
     * Runs sendKeywordReport on the IO pool, because it makes a blocking network call.
     */
    public final void reportKeywords(final Set<String> keyList, final int method, final HttpClient.HttpCallback callback) {
        ThreadPoolHelper.executeIo(() -> FindActivity.this.sendKeywordReport(method, keyList, callback));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener a result tap may have set on the shared manager, so the manager no
        // longer calls back into this activity.
        DialogManager dialogManager = DialogManager.getInstance(context, 3);
        dialogManager.setListener(null);
    }

    /**
     * Grid adapter over its own copy of the matches; a tap on a row leads through the checks to
     * addApp.
     */
    public class ResultAdapter extends BaseAdapter {
        public List<AppInfo2> items = new ArrayList<>();

        /**
         * Copies data instead of keeping the reference, so the caller may clear its list later.
         */
        public void setData(List<AppInfo2> data) {
            items.clear();
            items.addAll(data);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Rows read from items directly; getItem returns null and getItemId returns 0 for every
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row and its ItemHolder when possible and loads the icon once, caching it
            // on the item. It hides the checkbox, hides the divider on the last row, and sets a
            // click handler for this position.
            try {
                ItemHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
                    holder = new ItemHolder();
                    holder.iconView = convertView.findViewById(R.id.iv_icon);
                    holder.nameView = convertView.findViewById(R.id.tv_app_name);
                    holder.checkBox = convertView.findViewById(R.id.cb);
                    holder.dividerView = convertView.findViewById(R.id.view_divide);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                AppInfo2 item = items.get(position);

                // The cached drawable skips the package lookup on later binds; a failed lookup
                // leaves the icon view as it is.
                Drawable iconDrawable = item.cachedDrawable;
                if (iconDrawable == null) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        ApplicationInfo appInfo = PackageUtil.getApplicationInfo(context, item.getAppPackageName());
                        if (appInfo != null) {
                            iconDrawable = GameUtil.loadIcon(appInfo, packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != iconDrawable) {
                    Glide.with(FindActivity.this).asDrawable().load(iconDrawable).placeholder(R.drawable.default_icon).into(holder.iconView);
                    item.cachedDrawable = iconDrawable;
                }

                holder.nameView.setText(items.get(position).title);
                holder.checkBox.setVisibility(View.GONE);
                holder.dividerView.setVisibility(position < items.size() - 1 ? View.VISIBLE : View.GONE);

                // Ignores taps within a second of the last accepted one and records the current
                // input as a keyword. The add waits for the upload dialog's success callback when
                // the manager holds usable upload info, the user is logged in, the URL is valid,
                // and the key is not yet allowed or the type is "3". Otherwise it goes straight to
                // checkAndAdd.
                convertView.setOnClickListener((v) -> {
                    if (isFastClick()) {
                        return;
                    }
                    String input = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(input)) {
                        searchHistory.add(input);
                    }

                    final AppInfo2 item2 = items.get(position);
                    final DialogManager dialogManager = DialogManager.getInstance(context, 3);
                    UploadInfo uploadInfo = dialogManager.getCurrentUploadInfo();

                    LogUtil.debug("FindActivity", "queueIdle: upl = " + uploadInfo);
                    if (uploadInfo != null && dialogManager.canUpload(uploadInfo, item)
                            && dialogManager.isLoggedIn(context)
                            && !TextUtils.isEmpty(uploadInfo.getUrl())
                            && dialogManager.isValidUrl(uploadInfo.getUrl())
                            && (!dialogManager.isKeyAllowed(context, uploadInfo.getKey())
                            || TextUtils.equals(uploadInfo.getType(), "3"))) {
                        dialogManager.setListener(new DialogManager.DialogListener2() {
                            @Override
                            public void onSuccess() {
                                ResultAdapter.this.checkAndAdd(item2);
                            }

                            @Override
                            public void onLoading() {
                                ToastHelper.showToastById(context, R.string.dialog_loading);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        dialogManager.setBusy(context, true);
                        dialogManager.setPendingCallback(null);
                    } else {
                        checkAndAdd(item2);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Restricted apps stop here with a toast. An app with existing-install info gets a dialog
         * whose confirm button adds it; other apps are added at once. The package is then removed
         * from the manager on an IO thread, whether or not the dialog is confirmed.
         */
        public final void checkAndAdd(final AppInfo2 app) {
            if (checkRestrictedApp(app,true)) return;
            SearchModel.Data.ExistInfo exist = ExistDialogUtil.findExistInfo(context, app.packageName);
            if (exist != null) {
                String data = getResources().getString(R.string.still_add);
                Dialog dialog = ExistDialogUtil.buildExistDialog(exist, context, new ExistDialogUtil.ExistDialogListener() {
                    @Override
                    public void onClick() {
                        addToGame(app);
                    }
                }, null, data, app.packageName).create(context);
                if (dialog != null) {
                    dialog.show();
                }
            } else {
                addToGame(app);
            }
            ThreadPoolHelper.executeIo(() -> removeFromGame(app));
        }

        /**
         * Drops the package from the default DialogManager and from RequestParams, then refreshes
         * the manager.
         */
        private void removeFromGame(AppInfo2 app) {
            DialogManager instance = DialogManager.getDefault(context);
            instance.removePackages(Collections.singletonList(app.packageName));

            RequestParams.removeAppEntry(context, app.packageName);
            DialogManager.getDefault(context).refresh(context, false);
        }

        /**
         * Resets the add status and marks an add in progress, then shows the login-or-pay dialog
         * for an already added package or starts the add.
         */
        public final void addToGame(AppInfo2 app) {
            AddStatus.reset();
            AddStatus.setAdded(true);
            VersionManager.getInstance().setContext(context);
            if (FindActivity.this.isAlreadyAdded(app.packageName)) {
                uiHandler.removeMessages(whatShowDialog);
                Message message = uiHandler.obtainMessage(whatShowDialog);
                uiHandler.sendMessage(message);
            } else {
                FindActivity.this.prepareAndAddApp(app);
            }
        }

        /**
         * Resizes the grid after every data change so its height follows the number of matches.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            resizeGridHeight(resultGrid);
        }

    }

    /**
     * Reports false for every package name.
     */
    public final boolean isAlreadyAdded(String pkg) {
        return false;
    }

    /**
     * Row views cached on each inflated row's tag by getView.
     */
    public class ItemHolder {
        public ImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;
        public View dividerView;
    }

}
