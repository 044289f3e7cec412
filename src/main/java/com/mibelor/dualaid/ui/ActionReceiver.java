/*
 * Dispatches broadcasts for one MainFragment by matching each action against the host package name
 * followed by a fixed suffix. Most branches either change fragment state through MainFragment's
 * static accessors or post numbered messages to the fragment's main handler, so the work runs
 * later on that handler. Install-status broadcasts can instead hand the package to AITD.launchApp,
 * whose int result comes back through handleLaunchResult. Ad refreshes either post loadAds to the
 * main thread or queue a delayed retry message.
 */
package com.mibelor.dualaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.game.SearchGameListUtil;
import com.android.app.manager.AITD;
import com.mibelor.dualaid.GameInfo;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.AppFlags;
import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.account.AddStatistics;
import com.mibelor.dualaid.account.AddStatus;
import com.mibelor.dualaid.account.AnimHelper;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.AppShortcutGridAdapter;
import com.mibelor.dualaid.account.EventReporter;
import com.mibelor.dualaid.account.GameConverter;
import com.mibelor.dualaid.account.UserPrefs;
import com.mibelor.dualaid.account.banner.BannerItem;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import com.android.app.cloud.manager.CloudUserInfoManager;

import java.util.ArrayList;
import java.util.List;

import constants.PackageConstants;

import guide.GuidePopup;

@SuppressWarnings("unchecked")
public class ActionReceiver extends BroadcastReceiver {
    private static final String TAG = "MainFragment";

    /**
     * The fragment whose views, adapter, handler and flags every branch reads or changes.
     */
    public final MainFragment fragment;

