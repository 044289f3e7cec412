/*
 * Shows a list of apps that can be added, in a RecyclerView with an alphabet index, and adds the
 * one the user taps. onCreateView registers a broadcast receiver, installs search callbacks and
 * starts background loading. Load callbacks, resume events and timers all post to one main-looper
 * handler, which rebuilds the lists in updateAppList and hides dialogs. A tap passes a one-second
 * debounce and an optional tip dialog, then runs addGame → startGame → sendLaunchIntent, which
 * broadcasts on a worker thread, saves the package as recent and posts a handler message that
 * finishes the host activity. When the installed-app list cannot be read, prepareAppListCache
 * polls once a second for a cached list, giving up after about 31 seconds.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import com.android.app.game.SearchGameListUtil;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ai.model.PangolinDiscountBean;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.AppComparator;
import com.mibelor.dualaid.AppInfo;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BlackListConfig;
import com.mibelor.dualaid.interstitial.AppPermissionProvider;
import com.mibelor.dualaid.interstitial.ChannelUtil;
import com.mibelor.dualaid.interstitial.GuideTarget;
import com.mibelor.dualaid.interstitial.MinifyUtil;
import com.mibelor.dualaid.interstitial.PayVipActivity;
import com.mibelor.dualaid.addgame.AddGameAdapter;
import com.mibelor.dualaid.platforms.FindActivity;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMFU;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.ui.view.IndexView;
import com.galtenor.kxqp.util.AppListProvider;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Supplies the page name used in BI reports. As a ShowDialogFragment.VanishListener, onVanish
 * schedules a list refresh and dismisses any open dialogs.
 */
public class AddGameFragment extends Fragment implements PageNameProvider, ShowDialogFragment.VanishListener {
    private final int emptyVisibility = View.INVISIBLE;
    private View rootView;
    private AppComparator comparator;
    private RecyclerView recyclerView;
    private String[] firstPackages;
    private long lastClickTime;

    /**
     * Static, so it is shared by every instance of this fragment; it is cleared each time a view
     * is created.
     */
    public static final LinkedList<String> packageList = new LinkedList<>();

    VersionManager appListManager;
    /**
     * Static default that onCreateView replaces with the package names from AppListProvider.
     */
    public static String[] apkNames = InstalledAppCache.DEFAULT_APK_NAMES;
    public static final String[] packageFilters = BlackListConfig.BLOCKED_NAMES;

    /**
     * Static list rebuilt by updateAppList with up to four hot apps that are not blacklisted; the
     * static saveRecentApp reads it to skip packages already shown there.
     */
    public static final List<AppInfo> recentApps = new ArrayList<>();
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private ProgressDialog progressDialog;
    /**
     * Limit in milliseconds for the cache polling in prepareAppListCache, checked against
     * waitedMillis, which grows by 1000 per retry.
     */
    final long cacheTimeout = 30 * 1000;
    private Dialog dialog;

    /**
     * True when the app list can be read but should not be taken from the cache; onResume then
     * clears noRefresh so the list is rebuilt.
     */
    private boolean needGenerateCache;
    /**
     * Set after each MSG_ON_RESUME rebuild so the next onResume skips one refresh; onResume resets
     * it when it skips.
     */
    public boolean noRefresh = false;
    long waitedMillis = 0;

    private boolean privacyChecked;
    private boolean canReadAppList;
    private boolean isVip;

