package com.mibelor.dualaid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibelor.dualaid.GameInfo;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.AppShortcutGridAdapter;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.interstitial.BannerContainerManager;
import com.mibelor.dualaid.interstitial.GridViewContainerLayout;
import com.mibelor.dualaid.interstitial.NativeAdParallelManager;
import com.mibelor.dualaid.shortcut.interstitial.BannerContainerView;
import com.android.app.ui.BottomHintWindow;
import com.galtenor.kxqp.util.AppInstallPermissionUtil;

import constants.PackageConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's list of cloned apps: every app of the app list (VersionManager) in its user
 * space, a tap starts it through the cloning engine, "+" opens the add screen, and the add screen's
 * "done" broadcast puts the chosen app into a free space.
 *
 * Its anonymous helpers are the MainFragment$N classes; the classes added here are named ones so
 * that they don't take those names.
 */
public class MainFragment extends Fragment {
    private static final String TAG = "MainFragment";
    /** Page name for the statistics. */
    public static final String PAGE_NAME = "首页面";

    /** Handler message: install the apk of obj ({apkPath} or {apkPath, pkg}). */
    public static final int MSG_INSTALL = 8;
    /** Handler message: reload the list. */
    public static final int MSG_RELOAD = 22;
    /** The main banner's place in the ad requests (AdControlManager: 1 is the main screen). */
    private static final int BANNER_POSITION = 1;

    /** The action suffixes (after the package name) that MainFragment$15 handles. */
    static final String[] LIST_ACTIONS = {
            "com.galtenor.kxqp.downloadcomponent.error",
            "com.galtenor.kxqp.downloadcomponent.progress",
            ".action.switch.button",
            ".action.BADGE_REPORT",
            ".action.refresh_all_ad",
            ".b64.action.addList.done",
            ".b64.action.stop.animation",
            ".action.add.local.app",
            ".action.show.unblock_icon",
            ".action.launch_app.success",
    };

    private Context context;
    private String pkgName;
    private int sourceType;
    private boolean needAutoStart;
    private int launchUid = -1;
    private int appType;
    private boolean loading;

