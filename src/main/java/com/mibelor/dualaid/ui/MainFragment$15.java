/*
 * Dispatches every broadcast MainFragment listens for by comparing the action with the host
 * package name plus a fixed suffix. App-state broadcasts carry a "type" extra that chooses between
 * a list refresh, adding an app, or adding and then launching it in a space picked through AITD.
 * The other actions mostly turn extras into Messages for the handler from access$9300 (what 8, 22,
 * 23, 24, 54, 69), adjust the grid adapter from access$7200, or refresh the grids from
 * access$11000. Some state is shared beyond the fragment, including static fields of
 * AppShortcutGridAdapter and SearchGameListUtil and SpM preference keys.
 */
package com.mibelor.dualaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.manager.AITD;
import com.android.app.ui.BottomHintWindow;
import com.mibelor.dualaid.GameBean;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.AnimationController;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.AppShortcutGridAdapter;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.GameAppInfoResolver;
import com.mibelor.dualaid.shortcut.IconAnimator;
import com.mibelor.dualaid.shortcut.PendingInstallStore;
import com.android.app.game.SearchGameListUtil;
import com.mibelor.dualaid.shortcut.UserAccountManager;
import com.mibelor.dualaid.shortcut.interstitial.DragGridView;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.log.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

class MainFragment$15 extends BroadcastReceiver {
    /**
     * The enclosing fragment; every branch reaches the fragment's state through its static access$
     * methods.
     */
    final MainFragment fragment;