    public ActionReceiver(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The prefix comes from the fragment's context, not from the Context argument, and every
        // action comparison below is built on it.
        String pkg = MainFragment.getContext(fragment).getPackageName();

        // In multi-app mode this branch is skipped and the action is checked against the other
        // suffixes below.
        if (TextUtils.equals(action, pkg + VersionManager.actionListSuffix) && !DualaidApkInfoUser.isMultiApp()) {
            int type = intent.getIntExtra("type", 0);
            LogUtil.info(TAG, "onReceive: --------------type:" + type);
            // Failed reads the package from "pkg", while cancelled and done read it from
            // "appPkgName". Other types leave the stored package name unchanged, so the log below
            // can show an earlier value.
            if (type == VersionManager.STATUS_FAILED) {
                MainFragment.setPkgName(fragment, intent.getStringExtra("pkg"));
            } else if (type == VersionManager.STATUS_CANCELLED || type == VersionManager.STATUS_DONE) {
                MainFragment.setPkgName(fragment, intent.getStringExtra("appPkgName"));
            }
            LogUtil.info(TAG, "onReceive: pkgName = " + MainFragment.getPkgName(fragment));
            if (type == VersionManager.STATUS_FAILED || type == VersionManager.STATUS_CANCELLED || type == VersionManager.STATUS_DONE) {
                boolean launchSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context);
                LogUtil.info(TAG, "onReceive: launchAppSuccess" + launchSuccess + ", " + MainFragment.getSourceType(fragment));
                // The auto-start flag is only ever set here, never cleared, so one unsuccessful
                // launch leaves it true for later code.
                if (!launchSuccess) {
                    MainFragment.setNeedAutoStart(fragment, true);
                }
                // Done or cancelled with GlobalConfig enabled takes the launcher path and returns.
                // Failed, or done or cancelled with GlobalConfig disabled, falls to the else
                // block.
                if ((type == VersionManager.STATUS_DONE || type == VersionManager.STATUS_CANCELLED)
                        && GlobalConfig.isEnabled(context)) {
                    if (TextUtils.equals(MainFragment.getPkgName(fragment), PackageConstants.MM_PACKAGE)) {
                        SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_0", true);
                    }

                    boolean existInFirstSpace = MainFragment.hasMainAppInFirstSpace(fragment);
                    // The stored launch uid is reset before the new launch so a stale value is not
                    // reused.
                    MainFragment.setLaunchUid(fragment, -1);
                    int launchedAppmSuccessedCount = CloudUserInfoManager.getInstance().getLaunchedWxSuccessCount(0);
                    LogUtil.info(TAG, "onReceive: isExistMMInFirstSpace = " + existInFirstSpace + ", " +
                            "launchedAppmSuccessedCount = " + launchedAppmSuccessedCount);
                    int finalType = type;
                    // launch in space 0 only when nothing has been launched yet
                    int uid = existInFirstSpace || GameUtil.getLocalGameCount(context) > 1 || launchedAppmSuccessedCount != 0 ? -1 : 0;
                    LogUtil.info(TAG, "onReceive: uid = " + uid);
                    // The callback passes the original status type, context, intent and launcher
                    // result to handleLaunchResult. The return below keeps the list handling in
                    // the else block from also running.
                    AITD.launchApp(context, uid, MainFragment.getPkgName(fragment),
                            result -> handleLaunchResult(finalType, context, intent, result));
                    return;
                } else {
                    MainFragment.setAppType(fragment, 0);
                    // The shared static list is cleared in place, so any holder of the same
                    // reference also sees it empty.
                    List<AppInfo2> recomm = AppShortcutGridAdapter.recommList;
                    if (recomm != null && !recomm.isEmpty()) {
                        recomm.clear();
                        AppShortcutGridAdapter.recommList = recomm;
                    }

                    // Done reaches this point only when GlobalConfig is disabled.
                    if (type == VersionManager.STATUS_DONE) {
                        MainFragment.handleStatusIntent(fragment, context, intent);
                    } else if (type == VersionManager.STATUS_FAILED) {
                        // The "user" extra defaults to 0 when absent.
                        int uid1 = intent.getIntExtra("user", 0);
                        final String pkgName = intent.getStringExtra("pkg");
                        MainFragment.launchAppByPkg(fragment, pkgName, uid1);
                    } else if (type == VersionManager.STATUS_CANCELLED) {
                        int uid2 = intent.getIntExtra("user", 0);
                        final String pkgName = intent.getStringExtra("pkg");
                        intent.getBooleanExtra("arm64", false);
                        GameInfo gameInfo = (GameInfo) intent.getSerializableExtra("game");
                        AppInfo appInfo = GameConverter.convert(context, gameInfo);
                        LogUtil.info(TAG, "onReceive: uid = " + uid2 + ", pkg = " + pkgName + ", " + "game = " + gameInfo + ", appInfo = " + appInfo);
                        // A game that GameConverter cannot convert ends handling without a launch.
                        if (appInfo == null) {
                            return;
                        }

                        MainFragment.launchAppInfo(fragment, context, appInfo);
                    }
                }
            } else if (type == VersionManager.STATUS_RUNNING) {
                // Refresh type 1 refreshes the panel, 2 refreshes the other grids, and 13 turns on
                // the shrink-folder icon. Any other value skips all three.
                int refreshType = intent.getIntExtra("refreshtype", 0);
                if (refreshType == 1) {
                    MainFragment.getPanelManager(fragment).refresh();
                } else if (refreshType == 2) {
                    fragment.refreshOtherGridViews(0);
                }
                if (refreshType == 13) {
                    if (MainFragment.getAppAdapter(fragment) != null) {
                        MainFragment.getAppAdapter(fragment).showShrinkFolder = true;
                    }
                    // The adapter field and the static flag are set before notifyDataSetChanged so
                    // the redraw sees them. The preference write keeps the setting across
                    // restarts.
                    AppShortcutGridAdapter.shrinkIconEnabled = true;
                    SpM.putBoolean(context, "sundry_config", "show_shrink_folder_icon", true);
                    if (MainFragment.getAppAdapter(fragment) != null) {
                        MainFragment.getAppAdapter(fragment).notifyDataSetChanged();
                    }
                    fragment.shrinkFolder();
                    if(MainFragment.getPanelManager(fragment) != null){
                        MainFragment.getPanelManager(fragment).refresh();
                    }
                }

                ArrayList apps = InitialData.getInstance(MainFragment.getContext(fragment)).getAppList();
                String apkPath = intent.getStringExtra("apkPath");
                String packageName = intent.getStringExtra("pkg");
                // Message 8 carries either {apkPath} or {apkPath, packageName}, so its handler
                // must check the array length. An empty or absent path posts nothing.
                if (apkPath != null && apkPath.length() > 0) {
                    MainFragment.setLoading(fragment, true);
                    Message message = MainFragment.getMainHandler(fragment).obtainMessage(8);
                    if (packageName != null) {
                        message.obj = new String[]{apkPath, packageName};
                    } else {
                        message.obj = new String[]{apkPath};
                    }

                    MainFragment.getMainHandler(fragment).sendMessage(message);
                    // While the APK loads, the grid is paused and its animation is marked running.
                    if (MainFragment.getAppAdapter(fragment) != null) {
                        AnimHelper animHelper = MainFragment.getAppAdapter(fragment).getAnimHelper();
                        if (animHelper != null) {
                            animHelper.setRunning(true);
                        }
                        MainFragment.getAppAdapter(fragment).setPaused(true);
                    }
                }
                if (apps != null) {
                    boolean refreshRecomm = intent.getBooleanExtra("refreshRecomm", false);
                    LogUtil.debug(TAG, "refreshRecomm" + refreshRecomm);
                    if (refreshRecomm) {
                        LogUtil.info(TAG, "onReceive: num = 1, size = " + apps.size());
                        // Example: checkUid0HasWC is true and there are 3 apps, so num is 0. If
                        // checkUid0HasWC is false, or the list is empty, num is 1.
                        int num = SearchGameListUtil.checkUid0HasWC(context) && apps.size() > 0 ? 0 : 1;
                        List<AppInfo2> recommList = SearchGameListUtil.getRecommendSearchGameList(context, num);
                        if (MainFragment.getAppAdapter(fragment) != null && recommList != null && recommList.size() >= 0) {
                            MainFragment.getAppAdapter(fragment).setRecommData(recommList);
                        }
                    }
                    // The list reloads whenever the app list is non-null, whether or not
                    // recommendations were refreshed.
                    MainFragment.reloadAppList(fragment);
                }
            }
        } else if (action.equals(pkg + "com.galtenor.kxqp.downloadcomponent.error")) {
            String gameid = intent.getStringExtra("gameid");
            intent.getStringExtra("error");
            // Message 23 carries the game id in obj and arg2 = 1 for an icon download, 0
            // otherwise.
            Message msg = MainFragment.getMainHandler(fragment).obtainMessage(23);
            msg.obj = gameid;
            msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            msg.sendToTarget();
        } else if (action.equals(pkg + "com.galtenor.kxqp.downloadcomponent.progress")) {
            String gameid = intent.getStringExtra("gameid");
            int pro = intent.getIntExtra("progress", 0);
            // Message 24 adds the progress in arg1, which defaults to 0 when the extra is absent.
            Message msg = MainFragment.getMainHandler(fragment).obtainMessage(24);
            msg.obj = gameid;
            msg.arg1 = pro;
            msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            msg.sendToTarget();
        } else if (action.equals(pkg + ".action.switch.button")) {
            int behavior = intent.getIntExtra("behavior", 0);
            LogUtil.info(TAG, "behavior = " + behavior);
            int uid = intent.getIntExtra("uid", 0);

            // For behavior 1, uid -2 hides the panel and any other non-zero uid refreshes only the
            // banner item with that uid. uid 0 or -2 also redraws the grid, so -2 does both.
            if (behavior == 1) {
                if (MainFragment.getPanelManager(fragment) != null && uid != 0) {
                    if (uid == -2) {
                        MainFragment.getPanelManager(fragment).setVisible(false);
                    } else {
                        BannerItem item = MainFragment.getPanelManager(fragment).getItem(uid);
                        if (item != null) {
                            item.refresh();
                        }
                    }
                }

                if (MainFragment.getAppAdapter(fragment) != null && (uid == 0 || uid == -2)) {
                    MainFragment.getAppAdapter(fragment).notifyDataSetChanged();
                }

                if (MainFragment.getCancelView(fragment) != null) {
                    MainFragment.getCancelView(fragment).setVisibility(View.GONE);
                }

                if (MainFragment.getLocalTitle(fragment) != null) {
                    MainFragment.getLocalTitle(fragment).setVisibility(View.GONE);
                }

                // The guide is marked shown only when a hint view existed to hide. The GuidePopup
                // below is shown on every behavior 1 broadcast.
                if (MainFragment.getFirstRelativeHolder(fragment).hintView != null) {
                    MainFragment.getFirstRelativeHolder(fragment).hintView.setVisibility(View.GONE);
                    MainFragment.setGuideShown(fragment, true);
                }

                GuidePopup popup = new GuidePopup(context);
                MainFragment.showPopup(fragment, popup);

            } else if (behavior == 2) {
                int viewGoneVisible = intent.getIntExtra("view_gone_visible", 0);
                // The extra defaults to 0, which equals View.VISIBLE, so a missing value shows the
                // switch.
                fragment.setSwitchVisible(viewGoneVisible);
            } else if (behavior == 3) {
                int count = UserPrefs.getInstance().getFreeCount(context);
                if (MainFragment.getAppAdapter(fragment) != null) {
                    // The add slot appears only when the free count is above 0. The switch is
                    // forced visible only if the ad banner exists and is GONE. The grid is rebuilt
                    // whenever the adapter exists.
                    boolean showAdd = count > 0;
                    MainFragment.getAppAdapter(fragment).showAddSlot = showAdd;
                    if(MainFragment.getAppAdapter(fragment).showAddSlot){
                        if(MainFragment.getAdBanner(fragment) != null && MainFragment.getAdBanner(fragment).getVisibility() == View.GONE){
                            fragment.setSwitchVisible(View.VISIBLE);
                        }
                    }
                    MainFragment.getAppAdapter(fragment).rebuildGrid();
                }
            }
            else if(behavior == 4){
                LogUtil.info(TAG, "BEHAVIOR_ADD_RECOM");
                MainFragment.showRecommend(fragment);
                MainFragment.refreshRecommend(fragment);
            }
        } else if (action.equals(pkg + ".action.BADGE_REPORT")) {
            MainFragment.reportBadge(fragment);
        } else if ((pkg + ".action.refresh_all_ad").equals(action)) {
            // If the cloud holder already has a banner, nothing is reloaded and the refreshing
            // flag is left untouched.
            if (MainFragment.getCloudHolder(fragment) != null && MainFragment.getCloudHolder(fragment).getBanner() != null) {
                LogUtil.info(TAG, "onReceive: already has banner");
                return;
            }

            AvdsFactory factoryNul = InitFactory.initAdFactory(context, 1);
            AvdsFactory factoryHp = InitFactory.initAdFactory(context, 17);
            AvdsFactory factoryCloud = InitFactory.initAdFactory(context, 31);
            LogUtil.info(TAG, "onReceive: ACTION_REFRESH_ALL_AD "
                    + factoryNul + "\n "
                    + factoryHp + "\n "
                    + factoryCloud);
            // The refreshing flag is set before either path, so it is true both while the ads load
            // and while the retry is pending.
            MainFragment.setAdRefreshing(fragment, true);
            if (factoryNul != null && factoryHp != null && factoryCloud != null) {
                ThreadPoolHelper.postMain(() -> loadAds());
            } else {
                // Any queued message 69 is removed first, so repeated broadcasts keep a single
                // retry pending 300 ms ahead.
                MainFragment.getMainHandler(fragment).removeMessages(69);
                Message msg = MainFragment.getMainHandler(fragment).obtainMessage(69);
                MainFragment.getMainHandler(fragment).sendMessageDelayed(msg, 300);
            }
        } else if ((pkg + ".action.check.cloud.show").equals(action)) {
            // The cloud position is reset to -1 before the check runs.
            MainFragment.setCloudPosition(fragment, -1);
            MainFragment.showCloudCheck(fragment);
        } else if ((pkg + ".action.refresh.app").equals(action)) {
            List<AppInfo> list = SearchGameListUtil.pendingAppList;
            // While the pending app list has entries, the whole refresh is skipped.
            if (list != null && !list.isEmpty()) {
                return;
            }

            // Setting retryCount to -1 makes the full cache clear and reload run once, until other
            // code changes the value. The plain list reload below runs on every broadcast that
            // gets this far.
            if (AppFlags.retryCount != -1 && MainFragment.getAppLoader(fragment) != null) {
                AppFlags.retryCount = -1;
                MainFragment.getAppLoader(fragment).clearCache();
                MainFragment.getAppLoader(fragment).reloadApps();
                MainFragment.reloadLocal(fragment);
            }
            MainFragment.reloadAppList(fragment);
        } else if (action.equals(pkg + ".b64.action.addList.done")) {
            int type = intent.getIntExtra("from", -1);
            final String packageName = intent.getStringExtra("pkg");
            int uid = intent.getIntExtra("user", 0);
            LogUtil.info(TAG, "boadcast .b64.action.addList.done from=" + type + ", " + packageName + ", " + uid);

            // The pending package is cleared and marked added only when it matches the broadcast
            // package. TextUtils.equals also treats two nulls as equal.
            String pending = AddStatistics.getPendingPkg();
            if (TextUtils.equals(pending, packageName)) {
                AddStatistics.setPendingPkg("");
                AddStatistics.getInstance(context).markAdded(uid, pending);
            }

            // Shows a 4000 ms event notice with the app's add icon. Its JSON extra holds the
            // package, the uid as a string and the app path.
            EventReporter.getInstance().newBuilder().setMessage("添加应用成功").setDuration(4000).setImage(AddStatistics.getAddIcon(context, packageName, uid)).setExtra(JsonBuilder.create().reset().putString("pkg", packageName).putString("uid", "" + uid).put("path", AddStatistics.getInstance(context).getAppPath(uid, packageName)).toJsonString()).show(context);

            // "from" = 1 refreshes the grid and 0 posts message 22. Any other value, including the
            // -1 default, does neither.
            if (intent.getIntExtra("from", -1) == 1) {
                if (MainFragment.getAppAdapter(fragment) != null) {
                    MainFragment.getAppAdapter(fragment).notifyRefresh();
                }
            } else if (intent.getIntExtra("from", -1) == 0) {
                // Removing the queued message 22 first means only the latest added app is handled.
                // arg2 is 102 while a game is being added and stays 0 otherwise.
                MainFragment.getMainHandler(fragment).removeMessages(22);
                Message msg = MainFragment.getMainHandler(fragment).obtainMessage();
                msg.what = 22;
                msg.arg1 = uid;
                msg.obj = packageName;
                if (MainFragment.isAddingGame()) {
                    msg.arg2 = 102;
                }
                MainFragment.getMainHandler(fragment).sendMessage(msg);
            }
        } else if (action.equals(pkg + ".b64.action.stop.animation")) {
            // Clears the add state, stops animations 1 and 2, then debounces message 54 to 300 ms
            // after the last broadcast.
            AddStatus.clearState(context);
            AddStatus.stopAnimation(context, 1);
            AddStatus.stopAnimation(context, 2);
            MainFragment.getMainHandler(fragment).removeMessages(54);
            MainFragment.getMainHandler(fragment).sendEmptyMessageDelayed(54, 300);
        } else if ((pkg + ".action.add.local.app").equals(action)) {
            boolean existed = MainFragment.hasMainAppInFirstSpace(fragment);
            LogUtil.info(TAG, "onReceive: ACTION_ADD_LOCAL_APP: " + existed);
            if (!existed) {
                // The first-launch type is written only when it is not already 0. The single
                // package is then added with mode 2.
                if (SpM.getInt(context, "app_info", "first_launch_app_type", -1) != 0) {
                    SpM.putInt(context, "app_info", "first_launch_app_type", 0);
                }
                ArrayList<String> apps = new ArrayList<>();
                apps.add(PackageConstants.MM_PACKAGE);
                fragment.addLocalApps(apps, 2);
            }
        } else if ((pkg + ".action.show.unblock_icon").equals(action)
                || (pkg + ".action.launch_app.success").equals(action)) {
            // Both actions lead to the same unblock refresh.
            MainFragment.refreshUnblock(fragment);
        }
    }

    /**
     * Native handler for the launcher's int result. It also gets the original status type and the
     * broadcast intent.
     */
    private native void handleLaunchResult(int type, Context context, Intent intent, int result);

    /**
     * Native ad loader, run on the main thread through ThreadPoolHelper.postMain once all three ad
     * factories exist.
     */
    private native void loadAds();
}
