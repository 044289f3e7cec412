/*
 * Drives a screen where the user types to search the local app list and picks an app to add. Each
 * text change posts a message to a main-thread handler, which filters the preloaded local apps by
 * name and swaps the suggestion fragment for a result grid. Tapping a result runs the crash and
 * account checks and may show a tip dialog. It then hands the app to a serial background task,
 * which broadcasts the add request, finishes this screen and opens the home screen. Typed and
 * failed keywords are collected in sets and reported to a search endpoint on a background thread,
 * failed ones as soon as they occur and the rest when the screen pauses.
 */
package com.galtenor.kxqp.platforms;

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
import android.util.Log;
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

import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.AppInfo;
import com.mibelor.dualaid.GameDataManager;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.GlobalState;
import com.mibelor.dualaid.PackageSetup;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendCache;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.AddFlowState;
import com.mibelor.dualaid.ui.AddStatistics;
import com.mibelor.dualaid.ui.AppListProvider;
import com.mibelor.dualaid.ui.BaseActivity;
import com.mibelor.dualaid.ui.DialogUtil;
import com.mibelor.dualaid.ui.GameInfoConverter;
import com.mibelor.dualaid.ui.HomeActivity;
import com.mibelor.dualaid.ui.LoginActivity;
import com.mibelor.dualaid.ui.MemberState;
import com.mibelor.dualaid.ui.PackageCache;
import com.mibelor.dualaid.ui.RecommendData;
import com.mibelor.dualaid.ui.RecommendManager;
import com.mibelor.dualaid.ui.RequestHelper;
import com.mibelor.dualaid.ui.SearchHomeFragment;
import com.mibelor.dualaid.ui.SpUserInfo;
import com.mibelor.dualaid.ui.TipDialogHelper;
import com.mibelor.dualaid.ui.ToastHelper;
import com.mibelor.dualaid.ui.vip.VipActivity;
import com.mibelor.dualaid.ui.vip.VipState;
import com.mibelor.dualaid.user.info.DAI;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wrapper.PMW;
import com.mibelor.glide.c;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.mibelor.dualaid.util.ThreadPool;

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

