/*
 * Shows the list of apps that can be added, loads it on resume and whenever the search lists
 * finish, and runs a chosen app through the add flow. A tap is debounced first. If the version
 * check is still pending, the tap waits behind a loading dialog. It may then pass through an
 * upgrade dialog and a tip dialog before recordAndInstall and installApp do the add on an IO
 * thread. installApp hands the result intent to the host Activity or broadcasts it, and stores the
 * package among the recent ones. It then posts MSG_NO_APK, which closes the host. uiHandler on the
 * main looper brings every background result back to the UI thread, and the volatile exited flag
 * makes late loader and version callbacks do nothing once the view is gone.
 */
package com.mibelor.dualaid.account;

import aj.AppInitializer;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.icons.loader.AddGameListLoader;
import app.icons.loader.IconLoader;

import com.android.app.game.SearchGameListUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AppFlags;
import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.ItemKeyComparator;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RequestParams;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.ad.banner.BaseProvider;
import com.mibelor.dualaid.account.banner.ConfigFileHelper;
import com.mibelor.dualaid.interstitial.MinifyUtil;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;
import com.mibelor.dualaid.platforms.FindActivity;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMFU;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.SearchModel;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.ui.view.IndexView;
import com.galtenor.kxqp.util.AbiHelper;
import com.galtenor.kxqp.util.AddAppSourceHelper;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.galtenor.kxqp.util.ResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.example.bytedancebi.PageNameProvider;

import constants.PackageConstants;

import app.addgame.AddGameAdapter;

import app.discount.PangolinDiscountBean;

/**
 * The page name returned by getPageName also serves as the prefix of the click and exposure keys
 * reported in initViews.
 */
public class AddGameFragment extends Fragment implements PermissionRequester.Callback, PageNameProvider {
    /**
     * lastClickTime is the time of the last accepted tap for isClickTooFrequent. waitedMillis adds
     * up the retry delays in loadAppList until it passes waitTimeout.
     */
    public long lastClickTime, waitedMillis;
    /**
     * When this map holds the added package, installApp also writes an entry for it into the
     * upgrade list config. onDestroy clears it.
     */
    public Map<String, AppInfo2> appMap = new HashMap<>();

    public View noApkLayout;
    public String[] mFirstPackages;
    public VersionManager vm;
    public ProgressDialog loading;
    public Dialog pendDialog;
    public int pendCount = 0;

    public ArrayList<String> defaultRecomm;
    public ItemKeyComparator tempCache;
    public boolean initFinished = false, needGenerateCache, noRefresh = false, loadingBlock = false;
    public boolean hasFirstPackages = false;
    public boolean addOtherRecomm = false;
    /**
     * Holds -1 while the version check is unknown, 1 when a newer version was found and 0
     * otherwise. Taps made while it is -1 are parked in pending.
     */
    public final AtomicInteger lastPackageListStatus = new AtomicInteger(-1);
    /**
     * Volatile because it is read on IO threads and in loader callbacks as well as on the UI
     * thread.
     */
    public volatile boolean exited;
    /**
     * With the 1000 ms retry step in loadAppList, this allows about 31 retries before it gives up.
     */
    public final long waitTimeout = 30000L;
    public final int maxRecentAddNum = 4;
    public AddGameListLoader mLoadAppList;
    public RecyclerView appListView;
    public IndexView iv;
    public TextView tvLetter;
    public DialogManager updateManager;

    /**
     * Static, so it is shared by all instances. onCreateView clears it each time a view is built.
     */
    public static final LinkedList<String> recentPackage = new LinkedList<>();
    /**
     * Starts from the scanner's list and is replaced by the device's supported ABIs in
     * onCreateView.
     */
    public static String[] abiList = AppListScanner.ABI_LIST;

    public static final String[] defaultPkg = PackageConstants.DEFAULT_PACKAGES;

    public final List<AppInfo2> appList = new ArrayList<>();
    /**
     * Static and shared. Besides feeding the adapter, saveRecentApp reads it to skip packages that
     * are already listed as recent.
     */
    public static final List<AppInfo2> recentAppList = new ArrayList<>();

    public final AddGameAdapter adapter = new AddGameAdapter();
    public View root;
    public SearchGameListUtil.SearchCallback commonSearchDone;