    private TextView localTitle;
    private TextView emptyView;
    private GridView gridView;
    /** The grid of the cloned apps (null until the view is made). */
    private GridAdapter mAdapter;
    /** The entries on screen, as the app list holds them. */
    private final List<RecommendItem> items = new ArrayList<>();
    private final MainHandler mainHandler = new MainHandler(this);
    /** The list's broadcasts: the add screen's, the list's refresh, arrange mode, the private space tile, ... */
    private final MainFragment$15 listReceiver = new MainFragment$15(this);
    /** The grids of the other spaces, where the layout has them (null here: the grid shows every space). */
    private GridViewContainerLayout spacePanel;
    /**
     * The list's switch button (hidden while the grid is empty, shown with the private space tile),
     * where the layout has one (null here: this layout has none).
     */
    private View switchButton;
    /** The "long press to move, save" hint of arrange mode. */
    private BottomHintWindow hintWindow;
    /** The banner over the list and its container. */
    private ViewGroup bannerLayout;
    private NativeAdParallelManager bannerAdManager;
    private boolean adRefreshing;
    private static boolean addingGame;
    private ActivityResultLauncher<Intent> launcher;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        VersionManager.getInstance().setContext(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onAddResult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ly_mainfragment, container, false);
        localTitle = root.findViewById(R.id.title);
        emptyView = root.findViewById(R.id.tv_empty);
        gridView = root.findViewById(R.id.gv);
        mAdapter = new GridAdapter(this);
        mAdapter.setFragment(this);
        gridView.setAdapter(mAdapter);
        root.findViewById(R.id.iv_add).setOnClickListener(v -> openAddGame());
        bannerLayout = root.findViewById(R.id.main_banner_container);
        initBanner();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + VersionManager.actionListSuffix);
        filter.addAction(context.getPackageName() + VersionManager.ACTION_REFRESH_APP);
        for (String suffix : LIST_ACTIONS) {
            filter.addAction(context.getPackageName() + suffix);
        }
        // The add screen's broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(listReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(listReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadAppList();
        // back on the main screen: the banners' ads resume
        BannerContainerManager.getInstance().resumeBanners();
        if (bannerAdManager != null) {
            bannerAdManager.onResume2();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdManager != null) {
            bannerAdManager.onStop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(listReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hintWindow != null) {
            hintWindow.dismiss();
            hintWindow = null;
        }
        BannerContainerManager.getInstance().releaseBanners();
        if (bannerAdManager != null) {
            bannerAdManager.refreshAds();
            bannerAdManager = null;
        }
        if (mAdapter != null) {
            // The grid listens for the end of its delete mode on the activity.
            context.unregisterReceiver(mAdapter.receiver);
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }

    // ---- the list ----

    /** Reads the app list again and shows it. */
    public void reloadAppList() {
        List<RecommendItem> items = new ArrayList<>();
        VersionManager vm = VersionManager.getInstance();
        List<RecommendItem> all = vm.getAppList(false);
        all.addAll(vm.getAppListWithFlag(false, true));
        for (RecommendItem item : all) {
            if (item.cid == 0 || item.cid == 1) {
                items.add(item);
            }
        }
        LogUtil.info(TAG, "reloadAppList: " + items.size());
        this.items.clear();
        this.items.addAll(items);
        if (mAdapter != null) {
            List<AppInfo> apps = new ArrayList<>();
            for (RecommendItem item : items) {
                apps.add(toAppInfo(item));
            }
            mAdapter.showList(apps);
        }
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshList() {
        reloadAppList();
    }

    /** Shows the list and the grids of the other spaces again. */
    public void refreshList(int uid) {
        reloadAppList();
        if (spacePanel != null) {
            spacePanel.reload();
        }
    }

    /** The folder of the shrunk spaces was turned on or off: the list shows it again. */
    public void refreshFolder() {
        reloadAppList();
    }

    /** Shows or hides the switch button (GONE once the grid is empty, VISIBLE for the private space tile). */
    public void setViewVisibility(int visibility) {
        if (switchButton != null) {
            switchButton.setVisibility(visibility);
        }
    }

    /** Clones each of pkgs into its next free space. */
    public void addApps(List<String> pkgs, int source) {
        installApps(pkgs, source, -1);
    }

    /** Whether space 0 holds the main messaging app. */
    public boolean hasMainAppInFirstSpace() {
        return PlatSdk.getInstance().isInstalled(context, PackageConstants.MM_PACKAGE, 0);
    }

    /** The grid draws its cells again (their badges, its recommendations). */
    private void notifyGrid() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The banner over the list: the guide banner's place is read first, then the banner is shown
     * (hidden for paid and VIP users) and, when shown, an ad is asked for it.
     */
    private void initBanner() {
        BannerContainerManager manager = BannerContainerManager.getInstance();
        manager.loadShareCount();
        manager.initBanner(getActivity(), bannerLayout, false, false);
        BannerContainerView bannerView = manager.bannerView;
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            bannerAdManager = new NativeAdParallelManager(getActivity());
            bannerAdManager.setBannerContainer(bannerView);
            bannerAdManager.getParallelNativeAd(getActivity(), BANNER_POSITION, 0);
        }
    }

    /** The entries on screen. */
    public List<RecommendItem> getItems() {
        return items;
    }

    /**
     * Opens the add screen once the app list may be read (LaunchCallback); the add screen hands
     * its result back here rather than broadcasting it.
     */
    public void openAddGame() {
        AppInstallPermissionUtil.checkRequestAppInstallPermission(getActivity(), new LaunchCallback(this, context));
    }

    /** The add screen's result: the same intent as its "done" broadcast, taken the same way. */
    private void onAddResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            listReceiver.onReceive(context, data);
        }
        reloadAppList();
    }

    /** The first user space that doesn't hold pkg yet, or -1 when every space has it. */
    public static int findFreeSpace(Context context, String pkg) {
        for (int uid = 0; uid < PlatSdk.getMaxSpaceNum(context); uid++) {
            if (!PlatSdk.getInstance().isInstalled(context, pkg, uid)) {
                return uid;
            }
        }
        return -1;
    }

    /**
     * Clones pkg (apkPath: its apk, or null for the installed app's own) into a free space and
     * adds it to the list. Returns the space, or -1 when it could not be added.
     */
    public int addApp(String pkg, String apkPath) {
        if (TextUtils.isEmpty(pkg)) {
            return -1;
        }
        int uid = cloneIntoFreeSpace(context, pkg, apkPath);
        if (uid < 0) {
            return -1;
        }
        StatisticUtil.reportAdd(pkg, context, sourceType);
        reloadAppList();
        return uid;
    }

    /**
     * Clones pkg (apkPath: its apk, or null for the installed app's own) into the first free space
     * and puts it on the app list. Returns the space, or -1 when it could not be cloned.
     */
    public static int cloneIntoFreeSpace(Context context, String pkg, String apkPath) {
        int uid = findFreeSpace(context, pkg);
        if (uid < 0 || !PlatSdk.getInstance().installPackage(context, apkPath, pkg, uid)) {
            return -1;
        }
        VersionManager.getInstance().addLocalPkg2(pkg, uid);
        return uid;
    }

    /** The add screen's "done": the app it names goes into a free space. */
    public void handleStatusIntent(Context context, Intent intent) {
        String pkg = intent.getStringExtra("pkg");
        if (TextUtils.isEmpty(pkg)) {
            pkg = intent.getStringExtra("appPkgName");
        }
        pkgName = pkg;
        int uid = addApp(pkg, intent.getStringExtra("apkPath"));
        LogUtil.info(TAG, "handleStatusIntent: " + pkg + " -> " + uid);
        if (uid >= 0 && needAutoStart) {
            needAutoStart = false;
            launchAppByPkg(pkg, uid);
        }
    }

    /** Starts the cloned app pkg of space uid; false (with a toast) when it can't be started. */
    public boolean launchAppByPkg(String pkg, int uid) {
        String path = PlatSdk.getApkPath(context, pkg, uid);
        boolean started = PlatformSdk.getInstance().startApp(context, path, pkg, uid);
        LogUtil.info(TAG, "launchAppByPkg: " + pkg + ", " + uid + " -> " + started);
        if (started) {
            launchUid = uid;
            StatisticUtil.reportPkgLaunch(context, pkg, uid);
        } else {
            Toast.makeText(context, getString(R.string.core_launch_failed, labelOf(context, pkg)),
                    Toast.LENGTH_SHORT).show();
        }
        return started;
    }

    /** Clones each of pkgs into space uid (or the next free one) and shows them. */
    public void installApps(List<String> pkgs, int source, int uid) {
        sourceType = source;
        for (String pkg : pkgs) {
            if (uid >= 0 && !PlatSdk.getInstance().isInstalled(context, pkg, uid)
                    && PlatSdk.getInstance().installPackage(context, null, pkg, uid)) {
                VersionManager.getInstance().addLocalPkg2(pkg, uid);
                StatisticUtil.reportAdd(pkg, context, source);
            } else {
                addApp(pkg, null);
            }
        }
        reloadAppList();
    }

    /** Starts each of pkgs in space uid. */
    public void openAppsInUid(List<String> pkgs, int source, int uid) {
        sourceType = source;
        for (String pkg : pkgs) {
            launchAppByPkg(pkg, uid);
        }
    }

    /** The state shown with the list (sign-in, VIP, tickets) changed: show the list again. */
    public void refreshAfterLogin(boolean loggedIn) {
        reloadAppList();
    }

    public void refreshVipState() {
        reloadAppList();
    }

    public void refreshNoAdState() {
        reloadAppList();
    }

    public void refreshTicketNotice() {
        reloadAppList();
    }

    /** A ticket was used: the ticket notice shows the new state. */
    public void refreshTicketState() {
        refreshTicketNotice();
    }

    /** Shows tab index of the main screen (0 the cloned apps, 1 the cloud phone). */
    public void selectTab(int index) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showTab(index == 1);
        }
    }

    /** The grid icon that was tapped last (the permission check resumes its launch). */
    public View clickedIconView;
    private boolean luckyClicked;
    private final java.util.Set<Integer> clickedAds = new java.util.HashSet<>();

    public void refresh() {
        reloadAppList();
    }

    /** Clones pkgs (tapped in the grid's recommendations) into space uid. */
    public void startInstall(ArrayList<String> pkgs, int source, int uid) {
        installApps(pkgs, source, uid);
    }

    public boolean isLuckyClicked() {
        return luckyClicked;
    }

    public void setLuckyClicked(boolean luckyClicked) {
        this.luckyClicked = luckyClicked;
    }

    /** Whether the grid's native ad at position was clicked. */
    public boolean isAdClicked(Integer position) {
        return clickedAds.contains(position);
    }

    public void onNativeAdClicked(Integer position) {
        clickedAds.add(position);
    }

    /** The account unblock goes on: the sign-in page of the account being unblocked. */
    public void continueUnblock() {
        showLoginPage();
    }

    /** A new account unblock: the list shows the signed-in state again. */
    public void startUnblock(boolean loggedIn) {
        refreshAfterLogin(loggedIn);
    }

    /** Opens the VIP purchase page. */
    public void showVipPage(boolean fromMain) {
        startByName("com.mibelor.dualaid.account.pay.PayVipActivity");
    }

    /** Opens the sign-in page. */
    public void showLoginPage() {
        startByName("com.mibelor.dualaid.shortcut.LoginActivity2");
    }

    private void startByName(String className) {
        try {
            startActivity(new Intent().setClassName(context, className));
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "startByName: " + className + ", " + e.getMessage());
        }
    }

    static String labelOf(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            return String.valueOf(pm.getApplicationLabel(ai));
        } catch (Exception e) {
            return pkg;
        }
    }

    public String getPageName() {
        return PAGE_NAME;
    }

    public String getPageTag() {
        return PAGE_NAME;
    }

    public String getUiName() {
        return PAGE_NAME;
    }

    // ---- accessors that the MainFragment$N classes and the callbacks use ----

    public static Context getContext(MainFragment fragment) {
        return fragment.context;
    }

    public static Activity getActivity(MainFragment fragment) {
        return fragment.getActivity();
    }

    public static Activity contextOf(MainFragment fragment) {
        return fragment.getActivity();
    }

    public static Activity access$9700(MainFragment fragment) {
        return fragment.getActivity();
    }

    public static Handler getMainHandler(MainFragment fragment) {
        return fragment.mainHandler;
    }

    public static Handler access$9300(MainFragment fragment) {
        return fragment.mainHandler;
    }

    public static ActivityResultLauncher<Intent> getLauncher(MainFragment fragment) {
        return fragment.launcher;
    }

    public static TextView getLocalTitle(MainFragment fragment) {
        return fragment.localTitle;
    }

    public static String getPkgName(MainFragment fragment) {
        return fragment.pkgName;
    }

    public static void setPkgName(MainFragment fragment, String pkgName) {
        fragment.pkgName = pkgName;
    }

    public static void access$8600(MainFragment fragment, String pkgName) {
        fragment.pkgName = pkgName;
    }

    public static int getSourceType(MainFragment fragment) {
        return fragment.sourceType;
    }

    public static void setNeedAutoStart(MainFragment fragment, boolean needAutoStart) {
        fragment.needAutoStart = needAutoStart;
    }

    public static void access$8700(MainFragment fragment, boolean loading) {
        fragment.loading = loading;
    }

    public static void setLaunchUid(MainFragment fragment, int uid) {
        fragment.launchUid = uid;
    }

    public static void access$8400(MainFragment fragment, int uid) {
        fragment.launchUid = uid;
    }

    public static void setAppType(MainFragment fragment, int appType) {
        fragment.appType = appType;
    }

    public static void access$8900(MainFragment fragment, int appType) {
        fragment.appType = appType;
    }

    public static void setLoading(MainFragment fragment, boolean loading) {
        fragment.loading = loading;
    }

    public static void access$9000(MainFragment fragment, boolean adRefreshing) {
        fragment.adRefreshing = adRefreshing;
    }

    public static void reloadAppList(MainFragment fragment) {
        fragment.reloadAppList();
    }

    public static void handleStatusIntent(MainFragment fragment, Context context, Intent intent) {
        fragment.handleStatusIntent(context, intent);
    }

    public static void access$7600(MainFragment fragment, Context context, Intent intent) {
        fragment.handleStatusIntent(context, intent);
    }

    public static void launchAppByPkg(MainFragment fragment, String pkg, int uid) {
        fragment.launchAppByPkg(pkg, uid);
    }

    public static void access$8200(MainFragment fragment, String pkg, int uid) {
        fragment.launchAppByPkg(pkg, uid);
    }

    public static Context access$10600(MainFragment fragment) {
        return fragment.context;
    }

    public static String access$10700(MainFragment fragment) {
        return fragment.pkgName;
    }

    public static boolean access$10800() {
        return addingGame;
    }

    public static boolean access$10900(MainFragment fragment) {
        return fragment.hasMainAppInFirstSpace();
    }

    public static GridViewContainerLayout access$11000(MainFragment fragment) {
        return fragment.spacePanel;
    }

    public static void access$11100(MainFragment fragment) {
        fragment.reloadAppList();
    }

    public static View access$11200(MainFragment fragment) {
        return fragment.switchButton;
    }

    public static void access$11300(MainFragment fragment) {
        fragment.notifyGrid();
    }

    public static void access$11400(MainFragment fragment) {
        fragment.reloadAppList();
    }

    public static NativeAdParallelManager access$11500(MainFragment fragment) {
        return fragment.bannerAdManager;
    }

    public static void access$11600(MainFragment fragment) {
        fragment.reloadAppList();
    }

    public static void access$9500(MainFragment fragment) {
        fragment.notifyGrid();
    }

    public static AppShortcutGridAdapter access$7200(MainFragment fragment) {
        return fragment.mAdapter;
    }

    public static void access$7100(MainFragment fragment, BottomHintWindow hintWindow) {
        if (fragment.hintWindow != null) {
            fragment.hintWindow.dismiss();
        }
        fragment.hintWindow = hintWindow;
    }

    public static void access$7700(MainFragment fragment, Context context, AppInfo appInfo) {
        fragment.launchAppByPkg(appInfo.getAppPackageName(), appInfo.getUid());
    }

    /**
     * The grid of the clones of every space. The long-press menu hands it the clones of one space
     * after an edit (add to desktop, custom icon, icon reset): the grid then reads every space again.
     */
    static class GridAdapter extends AppShortcutGridAdapter {
        private final MainFragment fragment;

        GridAdapter(MainFragment fragment) {
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        @Override
        public void addList(List list) {
            fragment.reloadAppList();
        }

        void showList(List<AppInfo> apps) {
            super.addList(apps);
        }
    }

    /** Runs the list's messages on the main thread. */
    static class MainHandler extends Handler {
        private final MainFragment fragment;

        MainHandler(MainFragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (fragment.context == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INSTALL: {
                    String[] args = (String[]) msg.obj;
                    String apkPath = args[0];
                    String pkg = args.length > 1 ? args[1] : null;
                    if (pkg == null) {
                        PackageInfo info = fragment.context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
                        pkg = info != null ? info.packageName : null;
                    }
                    fragment.addApp(pkg, apkPath);
                    fragment.loading = false;
                    break;
                }
                case MSG_RELOAD:
                    fragment.reloadAppList();
                    break;
                default:
                    break;
            }
        }
    }

    /** The cloned app of item as the list file holds it (the form the delete and menu work on). */
    public AppInfo toAppInfo(RecommendItem item) {
        AppInfo info = VersionManager.getInstance().parseAppInfo(item.gameId, item.packageName, item.uid, item.arm64);
        if (info == null) {
            info = new AppInfo(context, item.packageName,
                    TextUtils.isEmpty(item.name) ? labelOf(context, item.packageName) : item.name,
                    null, null, null, "0", "5", item.packageName, 0);
            info.setUid(item.uid);
        }
        if (TextUtils.isEmpty(info.getAppName())) {
            info.setAppName(labelOf(context, item.packageName));
        }
        // The grid draws the clone with the icon of the app it was made from.
        if (info.getAppIcon() == null) {
            info.setIcon(GameUtil.getBitmapFromApk(context, item.packageName));
        }
        if (info.getAppIconPath() == null) {
            info.setIconPath(item.path != null ? item.path : "");
        }
        return info;
    }

    /** The recommended apps as the grid's recommendations hold them. */
    static List<RecommendItem> toRecommendItems(List<GameInfo> games) {
        List<RecommendItem> items = new ArrayList<>();
        for (GameInfo game : games) {
            RecommendItem item = new RecommendItem();
            item.gameId = game.gameId;
            item.name = game.appName;
            item.packageName = game.packageName;
            item.path = game.savePath;
            item.cid = game.cid;
            item.state = game.state;
            item.icon = game.iconDrawable;
            items.add(item);
        }
        return items;
    }

    /** The list's adapter (the grid that the delete and the long-press menu refresh). */
    public AppShortcutGridAdapter getAppAdapter() {
        return mAdapter;
    }
}