    MainFragment$15(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each compared action is built as this package name followed by a suffix, so an action
        // string without the prefix matches no branch.
        String packageName = MainFragment.access$10600(this.fragment).getPackageName();
        boolean isAppStateAction = TextUtils.equals(action, packageName + VersionManager.ACTION_APP_STATE);
        // uid stays -1 unless the launch branch below sets it to 0. flag is a constant 1 that the
        // ternaries below use as a true value.
        int uid = -1;
        int flag = 1;
        // An app-state broadcast received while isMultiApp() is true falls through the else-if
        // chain, matches no other action and does nothing.
        if (isAppStateAction && !DualaidApkInfoUser.isMultiApp()) {
            int type = intent.getIntExtra("type", 0);
            Log.d("MainFragment", "onReceive: --------------type:" + type);
            if (type == VersionManager.TYPE_USER_APP) {
                // User apps pass their "pkg" extra to access$8600, while games and imports pass
                // "appPkgName". Any other type skips this call.
                MainFragment.access$8600(this.fragment, intent.getStringExtra("pkg"));
            } else if (type == VersionManager.TYPE_GAME || type == VersionManager.TYPE_IMPORT) {
                MainFragment.access$8600(this.fragment, intent.getStringExtra("appPkgName"));
            }
            Log.d("MainFragment", "onReceive: pkgName = " + MainFragment.access$10700(this.fragment));
            // Among the types outside user app, game and import, only TYPE_REFRESH does anything.
            // Any other value is ignored.
            if (type != VersionManager.TYPE_USER_APP && type != VersionManager.TYPE_GAME && type != VersionManager.TYPE_IMPORT) {
                if (type == VersionManager.TYPE_REFRESH) {
                    int refreshType = intent.getIntExtra("refreshtype", 0);
                    if (refreshType == 1) {
                        MainFragment.access$11000(this.fragment).reload();
                    } else if (refreshType == 2) {
                        this.fragment.refreshList(0);
                    }
                    // This is a separate if rather than an else-if, but refreshType can hold only
                    // one of 1, 2 or 13, so at most one of these branches runs.
                    if (refreshType == 13) {
                        if (MainFragment.access$7200(this.fragment) != null) {
                            MainFragment.access$7200(this.fragment).needShrinkFolder = true;
                        }
                        // The static flag is set even when the adapter is null, so an adapter
                        // created later can still see the shrink request.
                        AppShortcutGridAdapter.needShrinkRefresh = true;
                        SpM.put(context, "sundry_config", "show_shrink_folder_icon", true);
                        if (MainFragment.access$7200(this.fragment) != null) {
                            MainFragment.access$7200(this.fragment).notifyDataSetChanged();
                        }
                        this.fragment.refreshFolder();
                        if (MainFragment.access$11000(this.fragment) != null) {
                            MainFragment.access$11000(this.fragment).reload();
                        }
                    }
                    // The apk-path and list handling below runs for every refreshType, including 0
                    // when the extra is missing.
                    ArrayList list = InitialData.getInstance(MainFragment.access$10600(this.fragment)).getAllApps();
                    String apkPath = intent.getStringExtra("apkPath");
                    String pkg = intent.getStringExtra("pkg");
                    // Both a null and an empty apkPath skip posting the install message and leave
                    // the icon animation alone.
                    if (apkPath != null && apkPath.length() > 0) {
                        MainFragment.access$8700(this.fragment, true);
                        // apk path first, package name second when known
                        String[] paths;
                        if (pkg != null) {
                            paths = new String[2];
                            paths[1] = pkg;
                        } else {
                            paths = new String[1];
                        }
                        paths[0] = apkPath;
                        // Message what=8 carries either {apkPath} or {apkPath, pkg}. For example,
                        // "/a.apk" with pkg null gives a one-element array, so the receiver must
                        // check the length before reading index 1.
                        Message message = MainFragment.access$9300(this.fragment).obtainMessage(8);
                        message.obj = paths;
                        MainFragment.access$9300(this.fragment).sendMessage(message);
                        if (MainFragment.access$7200(this.fragment) != null) {
                            IconAnimator iconAnimation = MainFragment.access$7200(this.fragment).getIconAnimation();
                            if (iconAnimation != null) {
                                iconAnimation.setAnimating(true);
                            }
                            MainFragment.access$7200(this.fragment).setInstallingLastUseItem(true);
                        }
                    }
                    if (list != null) {
                        boolean refreshRecomm = intent.getBooleanExtra("refreshRecomm", false);
                        Log.e("MainFragment", "refreshRecomm" + refreshRecomm);
                        if (refreshRecomm) {
                            Log.d("MainFragment", "onReceive: num = 1, size = " + list.size());
                            List<RecommendItem> recommendList = MainFragment.toRecommendItems(SearchGameListUtil.getRecommendList(context,
                                    GlobalConfig.isRecommendEnabled(context) && list != null && list.size() > 0 ? 0 : flag));
                            if (MainFragment.access$7200(this.fragment) != null && recommendList != null && recommendList.size() >= 0) {
                                MainFragment.access$7200(this.fragment).setRecommNum(recommendList);
                            }
                        }
                        // Runs whenever the app list is non-null, whether or not refreshRecomm was
                        // set.
                        MainFragment.access$11100(this.fragment);
                    }
                }
            } else if (type != VersionManager.TYPE_IMPORT && type != VersionManager.TYPE_GAME || !GlobalConfig.shouldLaunchAfterAdd(context)) {
                MainFragment.access$8900(this.fragment, 0);
                List<RecommendItem> recommNum = AppShortcutGridAdapter.recommNum;
                if (recommNum != null && !recommNum.isEmpty()) {
                    // The static recommendation list is emptied in place, and the next line stores
                    // the same reference back.
                    recommNum.clear();
                    AppShortcutGridAdapter.recommNum = recommNum;
                }
                if (type == VersionManager.TYPE_IMPORT) {
                    MainFragment.access$7600(this.fragment, context, intent);
                } else if (type == VersionManager.TYPE_USER_APP) {
                    int user = intent.getIntExtra("user", 0);
                    String pkg = intent.getStringExtra("pkg");
                    MainFragment.access$8200(this.fragment, pkg, user);
                } else if (type == VersionManager.TYPE_GAME) {
                    int user = intent.getIntExtra("user", 0);
                    String pkg = intent.getStringExtra("pkg");
                    intent.getBooleanExtra("arm64", false);
                    GameBean game = (GameBean) intent.getSerializableExtra("game");
                    AppInfo appInfo = GameAppInfoResolver.resolve(context, game);
                    Log.d("MainFragment",
                            "onReceive: uid = " + user + ", pkg = " + pkg + ", game = " + game
                            + ", appInfo = " + appInfo);
                    // A game that GameAppInfoResolver cannot turn into an AppInfo ends the
                    // broadcast without adding anything.
                    if (appInfo == null) {
                        return;
                    }
                    MainFragment.access$7700(this.fragment, context, appInfo);
                }
            } else {
                // The launch path: it handles only an import or a game when shouldLaunchAfterAdd
                // is true.
                if (TextUtils.equals(MainFragment.access$10700(this.fragment), "com.tencent.mm")) {
                    SpM.put(context, "app_info", "wechat_dialog_for_cloud_0", true);
                }
                boolean isExistMMInFirstSpace = MainFragment.access$10900(this.fragment);
                // access$8400 gets -1 before the space lookup starts.
                MainFragment.access$8400(this.fragment, -1);
                int launchedWxSuccessCount = CloudUserInfoManager.getInstance().getLaunchedWxSuccessCount(0);
                LogUtil.debug("MainFragment",
                        "onReceive: isExistMMInFirstSpace = " + isExistMMInFirstSpace + ", launchedWxSuccessedCount = " + launchedWxSuccessCount);
                // The lambda captures type, context and intent, so the space chosen by AITD
                // arrives at a(...) as its last argument.
                AITD.ResultCallback callback = result -> _lambda$UVI7amBnExFg7cxDFIlgMwzBOCM(this, type, context, intent, result);
                // uid becomes 0 only when all three conditions hold: access$10900 is false, fewer
                // than two spaces are in use, and the launch count for 0 is zero. In every other
                // case AITD.a receives -1.
                if (!isExistMMInFirstSpace && PlatSdk.getInstance().getUsedSpaces(context).size() < 2 && launchedWxSuccessCount == 0) {
                    uid = 0;
                }
                Log.d("MainFragment", "onReceive: uid = " + uid);
                AITD.a(context, uid, MainFragment.access$10700(this.fragment), callback);
            }
        } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.error")) {
            String gameId = intent.getStringExtra("gameid");
            intent.getStringExtra("error");
            // Message 23 carries the game id in obj and sets arg2 to 1 for an icon download and 0
            // otherwise. sendToTarget delivers it to the handler it was obtained from.
            Message message = MainFragment.access$9300(this.fragment).obtainMessage(23);
            message.obj = gameId;
            message.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            message.sendToTarget();
        } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.progress")) {
            String gameId = intent.getStringExtra("gameid");
            int progress = intent.getIntExtra("progress", 0);
            // Message 24 uses the same obj and arg2 layout as 23 and also carries the progress
            // value in arg1, which defaults to 0.
            Message message = MainFragment.access$9300(this.fragment).obtainMessage(24);
            message.obj = gameId;
            message.arg1 = progress;
            message.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            message.sendToTarget();
        } else if (action.equals(packageName + ".action.switch.button")) {
            int behavior = intent.getIntExtra("behavior", 0);
            Log.d("MainFragment", "behavior = " + behavior);
            int targetUid = intent.getIntExtra("uid", 0);
            // For behavior 1, a targetUid of -2 refreshes all grids, and any other non-zero uid
            // refreshes only the grid found for it. uid 0 and -2 also notify the adapter from
            // access$7200.
            if (behavior == 1) {
                if (MainFragment.access$11000(this.fragment) != null && targetUid != 0) {
                    if (targetUid == -2) {
                        MainFragment.access$11000(this.fragment).refreshAll(false);
                    } else {
                        DragGridView holder = MainFragment.access$11000(this.fragment).findGridViewByUid(targetUid);
                        if (holder != null) {
                            holder.notifyAdapterChanged();
                        }
                    }
                }
                if (MainFragment.access$7200(this.fragment) != null && (targetUid == 0 || targetUid == -2)) {
                    MainFragment.access$7200(this.fragment).notifyDataSetChanged();
                }
                // A new BottomHintWindow is created on every behavior-1 broadcast and passed to
                // access$7100.
                MainFragment.access$7100(this.fragment, new BottomHintWindow(context));
            } else if (behavior == 2) {
                int visibility = intent.getIntExtra("view_gone_visible", 0);
                this.fragment.setViewVisibility(visibility);
            } else if (behavior == 3) {
                int privilegeCount = UserAccountManager.getInstance().getPrivilegeCount(context);
                if (MainFragment.access$7200(this.fragment) != null) {
                    // Because flag is 1, this sets needAddPriv to privilegeCount > 0. A count of 0
                    // gives false, and 3 gives true.
                    MainFragment.access$7200(this.fragment).needAddPriv = privilegeCount <= 0 ? false : flag != 0;
                    // The hidden view is made visible only when privileges are needed and the view
                    // from access$11200 is currently GONE. It is never hidden here.
                    if (MainFragment.access$7200(this.fragment).needAddPriv && MainFragment.access$11200(this.fragment) != null
                            && MainFragment.access$11200(this.fragment).getVisibility() == View.GONE) {
                        this.fragment.setViewVisibility(View.VISIBLE);
                    }
                    MainFragment.access$7200(this.fragment).notifyData();
                }
            } else if (behavior == 4) {
                Log.d("MainFragment", "BEHAVIOR_ADD_RECOM");
                MainFragment.access$11300(this.fragment);
                MainFragment.access$11400(this.fragment);
            }
        } else if (action.equals(packageName + ".action.BADGE_REPORT")) {
            MainFragment.access$9500(this.fragment);
        } else if ((packageName + ".action.refresh_all_ad").equals(action)) {
            // An existing banner ends the broadcast, so the factories are not initialised again.
            if (MainFragment.access$11500(this.fragment) != null && MainFragment.access$11500(this.fragment).getBanner() != null) {
                Log.d("MainFragment", "onReceive: already has banner");
                return;
            }
            AvdsFactory factory1 = InitFactory.initAdFactory(context, 1);
            AvdsFactory factory17 = InitFactory.initAdFactory(context, 17);
            AvdsFactory factory31 = InitFactory.initAdFactory(context, 31);
            Log.d("MainFragment", "onReceive: ACTION_REFRESH_ALL_AD " + factory1 + "\n " + factory17 + "\n " + factory31);
            // access$9000 is set to true before the factory check, so it also holds while a retry
            // is pending.
            MainFragment.access$9000(this.fragment, true);
            if (factory1 != null && factory17 != null && factory31 != null) {
                ThreadUtil.post(() -> _lambda$sqaTpa0Z7d9_pbKp2TA6tO3W7Yk(this));
            } else {
                // factories not ready yet, retry shortly
                MainFragment.access$9300(this.fragment).removeMessages(69);
                Message message = MainFragment.access$9300(this.fragment).obtainMessage(69);
                MainFragment.access$9300(this.fragment).sendMessageDelayed(message, 300L);
            }
        } else if ((packageName + ".action.refresh.app").equals(action)) {
            // The ternary gives flag (non-zero) when appEntryList has entries, which returns
            // early. The refresh runs only when the list is null or empty.
            if ((SearchGameListUtil.appEntryList == null || SearchGameListUtil.appEntryList.isEmpty() ? 0 : flag) != 0) {
                return;
            }
            MainFragment.access$11100(this.fragment);
        } else if (action.equals(packageName + ".b64.action.addList.done")) {
            int from = intent.getIntExtra("from", -1);
            String pkg = intent.getStringExtra("pkg");
            int user = intent.getIntExtra("user", 0);
            Log.d("MainFragment",
                    "boadcast .b64.action.addList.done from=" + from + ", " + pkg + ", " + user);
            String pendingPkg = PendingInstallStore.getPendingPkg();
            // Only a package matching the pending one clears the pending value to "" and reports
            // onAdded for that user. The add event below is reported either way.
            if (TextUtils.equals(pendingPkg, pkg)) {
                PendingInstallStore.setPendingPkg("");
                PendingInstallStore.getInstance(context).onAdded(user, pendingPkg);
            }
            EventTracker.getInstance().newEvent().setName("添加应用成功").setEventId(4000)
                    .setContent(PendingInstallStore.getAppName(context, pkg, user))
                    .setParams(ParamBuilder.getInstance().newMap().put("pkg", pkg).put("uid", "" + user)
                    .put("path", Integer.valueOf(PendingInstallStore.getInstance(context).getPath(user, pkg))).build()).report(context);
            // A from value of 1 only stops the recommendation animation. 0 posts message 22, and
            // -1 (the missing extra) or any other value does neither.
            if (intent.getIntExtra("from", -1) == 1) {
                if (MainFragment.access$7200(this.fragment) != null) {
                    MainFragment.access$7200(this.fragment).stopRecAnim();
                }
            } else if (intent.getIntExtra("from", -1) == 0) {
                // Dropping a queued 22 first keeps only the latest add. arg1 carries the user, obj
                // the package, and arg2 becomes 102 only when access$10800 returns true, otherwise
                // it stays 0.
                MainFragment.access$9300(this.fragment).removeMessages(22);
                Message message = MainFragment.access$9300(this.fragment).obtainMessage();
                message.what = 22;
                message.arg1 = user;
                message.obj = pkg;
                if (MainFragment.access$10800()) {
                    message.arg2 = 102;
                }
                MainFragment.access$9300(this.fragment).sendMessage(message);
            }
        } else if (action.equals(packageName + ".b64.action.stop.animation")) {
            // Every animation is stopped, then types 1 and 2 explicitly, and message 54 is
            // scheduled 300 ms later, replacing any 54 still queued.
            AnimationController.stopAll(context);
            AnimationController.stop(context, 1);
            AnimationController.stop(context, 2);
            MainFragment.access$9300(this.fragment).removeMessages(54);
            MainFragment.access$9300(this.fragment).sendEmptyMessageDelayed(54, 300L);
        } else if ((packageName + ".action.add.local.app").equals(action)) {
            boolean isExistMMInFirstSpace = MainFragment.access$10900(this.fragment);
            Log.d("MainFragment", "onReceive: ACTION_ADD_LOCAL_APP: " + isExistMMInFirstSpace);
            if (!isExistMMInFirstSpace) {
                // The preference is written only when it is not already 0, which avoids a
                // redundant write.
                if (SpM.getInt(context, "app_info", "first_launch_app_type", -1) != 0) {
                    SpM.put(context, "app_info", "first_launch_app_type", 0);
                }
                ArrayList<String> list = new ArrayList<>();
                list.add("com.tencent.mm");
                // The fixed package is added with mode 2 only when access$10900 reports it as
                // absent.
                this.fragment.addApps(list, 2);
            }
        } else if ((packageName + ".action.show.unblock_icon").equals(action)
                || (packageName + ".action.launch_app.success").equals(action)) {
            MainFragment.access$11600(this.fragment);
        }
    }

    private native void a();

    /**
     * An added app (done) or game (cancelled) once the account type is chosen (uid: the type, 2
     * is the cloud phone, which opens the cloud tab instead): it is added, then started.
     */
    private void a(int type, Context context, Intent intent, int uid) {
        if (uid == 2) {
            this.fragment.selectTab(1);
            return;
        }
        // The auto-start flag is set before the add call, so it is already in place when the app
        // is added.
        MainFragment.setNeedAutoStart(this.fragment, true);
        if (type == VersionManager.TYPE_IMPORT) {
            MainFragment.access$7600(this.fragment, context, intent);
        } else {
            AppInfo appInfo = GameAppInfoResolver.resolve(context, (GameBean) intent.getSerializableExtra("game"));
            // A game that cannot be resolved is skipped silently, but the auto-start flag set
            // above stays set.
            if (appInfo != null) {
                MainFragment.access$7700(this.fragment, context, appInfo);
            }
        }
    }

    /**
     * Bridges the AITD callback to a(...), passing the chosen result as its uid argument.
     */
    private static void _lambda$UVI7amBnExFg7cxDFIlgMwzBOCM(MainFragment$15 receiver, int type, Context context, Intent intent,
            int result) {
        receiver.a(type, context, intent, result);
    }

    private static native void _lambda$sqaTpa0Z7d9_pbKp2TA6tO3W7Yk(MainFragment$15 receiver);
}