    /**
     * Packages with a tip from ExistDialogUtil get a dialog whose confirm action runs the add. An
     * empty package name, or a package with no tip, goes straight to dispatchAddGame.
     */
    public final void onAppClicked(AppInfo2 item) {
        String name = item.packageName;
        LogUtil.info("AddGameFragment", "onClick: item click = " + name + ", " + item);
        if (TextUtils.isEmpty(item.packageName)) {
            dispatchAddGame(item, name);
        } else {
            String s = item.packageName;
            SearchModel.Data.TipBean tipBean = ExistDialogUtil.getTip(hostContext, s);
            LogUtil.info("AddGameFragment", "onClick: tipBean = " + tipBean);
            if (tipBean != null) {
                Dialog dialog = ExistDialogUtil.build(tipBean, hostContext, () -> intentToAddNotify(item, name),
                                null, getResources().getString(R.string.still_add), s)
                        .create(hostContext);
                // create may return null, and then nothing is shown, so the add does not go ahead
                // for this tap.
                if (dialog != null) {
                    dialog.show();
                }
                LogUtil.info("AddGameFragment", "show my dialog");
            } else {
                dispatchAddGame(item, name);
            }
        }
    }

    /**
     * Paid or VIP state taken when the view was created. installApp compares the current state
     * against it to notice a purchase made since then.
     */
    public boolean isPayUser;
    private void intentToAddNotify(AppInfo2 item, String name) {
        dispatchAddGame(item, name);
    }

    /**
     * Points the VersionManager singleton at the host context before recording, because the add
     * flow uses it later.
     */
    public final void dispatchAddGame(AppInfo2 item, String name) {
        VersionManager.getInstance().setContext(hostContext);
        recordAndInstall(item);
    }