public class FindActivity extends BaseActivity implements View.OnClickListener, PageNameProvider {
    /**
     * Same array object as PackageCache.packageNames, not a copy, so a change made through either
     * name is seen through both.
     */
    public static final String[] sharedPackageNames = PackageCache.packageNames;
    public static final String[] servicePackageNames = {"com.google.android.gms", "com.google.android.play.games",
            "com.android.vending", "com.qihoo360.mobilesafe"};
    private final int modeHot = 1; // 1 热门 2 输入框构成的搜索 3 无结果的关键词
    private final int modeSearch = 2; // 1 热门 2 输入框构成的搜索 3 无结果的关键词
    private final int modeFail = 3; // 1 热门 2 输入框构成的搜索 3 无结果的关键词
    /**
     * Set to this activity in onCreate; every helper below reads it, so none of them may run
     * before onCreate.
     */
    private Context context;
    /**
     * Created lazily on a background thread by prepareDataManager; stays null when onCreate finds
     * both config lists already stored.
     */
    private GameDataManager dataManager;
    private ImageView backIcon;
    private View cancelView;
    private ImageView clearIcon;
    private LinearLayout inputLayout;
    private EditText searchInput;
    /**
     * Keyword of the most recent filter pass, taken from the message object and not from the text
     * box.
     */
    private String currentQuery;
    private GridView resultGrid;
    private ScrollView resultScroll;
    private FrameLayout containerLayout;
    /**
     * Backs the result grid; it keeps its own copy of the rows, so clearing filteredApps does not
     * empty the grid until setResults is called again.
     */
    private FindActivity.SearchResultAdapter resultAdapter;
    /**
     * Snapshot of the installable app list taken in onCreate with hidden packages removed; each
     * search filters this list and not the live source.
     */
    private List<AppInfo> localApps = new ArrayList<>();
    /**
     * Rebuilt from scratch on every filter pass and on every empty input.
     */
    private List<AppInfo> filteredApps = new ArrayList<>();
    private List<String> keywordList = new ArrayList<>();
    /**
     * Keywords the user settled on; onPause reports the ones not yet in reportedKeywords.
     */
    private Set<String> searchHistory = new HashSet<>();
    /**
     * Keywords already accepted by the search endpoint, so a later pause does not send them again.
     */
    private Set<String> reportedKeywords = new HashSet<>();
    /**
     * Keywords that matched nothing, kept so each one is sent with type "fail" only once while
     * this activity lives.
     */
    private Set<String> noResultKeywords = new HashSet<>();
    /**
     * Trimmed text from the previous change; comparing lengths with it tells typing apart from
     * deleting.
     */
    private String lastInput = "";
    /**
     * Longest text reached before the user started deleting; saved to history when the text
     * shrinks and again in onPause.
     */
    private String lastQuery;
    private View emptyView;
    /**
     * Shows the crash or account notice for a single or tapped result; hidden again on every text
     * change.
     */
    private TextView detailText;
    private final int msgHot = 1;
    private final int msgSearch = 2;
    private final int msgFail = 3;
    private final int msgAdd = 4;
    private final int typeHot = 1;
    private final int typeSearch = 2;
    private final int typeFail = 3;
    /**
     * Membership state captured once in onCreate; doAddApp compares it with the state at add time
     * to see if the user became a member meanwhile.
     */
    private boolean isPaymentEnabled;
    /**
     * Bound to the main looper, so work posted from background threads (doAddApp) touches views
     * and shows dialogs on the UI thread. msgHot filters results, msgFail broadcasts the added
     * package and msgSearch shows the login-or-pay dialog.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("FindActivity", "handleMessage: " + msg.what);
            switch (msg.what) {
                case msgHot:
                    // While a search is flagged as running, the message is copied and posted again
                    // after 500 ms, and older filter requests are dropped first, so only the
                    // latest keyword waits.
                    if (isSearching) {
                        mainHandler.removeMessages(msgHot);
                        Message pendingMsg = new Message();
                        pendingMsg.what = msg.what;
                        pendingMsg.obj = msg.obj;
                        pendingMsg.arg1 = msg.arg1;
                        pendingMsg.arg2 = msg.arg2;
                        mainHandler.sendMessageDelayed(pendingMsg, 500);
                        return;
                    }
                    // An empty keyword returns here without touching the current results;
                    // afterTextChanged already handles empty input before posting.
                    currentQuery = (String) msg.obj;
                    if (TextUtils.isEmpty(currentQuery)) return;
                    filteredApps.clear();
                    LogUtil.log("FindActivity", "handleMessage: mLocalList size = " + localApps.size());
                    // Case-insensitive substring match on the display name; for example "ch"
                    // matches "Chrome" and "WeChat", and apps with a null name are skipped.
                    for (int i = 0; i < localApps.size(); i++) {
                        String appName = localApps.get(i).appName;
                        if (appName != null && appName.toLowerCase().contains(currentQuery.toLowerCase())) {
                            filteredApps.add(localApps.get(i));
                        }
                    }
                    if (!filteredApps.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                    }
                    // The result scroll view replaces the suggestion fragment for any non-empty
                    // keyword, even when nothing matched.
                    resultScroll.setVisibility(View.VISIBLE);
                    containerLayout.setVisibility(View.GONE);
                    if (filteredApps.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        // Only keywords shorter than 21 characters are reported, and only the
                        // first time each one fails in this session.
                        if (currentQuery.length() < 21 && !noResultKeywords.contains(currentQuery)) {
                            noResultKeywords.add(currentQuery);
                            Set<String> keywords = new HashSet<>();
                            keywords.add(currentQuery);
                            postSearchTask(keywords, typeFail, null);
                        }
                    }
                    // The adapter copies the list; its notifyDataSetChanged override also resizes
                    // the grid.
                    resultAdapter.setResults(filteredApps);
                    resultAdapter.notifyDataSetChanged();
                    // With exactly one match the crash and account checks run without a toast, so
                    // a listed app shows its notice in detailText straight away.
                    if (filteredApps != null && filteredApps.size() == 1) {
                        AppInfo app = filteredApps.get(0);
                        SharedPreferences appsConfigPref = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
                        String crashConfig = appsConfigPref.getString("crash_list", "");
                        String accountConfig = appsConfigPref.getString("account_list", "");
                        Log.d("FindActivity", "onClick: " + crashConfig + ", " + accountConfig);
                        checkCrashOrAccount(app, false);
                    }
                    return;
                case msgFail:
                    String failPkg = (String) msg.obj;
                    // Action is this package name followed by "add_game", with the added package
                    // in the "pkg" extra.
                    Intent failIntent = new Intent(getPackageName() + "add_game");
                    failIntent.putExtra("pkg", failPkg);
                    sendBroadcast(failIntent);
                    return;
                case msgSearch:
                    String dialogText = context.getString(R.string.add_game_dialog);
                    String sureText = context.getString(R.string.add_dialog_sure);
                    // Logged-in users get no login button: skipText is null and the flag is passed
                    // to the dialog builder.
                    boolean isLoginSkip = SpUserInfo.getInstance().isLoggedIn(context);
                    String skipText = isLoginSkip ? null : context.getString(R.string.add_dialog_login);
                    Dialog addDialog = DialogUtil.createAddDialog(context, dialogText, isLoginSkip, skipText, sureText,
                            new DialogUtil.OnButtonClickListener() {
                                @Override
                                public void onClickLeft(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    openSecondaryPage();
                                }

                                @Override
                                public void onClickRight(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    openPayPage();
                                }
                            });
                    if (addDialog != null && addDialog.isShowing()) {
                        addDialog.dismiss();
                    }
                    // Shown only while the activity is not finishing, because showing a dialog on
                    // a finishing activity can fail.
                    if (addDialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                        addDialog.show();
                    }
            }
        }
    };
    private boolean isSearching = false;
    /**
     * Time of the last accepted result tap, used by isRapidClick.
     */
    private long lastClickTime;