    private View emptyView;
    private final List<AppInfo> appList = new ArrayList<>();
    /**
     * sendLaunchIntent starts a download task only for packages that are keys of this map;
     * onDestroy clears it.
     */
    private Map<String, AppInfo> packageMap = new HashMap<>();
    private final AddGameAdapter adapter = new AddGameAdapter();
    private boolean initFinished = false;
    private boolean hasFirstPackages;
    /**
     * The scroll listener shows a loading toast at the end of the list only while this is above
     * zero.
     */
    private int remainingCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiReport.launchFromOther = false;
        // Reads the launching activity's intent; first_pkgs is a comma-separated string, so
        // "a.b,c.d" gives two entries.
        Intent intent = ((Activity) context).getIntent();
        String packages = intent.getStringExtra("first_pkgs");
        if (packages != null) {
            firstPackages = packages.split(",");
            hasFirstPackages = true;
        } else {
            hasFirstPackages = false;
        }
        comparator = new AppComparator();
        // The recommendation list is read only when the boolean extra is true; otherwise
        // defaultRecomm stays null.
        addOtherRecomm = intent.getBooleanExtra("addOtherRecomm", false);
        if (addOtherRecomm) {
            defaultRecomm = intent.getStringArrayListExtra("DEFAULTRECOMM");
        }
    }

    private boolean addOtherRecomm = false;
    private ArrayList<String> defaultRecomm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gb5, container, false);
        initViews();
        initScrollListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtenor.kxqp.action.init.finish");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // unregistering fails or the receiver leaks.
        context.registerReceiver(initReceiver, intentFilter);
        // Snapshot of paid status at view creation; sendLaunchIntent compares it with the current
        // status to spot a user who paid since then.
        isVip = PU.isElveTix(context) || PU.isSubscribed(context);
        apkNames = AppListProvider.getInstance().getPackageNames(context);
        packageList.clear();

        appListManager = VersionManager.getInstance();
        appListManager.setContext(context);

        // Each callback posts to the main-looper handler, so updateAppList, which touches the
        // adapter and views, runs on the main thread whatever thread the callback arrives on.
        SearchGameListUtil.setSearchCallback(new SearchGameListUtil.SearchCallback() {
            @Override
            public void onHotListLoaded() {
                Log.d("AddGameFragment", "updateAppList hotSearchDone: " );
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logInfo("AddGameFragment", "run: hotSearchDone");
                        updateAppList();
                    }
                });
            }

            @Override
            public void onCommonListLoaded() {
                Log.d("AddGameFragment", "updateAppList commonSearchDone: " );
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logInfo("AddGameFragment", "run: commonSearchDone");
                        updateAppList();
                    }
                });
            }
        });
        // Handed to ThreadUtil instead of running here, so loading the hot list and querying the
        // app list do not block view creation.
        ThreadUtil.execute(this::prepareAppData);
        ThreadUtil.execute(this::refreshManager);

        return rootView;
    }

    private void prepareAppData() {
        SearchGameListUtil.loadHotList(context, true);
        SearchGameListUtil.checkAndReloadApps(context);
        VMFU.getInstance(context).refresh();
    }

    private void refreshManager() {
        appListManager.queryAppList();
    }

    /**
     * Acts only while initFinished is true and clears it right away, so a run of broadcasts
     * produces one refresh. Pending MSG_START_GAME (3) and NOTIFY_ADAPTER (1) messages are
     * replaced by a single NOTIFY_ADAPTER after 500 ms. That message is empty, so its arg1 is 0
     * and the handler also finishes the host activity.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (initFinished && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                    initFinished = false;
                    intent.getStringExtra("pkg");
                    handler.removeMessages(3);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Decides whether to rebuild the list on return: it checks read access when the API check is
     * on, prepares the cache when access is denied and nothing is shown, and otherwise queues
     * MSG_ON_RESUME.
     */
    @Override
    public void onResume() {
        super.onResume();
        GameUtil.setForeground(true);
        if (GlobalConfig.isApiCheckEnabled(context)) {
            this.canReadAppList = InstalledAppCache.canReadAppList(context, false, null);
        } else {
            canReadAppList = true;
        }
        // For example, shouldReadAppList false with read access gives true, which forces a refresh
        // even if the last rebuild set noRefresh.
        needGenerateCache = !InstalledAppCache.shouldReadAppList(context) && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }
        Log.d("AddGameFragment", "canReadAppList = " + canReadAppList + ", noRefresh = " + noRefresh + ", needGenerateCache = " + needGenerateCache);
        if (!canReadAppList) {
            if (appList == null || appList.isEmpty()) {
                prepareAppListCache();
            }
        }
        //返回时刷新
        if (!noRefresh && canReadAppList) {
            Log.d("AddGameFragment", "MSG_ON_RESUME");
            handler.removeMessages(MSG_ON_RESUME);
            handler.sendEmptyMessage(MSG_ON_RESUME);
        } else {
            noRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GameUtil.setForeground(false);
    }

    /**
     * Drops the search callback, pending handler messages and the receiver, so loaders, delayed
     * polls such as the 10-second MSG_START_GAME check or the 1-second cache poll, and broadcasts
     * cannot reach this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d("AddGameFragment", "onDestroy: ");
        super.onDestroy();
        SearchGameListUtil.setSearchCallback((SearchGameListUtil.SearchCallback) null);
        hasFirstPackages = false;
        appList.clear();
        if(packageMap != null){
            packageMap.clear();
        }
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(initReceiver);
    }

    /**
     * When scrolling stops with the last row visible and items still remain, shows a loading
     * toast, using the last row's screen position to avoid showing it on every stop.
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastPosition = 0;
            int lastPositionViewTop = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if(newState != RecyclerView.SCROLL_STATE_IDLE){
                    return;
                }
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = layoutManager.findLastVisibleItemPosition();
                    if (position == adapter.getItemCount() - 1) {
                        // Reduces remainingCount to 1 or 0; only 1 lets the toast logic run.
                        int elementCountProcessed = remainingCount > 0 ? 1 : 0;
                        if (elementCountProcessed > 0) {
                            int childCount = recyclerView.getChildCount();
                            // The last laid-out child is the row at the end of the list; its
                            // on-screen top y is compared with the top stored when the last toast
                            // was shown.
                            View view = recyclerView.getChildAt(childCount - 1);
                            int[] locations = new int[]{0, 0};
                            view.getLocationOnScreen(locations);
                            int positionViewTop = locations[1];
                            // The toast shows only if both the position and the row top differ
                            // from the stored values. Example: stopping at row 39 with top 1800
                            // shows it and stores 39/1800. Stopping there again fails the test and
                            // falls through to the reset below, so a third stop there shows it
                            // again.
                            if (position != lastPosition && lastPositionViewTop != positionViewTop) {
                                // Show toast message
                                String loading = recyclerView.getContext().getResources().getString(R.string.loading);
                                Toast.makeText(recyclerView.getContext(), loading, Toast.LENGTH_SHORT).show();
                                lastPosition = position;
                                lastPositionViewTop = positionViewTop;
                                return;
                            }
                        }
                    }
                }
                // Any stop that does not show a toast clears the stored position and top.
                lastPosition = 0;
                lastPositionViewTop = 0;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Runs every handler message on the main thread. It returns false for every code.
     */
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                // Rebuilds the list, then marks that the next onResume does not need to rebuild it
                // again.
                case MSG_ON_RESUME: {
                    updateAppList();
                    noRefresh = true;
                    break;
                }

                // Hides dialogs and updates the empty view. With arg1 0, which sendLaunchIntent
                // sets explicitly and empty messages carry by default, the host activity is
                // finished.
                case NOTIFY_ADAPTER: {
                    dismissDialogs();
                    if (emptyView != null) {
                        emptyView.setVisibility((appList.size() + recentApps.size() == 0) ? View.VISIBLE : View.GONE);
                    }
                    if( message.arg1 == 0) {
                        ((Activity) context).finish();
                    }
                    break;
                }
                // Polls every 10 seconds while the process whose pid was saved under
                // currentGameProcess is still running; isGameProcessRunning checks the stored pid,
                // not the package in obj. Once that process is gone, NOTIFY_ADAPTER follows after
                // 500 ms.
                case MSG_START_GAME: {
                    if (message.obj != null && isGameProcessRunning((String) message.obj)) {
                        Message nextMessage = handler.obtainMessage(MSG_START_GAME);
                        nextMessage.obj = message.obj;
                        handler.sendMessageDelayed(nextMessage, 10 * 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(NOTIFY_ADAPTER, 500);
                    }
                    break;
                }

                case MSG_FEEDBACK: {
                    String msg = (String) message.obj;
                    if (msg != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Builds the add-game dialog. The cancel button is hidden when DialogPrefs says
                // so, and confirming records the click and opens PayVipActivity in a new task.
                case MSG_SHOW_DIALOG: {
                    String dialogTitle = ResourceUtil2.getString(context, R.string.add_game_dialog);
                    String dialogRight = ResourceUtil2.getString(context, R.string.add_dialog_sure);
                    boolean hideLeft = DialogPrefs.getInstance().shouldHideCancel(context);
                    String dialogLeft = hideLeft ? null : ResourceUtil2.getString(context, R.string.dialog_cancel);
                    Dialog dialog = DialogHelper.createDialog(context, dialogTitle, hideLeft, dialogLeft, dialogRight, new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            ClickTracker.track(context, 5);
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(context.getPackageName(), PayVipActivity.class.getName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Shown only while the host activity is not finishing, since showing a dialog
                    // in a finishing activity can fail with a bad window token.
                    if (null != dialog && context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                    break;
                }
                // One step of the one-second cache poll scheduled by prepareAppListCache.
                case MSG_PREPARE_APPLIST: {
                    prepareAppListCache();
                    break;
                }
            }
            return false;
        }
    };

    //uiHandler基于UI线程，可以直接处理
    private final Handler handler = new Handler(Looper.getMainLooper(), callback);

    /**
     * Rebuilds both lists from SearchGameListUtil's hot and common game lists, refreshes them
     * through GameUtil, sorts the common list with AppComparator and hands the result to the
     * adapter.
     */
    private void updateAppList() {
        Log.d("AddGameFragment", "updateAppList: " );

        recentApps.clear();
        appList.clear();
        // Copies are taken so that refreshing, sorting and taking sublists do not change the
        // loader's own lists.
        List<AppInfo> hotList = new ArrayList<>(SearchGameListUtil.getHotGameList());
        List<AppInfo> commonList = new ArrayList<>(SearchGameListUtil.getCommonGameList());
        GameUtil.refreshAppList(context, commonList);
        Collections.sort(commonList, comparator);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The adapter is refilled only under this flag; the empty-view update after the block runs
        // either way.
        if(!privacyChecked){
            SpM.getBoolean(context, "app_info", "privacy_setting_status", true);
            GameUtil.refreshAppList(context, hotList);
            // Takes at most the first four hot apps: ten hot apps give four, three give all three.
            // Blacklisted or null entries are then dropped, so fewer than four can appear.
            List<AppInfo> tmpRecentList = hotList.size() > 4 ? hotList.subList(0, 4) : hotList;
            for (AppInfo appInfo : tmpRecentList) {
                if(appInfo != null) {
                    if (!SearchGameListUtil.isBlackListed(context, appInfo.packageName)) {
                        recentApps.add(appInfo);
                    }
                }
            }
            GameUtil.refreshAppList(context, commonList);
            LogUtil.logInfo("AddGameFragment", "handleMessage: searchedGameList=" + commonList.size());
            List<AppInfo> recents = new ArrayList<>();

            // Comma-separated, newest first and capped at four entries by saveRecentApp.
            String result = SpM.getString(context, "app_info", "recent_added_packages", "");
            List<String> packagesList = new ArrayList<>();
            // Without this check an empty string would split into a single empty package name.
            if (!result.isEmpty()) {
                packagesList = new ArrayList<>(Arrays.asList(result.split(",")));
            }
            Log.d("AddGameFragment", "updateAppList: packagesList = " + packagesList + " recentPackagesStr = " + result);
            for (AppInfo appInfo : commonList) {
                if(appInfo != null) {
                    if (!SearchGameListUtil.isBlackListed(context, appInfo.packageName)) {
                        appList.add(appInfo);
                    }
                }
            }
            // Keeps the stored order and drops packages that are no longer in the filtered list.
            // Stored "b,a" with appList [a, b, c] gives recents [b, a].
            for (String pkg : packagesList) {
                for (AppInfo info : appList) {
                    if (TextUtils.equals(pkg, info.packageName)) {
                        recents.add(info);
                        break;
                    }
                }
            }
            adapter.updateData(appList, recentApps, recents);
            adapter.notifyDataSetChanged();
            dismissDialogs();
        }

        // The empty layout shows only when both the full list and the hot entries are empty.
        if (emptyView != null) {
            emptyView.setVisibility((appList.size() + recentApps.size() == 0) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clicks within 1000 ms of the last accepted click are rejected, and rejected clicks do not
     * move lastClickTime. Clicks at 0, 600 and 1100 ms: the second is rejected and the third is
     * accepted.
     */
    private boolean isClickTooFast() {
        //如果小于1000ms,则判定为快速点击
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    private TextView letterView;
    /**
     * Wires the list, adapter, VIP entrance and alphabet index. The list starts hidden and
     * updateAppList makes it visible.
     */
    private void initViews() {
        emptyView = rootView.findViewById(R.id.add_game_no_apk_layout);
        RecyclerView recyclerViewFromXml = rootView.findViewById(R.id.add_game_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,RecyclerView.VERTICAL, false);
        recyclerView = recyclerViewFromXml;
        recyclerViewFromXml.setLayoutManager(layoutManager);
        recyclerViewFromXml.setAdapter(adapter);
        // The listener returns a value, so the lambda returns null after handling the click.
        adapter.setOnItemClickListener((integer, appInfo) -> {
            onAppItemClick(appInfo);
            return null;
        });

        recyclerViewFromXml.setVisibility(View.GONE);

        View layoutVipEntrance = rootView.findViewById(R.id.layout_vip_entrance);
        boolean visible = false;
        PangolinDiscountBean pangolinDiscountBean = DiscountManager.getDiscountBean(context);
        // The VIP entrance is shown, and its exposure reported once per view creation, only when
        // the discount flag equals 1.
        if(pangolinDiscountBean != null && pangolinDiscountBean.getVipEntranceFlag() == 1){
            visible = true;
        }
        if(visible){
            layoutVipEntrance.setOnClickListener(this::onVipEntranceClick);
            layoutVipEntrance.setVisibility(View.VISIBLE);
            //会员入口曝光事件
            BiReport.builder().exposureView(getPageName(), getPageName() + "-顶部会员入口");
        }


        IndexView indexView = rootView.findViewById(R.id.index_view);
        indexView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil2.dpToPx(this.context, 10.0F));
        drawable.setColor(Color.parseColor("#33000000"));
        indexView.setBackground(drawable);
        indexView.setmListener(new IndexView.LetterListener() {
            @Override
            public void onLetterChanged(char s, int position) {
                Log.d(TAG, "onLetterChanged: s:" + s + " position:" + position);
                if (letterView != null) {
                    letterView.setVisibility(View.VISIBLE);
                    letterView.setText(String.valueOf(s));
                }
                // Index position 0 scrolls straight to the top; other letters let the adapter find
                // that letter's section.
                if (position == 0) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    adapter.scrollToLetter(String.valueOf(s));
                }
            }

            @Override
            public void onTouchReleased() {
                if (letterView != null) {
                    letterView.setVisibility(View.GONE);
                }
            }
        });
        indexView.setVisibility(View.VISIBLE);
        // Assigned after the listener is set, which is why the listener checks letterView for
        // null.
        letterView = rootView.findViewById(R.id.tv_letter);
        letterView.setVisibility(View.GONE);
    }


    private void onVipEntranceClick(View view) {
        Intent intent = GameUtil.createPayIntent(context);
        startActivity(intent);
        //会员入口点击事件
        BiReport.builder().clickView(getPageName(), getPageName() + "-顶部会员入口");
    }


    /**
     * Debounces taps. If a tip is configured for the package, a dialog is shown whose confirm
     * action adds the game; otherwise the game is added right away. An empty package name skips
     * the tip lookup.
     */
    private void onAppItemClick(AppInfo item) {
        if (isClickTooFast()) {
            return;
        }

        String pkg = item.packageName;
        Log.d(TAG, "onClick: item click = " + pkg + ", " + item);
        if (!TextUtils.isEmpty(item.packageName)) {
            String pkgName = item.packageName;
             StartAppConfigBean.DataBean.TipBean tipBean = TipDialogFactory.getTipBean(context, pkgName);
            Log.d(TAG, "onClick: tipBean = " + tipBean);
            if (tipBean != null) {
                // The confirm action adds the game; no action is passed for the other button.
                Dialog dialog = TipDialogFactory.createDialog(tipBean, context, () -> confirmAddGame(item, pkg), null, getResources().getString(R.string.still_add), pkgName).build(context);
                if(dialog != null) {
                    dialog.show();
                }
                Log.d(TAG, "show my dialog");
            } else {
                addGame(item, pkg);
            }
        } else {
            addGame(item, pkg);
        }
    }

    private void confirmAddGame(AppInfo item, String pkg) {
        addGame(item, pkg);

    }


    @Override
    public void onVanish() {
        handler.removeMessages(MSG_ON_RESUME);
        handler.sendEmptyMessageDelayed(MSG_ON_RESUME, 0 * 1000);
        dismissDialogs();
    }


    /**
     * The shared LoadingDialog is initialised with this context before it is shown; dismissDialogs
     * hides it.
     */
    public void showLoading() {
        LoadingDialog.getInstance().init(context);
        LoadingDialog.getInstance().show(R.string.loading3);
    }

    /**
     * Fields are set to null after cancelling, so repeated calls do nothing beyond dismissing the
     * shared loading dialog.
     */
    private void dismissDialogs() {
        LoadingDialog.getInstance().dismiss();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Reads the saved pid (0 when none is stored) and returns true if any running process reported
     * by ActivityManager has that pid.
     */
    public boolean isGameProcessRunning(String pkg) {
        // 检查保存的游戏进程PID是否仍在运行
        SharedPreferences preferences = context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
        int pid = preferences.getInt("currentGameProcess", 0);
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (pid == appProcess.pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Message codes for the handler; the receiver uses 1 and 3 as literals for NOTIFY_ADAPTER and
     * MSG_START_GAME.
     */
    private static final int NOTIFY_ADAPTER = 1;
    private static final int MSG_ON_RESUME = 0;
    private static final int MSG_START_GAME = 3;
    private static final int MSG_FEEDBACK = 5;
    private static final int MSG_SHOW_DIALOG = 8;
    private static final int MSG_PREPARE_APPLIST = 9;

    private static final String TAG = "AddGameFragment";

    /**
     * Polls once a second for a cached app list. When the cache directory exists, it starts the
     * permission checker with the first provider's target. When it does not, it waits while a
     * download URL exists. After the timeout, it requests the download and refreshes the list.
     */
    private void prepareAppListCache() {
        // Counting from 0 in 1000 ms steps, the check passes only once waitedMillis is 31000, that
        // is, after 31 scheduled retries.
        if (waitedMillis > cacheTimeout) {
            if (!TextUtils.isEmpty(InstalledAppCache.getPhoneResUrl(context))) {
                InstalledAppCache.sendPhoneResDownload(context);
            }
            onVanish();
            return;
        }
        String customDir = ActivityPermissionChecker.getBasePath(context);
        String customKey = InstalledAppCache.getPhoneResKey(context, "_applist");
        // Joined by plain concatenation, so any path separator must come from the base path or the
        // key.
        String customFilePath = customDir + customKey;
        File cacFile = new File(customFilePath);
        if (cacFile.exists() && cacFile.isDirectory()) {
            String channel = ChannelUtil.getChannel(context);
            ArrayList<AppPermissionProvider> providers = AppPermissionProvider.loadProviders(channel);
            // Returns without scheduling another poll, so the loading state stays as it is.
            if (providers == null || providers.isEmpty()) {
                return;
            }
            GuideTarget iconTarget = providers.get(0).getTarget(3);
            if (iconTarget != null) {
                ActivityPermissionChecker.checkAndStart(channel, customFilePath, iconTarget.getName(), iconTarget.getSubtitle(), (FragmentActivity) context,
                        0, false, iconTarget.getIcon(context), iconTarget.getExtra());
            }
        } else {
            Log.e(TAG, cacFile.getAbsolutePath() + " is not exists");
            // Without a download URL there is nothing to wait for, so the list is refreshed at
            // once; otherwise a loading dialog is shown and the next poll is scheduled.
            if (TextUtils.isEmpty(InstalledAppCache.getPhoneResUrl(context))) {
                onVanish();
            } else {
                showLoading();
                handler.sendEmptyMessageDelayed(MSG_PREPARE_APPLIST, 1000);
                waitedMillis += 1000;
            }
        }
    }

    /**
     * Records a status in PendingInstallStore, 6 when an install is pending and 3 otherwise, and
     * reports the same value. It then resets the animation state and sends the launch broadcast.
     * Null items are ignored.
     */
    private void startGame(AppInfo item) {
        if (item == null) {
            return;
        }
        int status;
        if (PendingInstallStore.hasPending()) {
            status = 6;
            StatisticUtil.reportAddGame(item.packageName, context, 6);
            PendingInstallStore.setStatus(status);
            PendingInstallStore.setPackageName(item.packageName);
        } else {
            status = 3;
            StatisticUtil.reportAddGame(item.packageName, context, 3);
            PendingInstallStore.setStatus(status);
            PendingInstallStore.setPackageName(item.packageName);
        }
        AnimationController.reset();
        AnimationController.setRunning(true);
        PendingInstallStore.setPackageName(item.packageName);
        sendLaunchIntent(item);
    }

    /**
     * Runs on a worker thread. Any exception is caught and printed, so a failure partway through
     * skips every later step, such as saving the recent app or finishing the activity.
     */
    private void sendLaunchIntent(AppInfo item) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String pkg = item.packageName;
                    String gPackageName = GameUtil.getInstance().getSavePath(pkg);
                    boolean foundPkg = packageMap.containsKey(pkg);

                    // A download task is started only for packages that are keys of packageMap,
                    // with the save path GameUtil gives for that package.
                    if (foundPkg) {
                        Map<String, String> params = new HashMap<>();
                        params.put("gtype", String.valueOf(5));
                        params.put("cid", String.valueOf(0));
                        params.put("savepath", gPackageName);
                        appListManager.startDownloadTask(item.name, pkg, params, appListManager.getUpgradeListPath());
                    }

                    // The action is this app's package name plus VersionManager's suffix.
                    Intent sendIntent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
                    if (MinifyUtil.isMinifyShown(context)) {
                        sendIntent.putExtra("type", VersionManager.STATE_INSTALLING);
                    } else {
                        sendIntent.putExtra("type", VersionManager.STATE_DONE);
                    }
                    sendIntent.putExtra("pay", PU.isSubscribed(context) || PU.isElveTix(context));
                    sendIntent.putExtra("game", GameAppInfoResolver.resolve(item));
                    sendIntent.putExtra("pkg", item.packageName);
                    sendIntent.putExtra("appPkgName", "" + item.getUid());
                    boolean pay = PU.isElveTix(context) || PU.isSubscribed(context);
                    // Disables the animation flag only when the user is paid now but was not when
                    // the view was created.
                    if (pay && !isVip) {
                        AnimationFlags.enabled = false;
                    }
                    // 添加微信时记录时间
                    if (TextUtils.equals(pkg, "com.tencent.mm")) {
                        DualaidApkInfoUser.setAddMmTime(context);
                    }
                    context.sendBroadcast(sendIntent);
                    // Called on the worker thread; it writes the package to preferences as the
                    // newest recent entry.
                    saveRecentApp(context, item.packageName);
                    // Replaces any pending NOTIFY_ADAPTER with one carrying arg1 0, so the main
                    // thread dismisses dialogs and finishes the host activity.
                    handler.removeMessages(NOTIFY_ADAPTER);
                    Message msg = handler.obtainMessage(NOTIFY_ADAPTER);
                    msg.arg1 = 0;
                    handler.sendMessageDelayed(msg, 0 * 1000);
                    // If this package is not alive, a connectivity-change intent is dispatched to
                    // it through PMW.
                    if (item.packageName.equals("com.tencent.mm") && !PackageChecker.isPkgAlive(context, "com.tencent.mm")) {
                        ArrayList<String> packageNames = new ArrayList<>();
                        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
                        packageNames.add("com.tencent.mm");
                        PMW.getInstance().dispatch(intent, packageNames);
                    }

                    List<String> packages = new ArrayList<>();
                    packages.add(item.packageName);
                    // The update info is limited to this single package for the reload and reset
                    // to null afterwards.
                    ApkUpdateInfo.getInstance(context).setPackages(packages);
                    ServiceStarter.startForPackage(context, item.packageName);
                    NetRequestUtil.INSTANCE.pullAdFrequencyConfigForPackage(context.getApplicationContext(), item.packageName);
                    ApkUpdateInfo.getInstance(context).reload(context, false);
                    ApkUpdateInfo.getInstance(context).setPackages((List<String>) null);
                    // When hosted in FindActivity, MainActivity is started as well.
                    if (context instanceof FindActivity) {
                        context.startActivity(new Intent(context, MainActivity.class));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Moves the package to the front of the stored recent list and keeps at most four entries.
     * Stored "a,b,c,d": adding c gives "c,a,b,d", adding e gives "e,a,b,c". Empty names and
     * packages already in recentApps are ignored.
     */
    public static void saveRecentApp(Context context, String apkPackage) {
        if (TextUtils.isEmpty(apkPackage)) {
            return;
        }

        for (AppInfo appInfo : recentApps) {
            if (appInfo.packageName.equals(apkPackage)) {
                return;
            }
        }

        String result = SpM.getString(context, "app_info", "recent_added_packages", "");
        List<String> packagesList = new ArrayList<>();
        if (!result.isEmpty()) {
            packagesList = new ArrayList<>(Arrays.asList(result.split(",")));
        }
        packagesList.remove(apkPackage);
        packagesList.add(0, apkPackage);

        while (packagesList.size() > 4) {
            packagesList.remove(packagesList.size() - 1);
        }

        String updatedPackagesStr = TextUtils.join(",", packagesList);
        Log.d(TAG, "saveRecentApp: updatedPackagesStr = " + updatedPackagesStr);
        SpM.putString(context, "app_info", "recent_added_packages", updatedPackagesStr);
    }
    /**
     * Points the VersionManager singleton at this context before starting the game.
     */
    private void addGame(AppInfo item, String myPkg) {
        VersionManager.getInstance().setContext(context);
        startGame(item);
    }

    @Override
    public String getPageName() {
        return "添加列表界面";
    }
}