    /**
     * Reports the add with source 6 when a source is already pending and 3 otherwise, and records
     * that source and the package for later steps. A null app does nothing.
     */
    public final void recordAndInstall(AppInfo2 app) {
        if (app == null) {
            return;
        }
        if (AddSourceRecorder.hasPendingSource()) {
            StatisticUtil.reportAdd(app.packageName, hostContext, 6);
            AddSourceRecorder.setSource(6);
            AddSourceRecorder.setPackage(app.packageName);
        } else {
            StatisticUtil.reportAdd(app.packageName, hostContext, 3);
            AddSourceRecorder.setSource(3);
            AddSourceRecorder.setPackage(app.packageName);
        }
        // Clears any earlier flow state before marking a new add as in progress.
        AddFlowState.reset();
        AddFlowState.setAdding(true);
        AddSourceRecorder.setPackage(app.packageName);
        installApp(app);

    }
    /**
     * Does all its work on an IO thread. Any exception is printed and swallowed, so the steps
     * after the failing one are skipped.
     */
    public final void installApp(AppInfo2 app) {
        LogUtil.info("AddGameFragment", "afterCheckNeedInstall32Wx: " + app);
        ThreadPoolHelper.executeIo(new Runnable() {
            @SuppressLint("InvalidWakeLockTag")
            @Override
            public void run() {
                try {
                    String savePath = AddAppSourceHelper.prepareForAdd(hostContext, app, false);
                    if (appMap.containsKey(app.packageName)) {
                        Map<String, String> data = new HashMap<>();
                        data.put("gtype", String.valueOf(5));
                        data.put("cid", String.valueOf(0));
                        data.put("savepath", savePath);
                        vm.editAppList(app.title, app.packageName,
                                data, vm.getUpgradeListConfigPath());
                    }
                    // The action is the host package name followed by the VersionManager suffix,
                    // so receivers match on this app's own action.
                    Intent intent = new Intent(hostContext.getPackageName()
                            + VersionManager.actionListSuffix);

                    // The result type is STATUS_CANCELLED while the minify screen is shown, and
                    // STATUS_DONE otherwise.
                    if (MinifyUtil.isMinifyShown(hostContext)) {
                        intent.putExtra("type", VersionManager.STATUS_CANCELLED);
                    } else {
                        intent.putExtra("type", VersionManager.STATUS_DONE);
                    }

                    boolean isPay = PU.isPaid(hostContext) || PU.isVip(hostContext);
                    intent.putExtra("pay", isPay);
                    intent.putExtra("game", GameConverter.convert(app));
                    intent.putExtra("pkg", app.packageName);
                    intent.putExtra("appPkgName", "" + app.getAppPackageName());
                    boolean isPayBack = PU.isVip(hostContext) || PU.isPaid(hostContext);
                    // A user who is paying now but was not when the view was created has just
                    // bought, so the pay state is flagged as not yet synced.
                    if (isPayBack && !isPayUser) {
                        AppFlags.payStateSynced = false;
                    }
                    if (TextUtils.equals(app.packageName, PackageConstants.MM_PACKAGE)) {
                        DualaidApkInfoUser.setAddMmTime(hostContext);
                    }
                    // The host Activity gets the first chance to take the result. The broadcast
                    // goes out only when it returns false.
                    boolean res = handleIntentInActivity(intent);
                    if (!res) {
                        LogUtil.info("AddGameFragment", "run: sendBroadcast");
                        hostContext.sendBroadcast(intent);
                    }
                    saveRecentApp(hostContext, app.packageName);

                    // Replaces any pending MSG_NO_APK with one whose arg1 is 0. The handler then
                    // dismisses the dialogs, updates the empty layout and finishes the host
                    // Activity.
                    uiHandler.removeMessages(MSG_NO_APK);
                    Message msg = uiHandler.obtainMessage(MSG_NO_APK);
                    msg.arg1 = 0;
                    uiHandler.sendMessageDelayed(msg, 0);
                    // If the special package is being added but is not ready yet, a
                    // connectivity-change intent is sent to that package alone.
                    if (app.packageName.equals(PackageConstants.MM_PACKAGE)
                            && !AppStateHelper.isPackageReady(hostContext, PackageConstants.MM_PACKAGE)) {
                        ArrayList<String> components = new ArrayList<>();
                        Intent i2 = new Intent("android.net.conn.CONNECTIVITY_CHANGE");//ConnectivityManager.CONNECTIVITY_ACTION
                        components.add(PackageConstants.MM_PACKAGE);
                        PMW.getInstance().dispatch(i2, components);
                    }
                    List<String> pkgList = new ArrayList<>();
                    pkgList.add(app.packageName);
                    // The adding list is set only around requestVersion and cleared with null
                    // right after, so it does not outlive this call.
                    DialogManager.get(hostContext).setAddingPackages(pkgList);
                    RequestParams.onAppAdded(hostContext, app.packageName);
                    AppInitializer.INSTANCE.initApp(hostContext.getApplicationContext(), app.packageName);
                    DialogManager.get(hostContext).requestVersion(hostContext, false);
                    DialogManager.get(hostContext).setAddingPackages(null);
                    // In a FindActivity host, a result the Activity took closes it, while a
                    // broadcast result opens MainActivity instead.
                    if (hostContext instanceof FindActivity) {
                        if (res) {
                            ((FindActivity) hostContext).finish();
                        } else {
                            hostContext.startActivity(new Intent(hostContext, MainActivity.class));
                        }
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps a comma-joined list in preferences, newest first and at most 4 entries. Example: with
     * "a,b,c,d" stored, saving c gives "c,a,b,d", and saving e gives "e,a,b,c" after the trim. A
     * package already present in recentAppList returns with nothing saved.
     */
    public static void saveRecentApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        for (AppInfo2 appInfo : recentAppList) {
            if (appInfo.packageName.equals(packageName)) {
                return;
            }
        }

        String recentAddedPackages = SpM.getString(context, "app_info", "recent_added_packages", "");
        List<String> packagesList = new ArrayList<>();
        // The isEmpty check is needed because splitting an empty string yields one empty element,
        // which would be stored as an entry.
        if (!recentAddedPackages.isEmpty()) {
            packagesList = new ArrayList<>(Arrays.asList(recentAddedPackages.split(",")));
        }

        packagesList.remove(packageName);
        packagesList.add(0, packageName);

        while (packagesList.size() > 4) {
            packagesList.remove(packagesList.size() - 1);
        }
        final String updatedPackagesStr = TextUtils.join(",", packagesList);
        LogUtil.info("AddGameFragment", "saveRecentApp: updatedPackagesStr = " + updatedPackagesStr);

        SpM.putString(context, "app_info", "recent_added_packages", updatedPackagesStr);
    }

    /**
     * The result depends only on whether the pid stored under currentGameProcess (default 0) is
     * among the running processes. The pkg argument takes no part in it.
     */
    public boolean isGameProcessRunning(String pkg) {
        SharedPreferences gameinfo = hostContext.getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
        int game_pid = gameinfo.getInt("currentGameProcess", 0);
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) hostContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (game_pid == info.pid) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Message codes for uiHandler. MSG_ON_RESUME is 0, and runnables posted to uiHandler also
     * carry a what of 0.
     */
    private static final int MSG_NO_APK = 1;
    private static final int MSG_ON_RESUME = 0;
    private static final int MSG_CHECK_STATUS = 3;
    private static final int MSG_APP_LIST = 5;
    private static final int MSG_GAME_CONTROL = 8;
    private static final int MSG_APP_LIST_REFRESH = 9;

    /**
     * A tap action parked while the version status is -1. onVersionChecked runs it once and clears
     * it, and onDestroyView drops it.
     */
    public Runnable pending;
    @Override
    public void onRefresh() {
        uiHandler.removeMessages(MSG_ON_RESUME);
        uiHandler.sendEmptyMessageDelayed(MSG_ON_RESUME, 0);
        dismissLoadingDialogs();
    }

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread, even for messages
     * sent from IO threads.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_RESUME:
                    requestAppList();
                    // Set after each reload so that the next onAppListChecked skips one reload,
                    // unless the loader asks for the cache to be rebuilt.
                    noRefresh = true;
                    break;
                case MSG_CHECK_STATUS:
                    // Polls every 10 s while the stored game process is alive. Once it is gone,
                    // MSG_NO_APK follows after 500 ms.
                    if (msg.obj != null && isGameProcessRunning((String) msg.obj)) {
                        Message newMsg = uiHandler.obtainMessage(MSG_CHECK_STATUS);
                        newMsg.obj = msg.obj;
                        uiHandler.sendMessageDelayed(newMsg, 10000);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(MSG_NO_APK, 500);
                    }
                    break;
                case MSG_NO_APK:// 1
                    dismissLoadingDialogs();
                    if (noApkLayout != null) {
                        int listResult = appList.size() + recentAppList.size();
                        noApkLayout.setVisibility(listResult == 0 ? View.VISIBLE : View.GONE);
                    }
                    // Empty messages also carry arg1 0, so the delayed empty MSG_NO_APK sends
                    // finish the host just as installApp's message does. The cast needs
                    // hostContext to be an Activity.
                    boolean delayed = msg.arg1 == 0;
                    if (delayed) {
                        ((Activity) hostContext).finish();
                    }
                    break;
                case MSG_APP_LIST:// 5
                    String des = (String) msg.obj;
                    if (des != null) {
                        Toast.makeText(hostContext, des, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_APP_LIST_REFRESH:// 9
                    loadAppList();
                    break;
                // VIP users get the dialog with no cancel text (null), and only others get a
                // cancel button. Confirming records pay entry 5 and opens the buy-more screen in a
                // new task.
                case MSG_GAME_CONTROL: // 8
                    String titleHint = ResourceHelper.getString(hostContext, R.string.add_game_dialog);
                    String okText = ResourceHelper.getString(hostContext, R.string.add_dialog_sure);
                    boolean isVip = VipChecker.getInstance().isVip(hostContext);
                    String cancelText = isVip ? null :
                            ResourceHelper.getString(hostContext, R.string.dialog_cancel);

                    Dialog d = DialogUtil.createDialog(hostContext, titleHint, isVip,
                            cancelText, okText, new DialogUtil.DialogClickListener() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    PayEntryTracker.track(hostContext, 5);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(hostContext.getPackageName(),
                                            PayMoreCountsActivity.class.getName()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                    // The dialog is shown only when the host is an Activity that is not finishing,
                    // because showing it on a finishing Activity would fail.
                    if (d != null && hostContext instanceof Activity && !((Activity) hostContext).isFinishing()) {
                        d.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns false for any other host type, including when the fragment is detached and
     * getActivity returns null.
     */
    public final boolean handleIntentInActivity(Intent intent) {
        final Activity activity = getActivity();
        boolean res = false;
        if (activity instanceof AddGameActivity) {
            AddGameActivity findAct = ((AddGameActivity) activity);
            res = findAct.deliverAddResult(intent);
        } else if (activity instanceof FindActivity) {
            FindActivity fact = (FindActivity) activity;
            res = fact.setAddResult(intent);
        }
        return res;
    }

    /**
     * Safe to call repeatedly. Each dialog is cancelled once and its field set to null.
     */
    public final void dismissLoadingDialogs() {
        LoadingDialog.getInstance().dismiss();
        if (loading != null) {
            loading.cancel();
            loading = null;
        }
        if (pendDialog != null) {
            pendDialog.cancel();
            pendDialog = null;
        }
    }

    /**
     * Needs root to be inflated first. The list stays hidden until the first onAppListLoaded shows
     * it.
     */
    public final void initViews() {
        noApkLayout = root.findViewById(R.id.add_game_no_apk_layout);
        appListView = root.findViewById(R.id.add_game_lv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostContext,
                LinearLayoutManager.VERTICAL, false);
        appListView.setLayoutManager(linearLayoutManager);
        appListView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, app) -> {
            // A rejected tap is simply dropped. The returned null is the value the adapter's
            // listener expects.
            if (isClickTooFrequent()) {
                return null;
            }
            Runnable assistService = ()->{
                handleAppClick(app);
            };
            int result = lastPackageListStatus.get();
            LogUtil.info("AddGameFragment", "onCreateViewHolder: checkVer=" + result);
            // While the version status is -1, the tap is stored in pending behind a loading
            // dialog, replacing any earlier parked tap. Otherwise it runs at once.
            if (result == -1) {
                LoadingDialog helper = LoadingDialog.getInstance();
                helper.attach(hostContext);
                helper.show(0);
                pending = assistService;
            } else {
                assistService.run();
            }
            return null;
        });
        appListView.setVisibility(View.GONE);
        PangolinDiscountBean s = PayHelper.getDiscount(hostContext);
        // The top member entry is shown only when the discount is switched on (1).
        if (s != null && s.getSwitch() == 1) {
            RelativeLayout vip_entrance = root.findViewById(R.id.layout_vip_entrance);
            vip_entrance.setOnClickListener(view -> {
                startActivity(GameUtil.createPayIntent(hostContext));
                BiReport.builder().clickView(getPageName(), getPageName() + "-顶部会员入口");
            });
            vip_entrance.setVisibility(View.VISIBLE);
            BiReport.builder().exposureView(getPageName(), getPageName() + "-顶部会员入口");
        }
        iv = root.findViewById(R.id.index_view);
        iv.setTextColor(hostContext.getResources().getColor(R.color.color_ffffff));
        // A translucent background with 10 dp rounded corners for the letter index bar.
        GradientDrawable gd = new GradientDrawable();
        float radius = DensityUtil.dp2px(hostContext, 10f);
        gd.setCornerRadius(radius);
        gd.setColor(Color.parseColor("#33000000"));
        iv.setBackground(gd);
        //右侧字幕条回调
        iv.setmListener(new IndexView.IndexListener() {
            @Override
            public void onIndexReleased() {
                if (tvLetter != null) {
                    tvLetter.setVisibility(View.GONE);
                }
            }
            @Override
            public void onIndexChanged(char s, int position) {
                LogUtil.info("AddGameFragment", "onLetterChanged: s:" + s + " position:" + position);
                if (tvLetter != null) {
                    tvLetter.setVisibility(View.VISIBLE);
                    tvLetter.setText(String.valueOf(s));
                }
                // The first index entry jumps to the very top. The other entries let the adapter
                // find that letter's section.
                if (position == 0) {
                    linearLayoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    adapter.scrollToLetter(String.valueOf(s));
                }
            }
        });
        iv.setVisibility(View.VISIBLE);
        tvLetter = root.findViewById(R.id.tv_letter);
        tvLetter.setVisibility(View.GONE);
    }

    /**
     * Recomputes the letter range only when scrolling stops and the list is not empty.
     */
    public final void setupScrollListener() {
        appListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止后更新字母表
                    int itemCount = adapter.getItemCount();
                    if (0 == itemCount) {
                        return;
                    }
                    scheduleLetterUpdate();
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * Only accepted taps move the window start. Example: with a tap accepted at t=0, a tap at 600
     * ms is rejected and one at 1000 ms is accepted, because 1000 is not below 1000.
     */
    public final boolean isClickTooFrequent() {
        long currentTime = System.currentTimeMillis();
        boolean isFrequent = false;
        if (currentTime - lastClickTime < 1000) {
            isFrequent = true;
        } else {
            lastClickTime = currentTime;
        }
        return isFrequent;
    }
    /**
     * Posted so that the visible positions are read after the pending layout pass.
     */
    public final void scheduleLetterUpdate() {
        uiHandler.post(this::updateVisibleLetters);
    }
    /**
     * Narrows the index bar to the letters of the first and last visible rows. When nothing is
     * visible the positions are -1, and the catch absorbs the resulting failure.
     */
    private void updateVisibleLetters() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) appListView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            String start = adapter.getSectionLetter(firstVisibleItemPosition);
            String end = adapter.getSectionLetter(lastVisibleItemPosition);
            LogUtil.info("AddGameFragment", "updateAppList: firstVisibleItemPosition=" + firstVisibleItemPosition + ", " +
                    lastVisibleItemPosition
            );
            iv.setRange(start.charAt(0), end.charAt(0));
        } catch (Exception e) {
            // The index bar is only a hint; failures are ignored.
        }
    }

    /**
     * Polls for the app list directory. If it is absent but a first source is recorded, it retries
     * every 1000 ms. Entry k sees waitedMillis = 1000×(k−1), so at k = 32 (31000 > 30000) it
     * clears the source and falls back to onRefresh.
     */
    public final void loadAppList() {
        if (waitedMillis > waitTimeout) {
            String fingerprint = AppListScanner.getFirstSource(hostContext);
            if (!TextUtils.isEmpty(fingerprint)) {
                AppListScanner.clearFirstSource(hostContext);
            }
            onRefresh();
            return;
        }
        final String appListPath = FragmentChecker.getDataDir(hostContext)
                + AppListScanner.getNameWithSuffix(hostContext, "_applist");
        File localAppListDir = new File(appListPath);
        // When the directory exists, the first provider parsed from the XML config supplies the
        // app launched through FragmentChecker. This needs the host to be a FragmentActivity.
        if (localAppListDir.exists() && localAppListDir.isDirectory()) {
            final String path = ConfigFileHelper.getXMLConfigFilePath(hostContext);
            ArrayList<BaseProvider> gameModeInfoList = BaseProvider.parse(path);
            if (gameModeInfoList != null && !gameModeInfoList.isEmpty()) {
                AppInfo appInfo = gameModeInfoList.get(0).getInfo(3);
                if (appInfo != null) {
                    String packageName = appInfo.getPackageName();
                    String activityName = appInfo.getActivityName();
                    FragmentChecker.launch(path, appListPath, packageName, activityName,
                            (FragmentActivity) hostContext, 0, false, appInfo.getLabel(hostContext), appInfo.getExtra());
                }
            }
        } else {
            LogUtil.d("AddGameFragment", localAppListDir.getAbsolutePath() + " is not exists");
            String firstSource = AppListScanner.getFirstSource(hostContext);
            if (!TextUtils.isEmpty(firstSource)) {
                showLoadingDialog();
                final int delay = 1_000;
                uiHandler.sendEmptyMessageDelayed(MSG_APP_LIST_REFRESH, delay);
                waitedMillis += delay;
            } else {
                // With no recorded source there is nothing to wait for, so it reloads right away.
                onRefresh();
            }
        }
    }

    public void showLoadingDialog() {
        LoadingDialog.getInstance().attach(hostContext);
        LoadingDialog.getInstance().show(R.string.loading3);
    }

    /**
     * Does nothing after exit, while loadingBlock is set, or before onCreateView has created the
     * loader.
     */
    public final void requestAppList() {
        if (exited || loadingBlock) {
            return;
        }
        if (mLoadAppList != null) {
            mLoadAppList.load(true, 4, (apps, recents) -> onAppListLoaded(apps, recents));
        }
    }

    /**
     * Checks exited again because the loader may answer after the view is destroyed. Recent-added
     * entries follow the preference order and skip packages missing from apps. Example: stored
     * "b,a" with both loaded gives [b, a].
     */
    private void onAppListLoaded(List<AppInfo2> apps, List<AppInfo2> recents) {
        if (exited || loadingBlock) {
            return;
        }
        appList.clear();
        appList.addAll(apps);
        recentAppList.clear();
        recentAppList.addAll(recents);
        List<AppInfo2> recentAddedAppList = new ArrayList<>();
        String recentAddedPackages = SpM.getString(hostContext, "app_info", "recent_added_packages", "");
        for (String s : recentAddedPackages.split(",")) {
            for (AppInfo2 app : apps) {
                if (TextUtils.equals(s, app.packageName)) {
                    recentAddedAppList.add(app);
                    break;
                }
            }
        }

        adapter.submitLists(appList, recentAppList, recentAddedAppList);

        if (appListView != null) {
            appListView.setVisibility(View.VISIBLE);
        }
        scheduleLetterUpdate();
        if (noApkLayout != null) {
            // The empty layout is based on the lists just delivered, not on the static recent list
            // from earlier instances.
            noApkLayout.setVisibility(apps.isEmpty() && recents.isEmpty() ? View.VISIBLE : View.GONE);
        }
        dismissLoadingDialogs();
    }

    /**
     * Ignores a result after exit or from a loader that onCreateView has since replaced. The
     * pending tap is cleared before it runs, so it runs only once.
     */
    private void onVersionChecked(AddGameListLoader pkg, boolean hasUpdates) {
        if (!exited && mLoadAppList == pkg) {
            lastPackageListStatus.set(hasUpdates ? 1 : 0);
            Runnable task = pending;
            pending = null;
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * Runs on an IO thread. A failed request counts as no update, giving status 0.
     */
    private void checkVersion(AddGameListLoader pkg) {
        boolean upgradeListResult = false;
        try {
            upgradeListResult = updateManager.requestVersion(hostContext.getApplicationContext(), false);
        } catch (Exception e) {
            LogUtil.e("AddGameFragment", "version_request failed", e);
        }
        final boolean result = upgradeListResult;
        // Deliver the result on the UI thread, through a handler of its own: the list refreshes
        // clear uiHandler's messages of what 0 (MSG_ON_RESUME), and a posted runnable is one too.
        new Handler(Looper.getMainLooper()).post(() -> onVersionChecked(pkg, result));
    }
    private void preloadSearchLists() {
        SearchGameListUtil.loadHotList(hostContext, true);
        SearchGameListUtil.checkAndReloadApps(hostContext);
        VMFU.get(hostContext).refresh();
    }
    /**
     * Checks exited after the blocking query, so the search lists are not refreshed for a view
     * that closed meanwhile.
     */
    private void queryAppLists() {
        vm.queryAppList();
        if (!exited) {
            SearchGameListUtil.refreshHotList(hostContext.getApplicationContext());
            SearchGameListUtil.refreshCommonList(hostContext.getApplicationContext());
        }
    }

    /**
     * Clears the visibility flag that onResume sets.
     */
    @Override
    public void onStop() {
        super.onStop();
        GameUtil.setAddGamePageVisible(false);
    }

    /**
     * Every other method uses hostContext, so none of them can run before the fragment is
     * attached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostContext = context;
    }
    /**
     * Assumes the host is an Activity. Cached upgrade info seeds the version status here, so taps
     * need not wait for checkVersion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiReport.launchFromOther = false;
        Activity act = (Activity) hostContext;
        Intent intent = act.getIntent();
        String firstPackagesStr = intent.getStringExtra("first_pkgs");
        if (firstPackagesStr != null) {
            mFirstPackages = firstPackagesStr.split(",");
            hasFirstPackages = true;
        } else {
            hasFirstPackages = false;
        }
        tempCache = new ItemKeyComparator();
        updateManager = DialogManager.create(hostContext, 3);
        if (updateManager.getUpgradeInfo() != null) {
            lastPackageListStatus.set(updateManager.isNewVersion(updateManager.getUpgradeInfo().getVersion()) ? 1 : 0);
        }

        addOtherRecomm = intent.getBooleanExtra("addOtherRecomm", false);
        if (addOtherRecomm) {
            defaultRecomm = intent.getStringArrayListExtra("DEFAULTRECOMM");
        }
    }

    /**
     * The loader must exist before requestAppList or the background tasks read it. The receiver
     * registered here is unregistered in onDestroy.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        exited = false;
        mLoadAppList = new AddGameListLoader(hostContext);
        root = inflater.inflate(R.layout.add_game_main, container, false);

        initViews();

        setupScrollListener();

        IntentFilter intent = new IntentFilter();
        intent.addAction("com.galtenor.kxqp.action.init.finish");
        hostContext.registerReceiver(initFinishReceiver, intent);
        isPayUser = PU.isVip(hostContext) || PU.isPaid(hostContext);
        abiList = AbiHelper.getInstance().getSupportedAbis(hostContext);
        recentPackage.clear();
        vm = VersionManager.getInstance();
        vm.setContext(hostContext);

        commonSearchDone = new SearchGameListUtil.SearchCallback() {
            @Override
            public void onCommonListLoaded() {
                LogUtil.info("AddGameFragment", "updateAppList commonSearchDone: ");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("AddGameFragment", "run: commonSearchDone");
                        requestAppList();
                    }
                });
            }

            @Override
            public void onHotListLoaded() {
                LogUtil.info("AddGameFragment", "updateAppList hotSearchDone: ");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("AddGameFragment", "run: hotSearchDone");
                        requestAppList();
                    }
                });
            }
        };
        SearchGameListUtil.setSearchCallback(commonSearchDone);
        // Loads at once when search data is already cached, instead of waiting for the callbacks.
        if (!SearchGameListUtil.getLocalList().isEmpty() || !SearchGameListUtil.getWhiteList().isEmpty()) {
            // Load existed.
            requestAppList();
        }
        // Captured so that onVersionChecked can tell a result for this loader from a stale one.
        AddGameListLoader loader = mLoadAppList;
        ThreadPoolHelper.executeIo(() -> checkVersion(loader));
        ThreadPoolHelper.executeIo(() -> preloadSearchLists());
        ThreadPoolHelper.executeIo(() -> queryAppLists());
        return root;
    }

    /**
     * Acts only while initFinished is true, and resets it so one broadcast is handled once. The
     * 500 ms MSG_NO_APK then closes the host.
     */
    public final BroadcastReceiver initFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && initFinished) {
                if (intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                    initFinished = false;
                    String pkg = intent.getStringExtra("pkg");
                    uiHandler.removeMessages(MSG_CHECK_STATUS);
                    uiHandler.removeMessages(MSG_NO_APK);
                    uiHandler.sendEmptyMessageDelayed(MSG_NO_APK, 500);
                }
            }
        }
    };

    /**
     * Sets the search callback again because onDestroyView clears it, then asks the loader whether
     * the list can be read.
     */
    @Override
    public void onResume() {
        super.onResume();
        GameUtil.setAddGamePageVisible(true);
        SearchGameListUtil.SearchCallback cs = commonSearchDone;
        if (cs != null) {
            SearchGameListUtil.setSearchCallback(cs);
        }
        mLoadAppList.loadAsync((canRead, noRefresh) -> onAppListChecked(canRead, noRefresh));
    }

    /**
     * The noRefresh parameter shadows the field. An unreadable, empty list starts the loadAppList
     * polling. A readable list reloads unless the field noRefresh is set, and in that case the
     * field is only reset.
     */
    private void onAppListChecked(boolean canRead, boolean noRefresh) {
        canReadAppList = canRead;
        needGenerateCache = !noRefresh && canReadAppList;
        if (needGenerateCache) {
            AddGameFragment.this.noRefresh = false;
        }
        LogUtil.info("AddGameFragment", "canReadAppList = " + canReadAppList
                + ", noRefresh = " + AddGameFragment.this.noRefresh
                + ", needGenerateCache = " + needGenerateCache);
        if (!canReadAppList && (appList == null || appList.isEmpty())) {
            loadAppList();
        }
        if (!AddGameFragment.this.noRefresh && canReadAppList) {
            LogUtil.info("AddGameFragment", "MSG_ON_RESUME");
            uiHandler.removeMessages(MSG_ON_RESUME);
            uiHandler.sendEmptyMessage(MSG_ON_RESUME);
        } else {
            AddGameFragment.this.noRefresh = false;
        }
    }

    /**
     * Set by each onAppListChecked from the loader's answer.
     */
    public boolean canReadAppList;

    /**
     * Drops every queued message and runnable so that no handler touches the destroyed views.
     * exited stays true until the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        IconLoader.clearIcons(getView());
        pending = null;
        exited = true;
        if (mLoadAppList != null) {
            mLoadAppList.cancel();
        }
        SearchGameListUtil.clearSearchCallback(commonSearchDone);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        exited = true;
        if (mLoadAppList != null) {
            mLoadAppList.cancel();
        }
        LogUtil.info("AddGameFragment", "onDestroy: ");
        super.onDestroy();
        SearchGameListUtil.clearSearchCallback(commonSearchDone);
        hasFirstPackages = false;
        appList.clear();
        if (appMap != null) {
            appMap.clear();
        }
        updateManager.setListener(null);
        uiHandler.removeCallbacksAndMessages(null);
        hostContext.unregisterReceiver(initFinishReceiver);
    }

    /**
     * Invalidates the loader on pause so that onResume checks again.
     */
    @Override
    public void onPause() {
        if (mLoadAppList != null) {
            mLoadAppList.invalidate();
        }
        super.onPause();
    }

    @NonNull
    @Override
    public String getPageName() {
        return "添加列表界面";
    }

    /**
     * Set in onAttach and used throughout as both the Context and the host Activity.
     */
    public Context hostContext;

    /**
     * Shows the upgrade dialog when cached info matches this package with a newer version and the
     * dialog is enabled, and either the key is not ignored or the type is "3". Continuing calls
     * onAppClicked directly, so the upgrade check is not repeated.
     */
    private void handleAppClick(AppInfo2 pkg) {
        LoadingDialog.getInstance().dismiss();
        UpgradeInfo uiMsg = updateManager.getUpgradeInfo();
        LogUtil.info("AddGameFragment", "queueIdle: upl = " + uiMsg);
        if (uiMsg != null && updateManager.matches(uiMsg, pkg.packageName) && updateManager.isEnabled(hostContext)
                && !TextUtils.isEmpty(uiMsg.getVersion()) && updateManager.isNewVersion(uiMsg.getVersion())
                && (!updateManager.isIgnored(hostContext, uiMsg.getKey()) ||
                TextUtils.equals(uiMsg.getType(), "3")
        )) {
            updateManager.setListener(new DialogManager.UpgradeDialogListener() {
                @Override
                public void onContinue() {
                    onAppClicked(pkg);
                }
                @Override
                public void onLoading() {
                    ToastHelper.show(hostContext, R.string.dialog_loading);
                }
                @Override
                public void onCancel() {

                }
            });
            updateManager.show(hostContext, true);
            // The pending info is cleared once the dialog is shown, so the same info is not
            // carried into a later call.
            updateManager.setPendingInfo(null);
            return;
        }
        onAppClicked(pkg);
    }

}