    /**
     * The title feature must be requested before the content view is set, so it comes first. After
     * layout the view setup runs, membership is captured, the app config lists are loaded in the
     * background if either one is missing, and the local list is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.context = this;
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        setContentView(R.layout.xq9);
        initViews();
        isPaymentEnabled = PU.isVip(context) || PU.isSuperVip(context) ||
                MemberState.isMember(context) || MemberState.isTrialMember(context);
        // The crash and account lists are semicolon-separated package names kept in the
        // "appsConfig" preferences; if either one is empty, the data manager is asked to load
        // them.
        SharedPreferences appsConfigPref = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String crashConfig = appsConfigPref.getString("crash_list", "");
        String accountConfig = appsConfigPref.getString("account_list", "");
        if (TextUtils.isEmpty(crashConfig) || TextUtils.isEmpty(accountConfig)) {
            ThreadPool.runInBackground(() -> prepareDataManager());
        }
        // Copied into a new list before filtering so the provider's own list is not changed here.
        List<AppInfo> hotList = new ArrayList<>(AppListProvider.getAllApps());
        List<AppInfo> filteredList = new ArrayList<>();
        for (AppInfo app : hotList) {
            if (!AppListProvider.isHidden(context, app.packageName)) {
                filteredList.add(app);
            }
        }
        Log.d("FindActivity", "onCreate: " + hotList.size() + ", " + filteredList.size());
        localApps.addAll(filteredList);
    }

    /**
     * Runs on a background thread; it creates and initialises the shared manager once per activity
     * and then triggers loadAppsConfig, which fills the preferences that checkCrashOrAccount
     * reads.
     */
    private void prepareDataManager() {
        if (dataManager == null) {
            dataManager = GameDataManager.getInstance();
            dataManager.init(context);
        }
        dataManager.loadAppsConfig();
    }

    /**
     * Binds the views, installs the suggestion fragment and wires the text watcher. View tags
     * choose the click action: 1 closes the screen and 2 clears the input.
     */
    private void initViews() {
        backIcon = findViewById(R.id.iv_back);
        cancelView = findViewById(R.id.tv_cancel);
        inputLayout = findViewById(R.id.ll_input);
        searchInput = findViewById(R.id.et_input);
        clearIcon = findViewById(R.id.iv_clear);
        resultGrid = findViewById(R.id.gv_result);
        resultScroll = findViewById(R.id.sv_result);
        containerLayout = findViewById(R.id.fl_container);
        // Zero animations and commitAllowingStateLoss let the fragment be placed during onCreate
        // without a transition or a state-loss exception.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(0, 0, 0, 0)
                .replace(R.id.fl_container, new SearchHomeFragment())
                .commitAllowingStateLoss();
        detailText = findViewById(R.id.tv_detail);
        emptyView = findViewById(R.id.fl_null);
        emptyView.setVisibility(View.GONE);
        backIcon.setOnClickListener(this);
        backIcon.setTag(1);
        cancelView.setOnClickListener(this);
        cancelView.setTag(1);
        clearIcon.setOnClickListener(this);
        clearIcon.setTag(2);
        resultAdapter = new FindActivity.SearchResultAdapter();
        resultGrid.setAdapter(resultAdapter);
        // Focus goes to the search box at once so the keyboard can come up for typing.
        searchInput.requestFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so spaces alone count as empty and bring back the suggestion
                // fragment.
                String input = s.toString().trim();
                if (detailText != null) {
                    detailText.setVisibility(View.GONE);
                }
                // When the new text is at least as long as the previous one, it becomes lastQuery;
                // when it gets shorter, the longer text reached before is saved to history if
                // under 21 characters. Typing "abc" and then deleting one letter saves "abc".
                if (lastInput != null) {
                    if (TextUtils.isEmpty(input)) input = "";
                    if (input.length() >= lastInput.length()) {
                        lastQuery = input;
                    } else if (lastQuery.length() < 21) {
                        searchHistory.add(lastQuery);
                    }
                }
                lastInput = input;
                // Empty input clears the results and brings the suggestion fragment back without
                // posting a search.
                if (TextUtils.isEmpty(input)) {
                    filteredApps.clear();
                    resultAdapter.setResults(filteredApps);
                    resultAdapter.notifyDataSetChanged();
                    containerLayout.setVisibility(View.VISIBLE);
                    resultScroll.setVisibility(View.GONE);
                    return;
                }
                // Pending filter messages are removed first, so fast typing leaves at most one
                // queued filter pass, for the newest text.
                mainHandler.removeMessages(msgHot);
                Message msg = mainHandler.obtainMessage(msgHot);
                msg.obj = input;
                mainHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Dispatches on the integer tag set in initViews; views with any other tag do nothing.
     */
    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 1:
                finish();
                return;
            case 2:
                searchInput.setText("");
                emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the network request off the UI thread; the callback, if any, runs on that background
     * thread.
     */
    private void postSearchTask(Set<String> keywords, int type, RequestHelper.Callback callback) {
        ThreadPool.runInBackground(() -> runSearchTask(type, keywords, callback));
    }

    private void runSearchTask(int type, Set keywords, RequestHelper.Callback callback) {
        sendSearchRequest(type, keywords, callback);
    }

    /**
     * Maps the numeric type to the endpoint's type string (1 "hot", 2 "search", 3 "fail", 4
     * "tell_our") and returns early for any other value. It then posts a JSON body with device,
     * channel and version fields and the keyword array under "kw". An empty response counts as
     * failure, and exceptions are only printed, so the callback is not called then.
     */
    private void sendSearchRequest(int type, Set<String> keywords, RequestHelper.Callback callback) {
        try {
            String typeStr = "";
            switch (type) {
                case typeHot:
                    typeStr = "hot";
                    break;
                case typeSearch:
                    typeStr = "search";
                    break;
                case typeFail:
                    typeStr = "fail";
                    break;
                case msgAdd:
                    typeStr = "tell_our";
            }
            if (TextUtils.isEmpty(typeStr)) return;
            JSONObject json = new JSONObject();
            json.put("aid", PhoneInfoUser.getAid(context));
            json.put("model", device.DeviceInfo.getModel());
            json.put("apilevel", device.DeviceInfo.getApiLevel());
            json.put("andver", device.DeviceInfo.getAndroidVersion());
            // "kw" is left out entirely when no keyword set is given.
            if (keywords != null) {
                JSONArray array = new JSONArray(keywords);
                json.put("kw", array);
            }
            json.put("type", typeStr);
            json.put("chid", DualaidApkInfoUser.getApkMainCh(context));
            json.put("subch", DualaidApkInfoUser.getApkSubCh(context));
            json.put("vercode", DAI.getApkVersion(context));
            json.put("vername", DAI.getApkVersionName(context));
            String result = HttpUtil.post(CommonData.SEARCH_URL, json.toString());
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openPayPage() {
        String payActivity = VipActivity.class.getName();
        // The global config chooses between the new pay screen, opened by class name, and
        // VipActivity; NEW_TASK lets the start work from any context.
        boolean isExcellance = GlobalConfig.useNewPayPage(context);
        String targetClass = isExcellance ? "com.galtenor.kxqp.pay.ali.NewPayVipActivity" : payActivity;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), targetClass));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Opens the login screen with a left slide; used by the dialog's left button.
     */
    private void openSecondaryPage() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Sets the grid's height from the first row's measured height plus 10 dp spacing, times the
     * row count plus one. For example, a 60 px row with 30 px spacing (10 dp at 3x density) and 2
     * rows gives (60 + 30) * 3 = 270 px.
     */
    private void adjustGridHeight(GridView grid) {
        int columns = grid.getNumColumns();
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        int count = grid.getAdapter().getCount();
        // With no rows the height drops to zero and no item is measured.
        if (count == 0) {
            params.height = 0;
            return;
        }
        // Only position 0 is inflated and measured with unspecified specs, on the assumption that
        // every row has the same height.
        View item = grid.getAdapter().getView(0, null, grid);
        item.measure(0, 0);
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f,
                getResources().getDisplayMetrics());
        params.height = (item.getMeasuredHeight() + spacing) * (grid.getAdapter().getCount() + 1);
    }

    /**
     * A tap within one second of the last accepted tap is rejected, and rejected taps do not move
     * the timer. Taps at 0, 600 and 1200 ms: the 600 ms tap is dropped, and the 1200 ms tap passes
     * because it is 1200 ms after the one at 0.
     */
    private boolean isRapidClick() {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 1000L) {
            return true;
        }
        lastClickTime = current;
        return false;
    }

    /**
     * Empties the shared recommendation list in place before adding, so every holder of that list
     * sees it empty.
     */
    private void addAppToList(AppInfo app) {
        List<AppInfo> recommendList = RecommendData.recommNum;
        if (recommendList != null && recommendList.size() > 0) {
            recommendList.clear();
            RecommendData.recommNum = recommendList;
        }
        addApp(app);
    }

    /**
     * Records the add source (6 for a second entry, 5 otherwise) and the package for statistics,
     * then queues the real work on the serial pool so adds run one after another.
     */
    private void addApp(AppInfo app) {
        Log.d("FindActivity", "addApp: " + app.getPkgName());
        AddStatistics.setSource(AddStatistics.isSecondEntry() ? 6 : 5);
        AddStatistics.setPackage(app.packageName);
        StatisticUtil.reportAddApp(context);
        ThreadPool.runSerial(() -> doAddApp(app));
    }

    /**
     * Runs on the serial background thread. It builds the add broadcast with the add type, member
     * flag and converted game info, sends it, marks the package as added, and notifies the main
     * handler. It then finishes this screen and opens the home screen. Any exception is printed
     * and stops the remaining steps.
     */
    private void doAddApp(AppInfo app) {
        try {
            String savePath = GameUtil.getInstance().getSavePath(app.packageName);
            boolean checkAlreadyAdd = isAlreadyAdded(app.packageName);
            Log.d("FindActivity", "run: checkAlreadyAdd = " + checkAlreadyAdd);
            if (checkAlreadyAdd) {
                Map<String, String> params = new HashMap<>();
                params.put("gtype", String.valueOf(5));
                params.put("cid", String.valueOf(0));
                params.put("savepath", savePath);
                dataManager.addTask(app.appId, app.packageName, params, dataManager.getTaskMode(app.sourceType));
                dataManager.addTask(app.appId, app.packageName, params, dataManager.getDefaultTaskMode());
            }
            String apkInfo = null;
            // apkInfo has the form "package/versionName", for example "a.b/1.2", or just the
            // package name when no package info is found; it is only logged.
            try {
                PackageInfo packageInfo = PackageCache.getPackageInfo(app.packageName);
                if (packageInfo == null) {
                    packageInfo = context.getPackageManager().getPackageInfo(app.packageName, 0);
                }
                apkInfo = app.packageName + (packageInfo != null ? "/" + packageInfo.versionName : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("FindActivity", "run: apkInfo = " + apkInfo);
            if (isAlreadyAdded(app.packageName)) {
                mainHandler.removeMessages(msgSearch);
                Message msg = mainHandler.obtainMessage(msgSearch);
                mainHandler.sendMessage(msg);
                return;
            }
            // Action is this package name plus the manager's add suffix; the receiver reads
            // "type", "pay", "game", "pkg" and "appPkgName".
            Intent intent = new Intent(context.getPackageName() + GameDataManager.ACTION_ADD_APP_SUFFIX);
            if (VipState.isEnabled(context)) {
                intent.putExtra("type", GameDataManager.ADD_TYPE_SPECIAL);
            } else {
                intent.putExtra("type", GameDataManager.ADD_TYPE_NORMAL);
            }
            boolean isPaymentActive = PU.isSuperVip(context) || PU.isVip(context) ||
                    MemberState.isMember(context) || MemberState.isTrialMember(context);
            intent.putExtra("pay", isPaymentActive);
            intent.putExtra("game", GameInfoConverter.convert(app));
            intent.putExtra("pkg", app.packageName);
            intent.putExtra("appPkgName", "" + app.getPkgName());
            // When the user is a member now but was not at onCreate, the global refresh flag is
            // cleared.
            if ((PU.isVip(context) || PU.isSuperVip(context) ||
                    MemberState.isMember(context) || MemberState.isTrialMember(context)) && !isPaymentEnabled) {
                GlobalState.needRefresh = false;
            }
            Log.d("FindActivity", "run: sendBroadcast = " + intent);
            // For this one package, the add time is recorded before the broadcast.
            if (TextUtils.equals(app.packageName, "com.tencent.mm")) {
                DualaidApkInfoUser.setAddMmTime(context);
            }
            sendBroadcast(intent);
            SearchHomeFragment.markAdded(context, app.packageName);
            // Goes through the main handler so the "add_game" broadcast is sent from the UI
            // thread.
            mainHandler.removeMessages(msgFail);
            Message msg = mainHandler.obtainMessage(msgFail);
            msg.obj = app.packageName;
            mainHandler.sendMessage(msg);
            // The same package gets an extra setup step, but only when the package wrapper reports
            // a non-empty install path for it.
            if (app.packageName.equals("com.tencent.mm")) {
                String defaultGupan = GameUtil.getInstallPath(PMW.getInstance().getAppInfo("com.tencent.mm", 0));
                if (!TextUtils.isEmpty(defaultGupan)) {
                    PackageSetup.setup(context, "com.tencent.mm", 0);
                }
            }
            finishAndOpenMain();
            // Broadcast after this screen has finished, asking any other screen listening for this
            // action to close itself.
            Intent finishIntent = new Intent("com.galtenor.kxqp.action.finishself");
            context.sendBroadcast(finishIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends this screen and opens the home screen with a left-slide transition.
     */
    private void finishAndOpenMain() {
        finish();
        Intent mainIntent = new Intent(this, HomeActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Hides the keyboard and saves the last query, then reports keywords that were not reported
     * yet with type "search". Exceptions, such as having no focused view for the keyboard call,
     * are caught and logged so the pause itself still completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
            if (!TextUtils.isEmpty(lastQuery)) {
                if (lastQuery.length() < 21) {
                    searchHistory.add(lastQuery);
                }
            }
            if (searchHistory.size() > 0) {
                // Set difference: only keywords missing from reportedKeywords are sent, so a
                // keyword goes out again only if an earlier report failed.
                Set<String> unreported = new HashSet<>(searchHistory);
                unreported.removeAll(reportedKeywords);
                if (unreported.size() > 0) {
                    postSearchTask(unreported, typeSearch, new RequestHelper.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            // On success the whole history is marked as reported, including
                            // keywords added after the request was sent.
                            reportedKeywords.addAll(searchHistory);
                        }

                        @Override
                        public void onFailed(String msg) {
                            Log.d("FindActivity", "onFailed: ");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FindActivity", "onPause: has exception = " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Name used as the page key in the BI event sent from onCreate.
     */
    @Override
    public String getPageName() {
        return "添加列表搜索页";
    }

    /**
     * Returns true when the package is in the crash list or the account list, checked in that
     * order; the crash message wins when a package is in both. On a match it shows the matching
     * message in detailText, and as a toast when showToast is set.
     */
    private boolean checkCrashOrAccount(AppInfo app, boolean showToast) {
        SharedPreferences appsConfigPref = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String crashConfig = appsConfigPref.getString("crash_list", "");
        String accountConfig = appsConfigPref.getString("account_list", "");
        Log.d("FindActivity", "onClick: " + crashConfig + ", " + accountConfig);
        if (!TextUtils.isEmpty(crashConfig)) {
            // The stored value is split on ";"; for example "a.b;c.d" gives ["a.b", "c.d"], and
            // the package must match an entry exactly.
            List<String> crashList = Arrays.asList(crashConfig.split(";"));
            if (crashList.contains(app.packageName)) {
                String toastText = context.getString(R.string.result_into_crash);
                if (showToast) ToastHelper.show(context, toastText);
                if (detailText != null) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(toastText);
                }
                return true;
            }
        }
        if (!TextUtils.isEmpty(accountConfig)) {
            List<String> accountList = Arrays.asList(accountConfig.split(";"));
            if (accountList.contains(app.packageName)) {
                String toastText = context.getString(R.string.result_into_account);
                if (showToast) ToastHelper.show(context, toastText);
                if (detailText != null) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(toastText);
                }
                return true;
            }
        }
        return false;
    }

    private boolean isAlreadyAdded(String packageName) {
        return false;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView nameText;
        CheckBox checkBox;
        View divider;
    }

    /**
     * Grid adapter for the search results; it renders each row, loads missing icons, and routes
     * taps through the crash, tip and add checks.
     */
    class SearchResultAdapter extends BaseAdapter {
        private List<AppInfo> results = new ArrayList();

        /**
         * Copies the given rows into the adapter's own list, so later changes to the caller's list
         * do not reach the grid until the next call.
         */
        public void setResults(List<AppInfo> data) {
            this.results.clear();
            this.results.addAll(data);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Each data change also resizes the grid, because its height is set by hand from the row
         * count.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            adjustGridHeight(resultGrid);
        }

        /**
         * Reuses convertView through ViewHolder and loads an icon from the package manager when
         * the row has none cached. Any exception is printed and the row is returned as it stands.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.po3, null);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.iv_icon);
                    holder.nameText = convertView.findViewById(R.id.tv_app_name);
                    holder.checkBox = convertView.findViewById(R.id.cb);
                    holder.divider = convertView.findViewById(R.id.view_divide);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                AppInfo app = results.get(position);
                Drawable drawable = app.icon;
                if (drawable == null) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        ApplicationInfo info = com.android.compat.AppInfoCompat.getApplicationInfo(context, app.getPkgName());
                        if (info != null) {
                            drawable = GameUtil.loadIcon(info, pm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (drawable != null) {
                    c.a(FindActivity.this).b().a(drawable).f(R.drawable.default_icon).a(holder.icon);
                    // The loaded drawable is stored on the AppInfo, so later binds of the same app
                    // skip the package lookup.
                    app.icon = drawable;
                }
                holder.nameText.setText(results.get(position).appName);
                holder.checkBox.setVisibility(View.GONE);
                // The divider is hidden on the last row only.
                holder.divider.setVisibility(position < results.size() - 1 ? View.VISIBLE : View.GONE);
                // The listener captures this position; it is set again on every bind, so a
                // recycled row always points at its current item.
                convertView.setOnClickListener(view -> onItemClicked(position, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Rejects rapid taps and saves the current input to history. A package in the crash or
         * account list is blocked with a toast. Otherwise the app is added directly, or after the
         * user confirms a tip dialog when one is set for it.
         */
        private void onItemClicked(int position, View view) {
            if (isRapidClick()) return;
            String keyword = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                searchHistory.add(keyword);
            }
            AppInfo app = results.get(position);
            if (checkCrashOrAccount(app, true)) return;
            StartAppConfigBean.DataBean.TipBean tipBean = TipDialogHelper.getTip(context, app.packageName);
            if (tipBean != null) {
                Dialog dialog = TipDialogHelper.createDialog(tipBean, context, new TipDialogHelper.OnConfirmListener() {
                    @Override
                    public void onClick() {
                        addAppFromResult(app);
                    }
                }, null, getResources().getString(R.string.still_add), app.packageName).build(context);
                if (dialog != null) {
                    dialog.show();
                }
            } else {
                addAppFromResult(app);
            }
            // Runs as soon as the tap is handled, before any tip dialog is answered, removing the
            // app from the recommendation data in the background.
            ThreadPool.runInBackground(() -> removeApp(app));
        }

        /**
         * Removes the package from the recommendation manager and its cache, then refreshes the
         * manager's recommendations.
         */
        private void removeApp(AppInfo app) {
            RecommendManager.getInstance(context).removePackages(Collections.singletonList(app.packageName));
            RecommendCache.remove(context, app.packageName);
            RecommendManager.getInstance(context).refresh(context, false);
        }

        /**
         * Resets the shared add-flow state and marks an add in progress before starting.
         * GameDataManager is initialised here because the tap path does not go through
         * prepareDataManager.
         */
        private void addAppFromResult(AppInfo app) {
            AddFlowState.reset();
            AddFlowState.setAdding(true);
            GameDataManager.getInstance().init(context);
            if (isAlreadyAdded(app.packageName)) {
                mainHandler.removeMessages(msgSearch);
                Message msg = mainHandler.obtainMessage(msgSearch);
                mainHandler.sendMessage(msg);
                return;
            }
            addAppToList(app);
        }
    }
}
