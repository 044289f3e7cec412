/*
 * Builds the lists an add-app screen shows: a short recommendation list of packages not yet added,
 * a capped hot list taken from a provider's package array, and a common list of installed apps
 * that pass the block checks. loadHotList and loadCommonList clear and refill the shared static
 * hotGameList and commonGameList, then notify the single registered SearchCallback; getWhiteList
 * and getLocalList convert those lists into AppInfo2 entries. Both loads build entries through
 * buildGameInfo, which needs a local PackageInfo, and filter them through isBlackListed, which
 * keeps a time-limited cache of external-app packages. The remaining helpers build AppInfo entries
 * whose icon file is saved under game_res/3rd/icon when absent.
 */
package com.android.app.game;

import com.mibelor.dualaid.shortcut.AddActionTracker;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameInfo;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.PinyinHelper;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BlackListConfig;
import com.mibelor.dualaid.feature.FeatureGate;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.ShortcutPaths;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.log.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppConfigChecker;
import com.galtenor.kxqp.util.AppListProvider;
import com.galtenor.kxqp.util.CommonData;

import device.info.CpuAbiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All state is static; the synchronized methods lock on the class object, so loads, conversions
 * and buildGameInfo never run at the same time, while getHotGameList and getCommonGameList hand
 * out the live lists without locking.
 */
public class SearchGameListUtil {

    /**
     * Package names loadCommonList excluded, added through addToBlackList without duplicates;
     * entries are never removed.
     */
    private static List<String> blackPkgList = new ArrayList<>();
    /**
     * Set lazily by buildGameInfo from the first context it receives and reused for every later
     * build.
     */
    private static PackageManager packageManager;

    public static List<AppInfo> appEntryList = new ArrayList<>();

    /**
     * Returns up to num recommended packages as GameInfo with label and icon, skipping those
     * already among the downloaded apps, excluded ones and 32-bit ones hidden by
     * shouldHide32BitApp. An empty immutable list comes back when num is 0 or less, in multi-app
     * mode, or when FeatureGate is enabled. Example: num = 2 and recommendations [a, b, c] with a
     * already downloaded gives b and c, if both resolve.
     */
    public static List<GameInfo> getRecommendList(Context context, int num) {
        if (num <= 0 || DualaidApkInfoUser.isMultiApp()) {
            return Collections.emptyList();
        }
        if (FeatureGate.isEnabled(context)) {
            return Collections.emptyList();
        }
        LogUtil.debug(TAG, "getRecommendSearchGameList: context = " + context + " num = " + num);
        if (num > 1 && DualaidApkInfoUser.isMultiApp()) {
            num = 1;
        }
        List<String> recommendList = AppListProvider.getInstance().getRecommendList(context);

        List<GameInfo> result = new ArrayList<>();
        List<String> blackList = GameUtil.getExcludedPackages(context);
        LogUtil.debug(TAG, "getRecommendSearchGameList: " + recommendList.size() + ", " + result.size() + ", " + blackList.size());
        PackageManager pm = context.getPackageManager();
        for (String pkg : recommendList) {
            boolean hasInstalled = false;
            // A package counts as present when any downloaded app for these arguments has the same
            // package name.
            for (AppInfo appInfo : InitialData.getInstance(context).getDownloadedAppsForUid(-1, 0)) {
                if (TextUtils.equals(pkg, appInfo.getAppPackageName())) {
                    hasInstalled = true;
                }
            }
            if (hasInstalled) {
                continue;
            }
            if (blackList.contains(pkg)) {
                continue;
            }

            if (shouldHide32BitApp(context, pkg)) {
                continue;
            }
            // Stops once num entries are collected, before any further package lookup.
            if (result.size() == num) {
                break;
            }
            try {
                // The hard-coded package gets a built-in entry with a fixed label and bundled icon
                // when the lookup yields null in a 64-bit process; otherwise it goes through
                // addInstalledGame like every other package.
                if (TextUtils.equals(pkg, "com.tencent.mm")) {
                    ApplicationInfo applicationInfo = com.android.h.a.b(context, pkg);
                    if (CpuAbiUtil.is64BitProcess() && applicationInfo == null) {
                        GameInfo wechatGame = new GameInfo();
                        wechatGame.packageName = pkg;
                        wechatGame.appName = "微信";
                        wechatGame.iconDrawable = context.getResources().getDrawable(R.drawable.icon_wechat);
                        result.add(wechatGame);
                        if (result.size() == num) {
                            break;
                        }
                    } else {
                        // True means the list just reached num, so the loop ends; false moves to
                        // the next package, which includes a package that could not be resolved.
                        boolean isBreak = addInstalledGame(num, result, pm, pkg);
                        if (!isBreak) {
                            continue;
                        }
                        break;
                    }
                } else {
                    boolean isBreak = addInstalledGame(num, result, pm, pkg);
                    if (!isBreak) {
                        continue;
                    }
                    break;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug(TAG, "getRecommendSearchGameList: end=" + result);
        return result;
    }

    /**
     * Appends a GameInfo for pkg when its ApplicationInfo resolves through the app context, taking
     * label and icon from pm, and returns true only when that append made the size equal num. With
     * num = 3 and two entries present, a resolved package makes three and returns true; an
     * unresolved one returns false and leaves the list unchanged.
     */
    public static boolean addInstalledGame(int num, List<GameInfo> result,
                                           PackageManager pm, String pkg) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = com.android.h.a.b(GlobalConfig.getAppContext(), pkg);
        if (applicationInfo != null) {
            GameInfo game = new GameInfo();

            game.packageName = pkg;
            game.appName = GameUtil.getAppLabel(applicationInfo, pm);
            game.iconDrawable = GameUtil.loadIcon(applicationInfo, pm);

            result.add(game);
            if (result.size() == num) {
                return true;
            }
        }
        return false;
    }

    /**
     * These references are never reassigned here; the loads clear and refill the same list objects
     * under the class lock.
     */
    public volatile static List<GameInfo> hotGameList = new ArrayList<>();
    public volatile static List<GameInfo> commonGameList = new ArrayList<>();

    /*当前已经添加热门搜索列表的游戏*/
    public final static LinkedList<String> hotPkgList = new LinkedList<>();
    /**
     * At most this many packages enter hotPkgList and hotGameList per load; the value is never
     * changed here.
     */
    private static int maxHotPkgCount = 10;

    /**
     * Single listener: setting a new one replaces the old, and the loads call it synchronously on
     * the loading thread.
     */
    private static SearchCallback callback;

    public static List<GameInfo> getHotGameList() {
        return hotGameList;
    }

    public static List<GameInfo> getCommonGameList() {
        return commonGameList;
    }

    public static void setSearchCallback(SearchCallback callback) {
        SearchGameListUtil.callback = callback;
    }

    /** Removes callback, unless another one has been set since. */
    public static void clearSearchCallback(SearchCallback callback) {
        if (SearchGameListUtil.callback == callback) {
            SearchGameListUtil.callback = null;
        }
    }

    /** The installed apps of the last scan (commonGameList) as add-list entries. */
    public static synchronized List<AppInfo2> getLocalList() {
        return toAppInfos(commonGameList);
    }

    /** The hot apps of the last load (hotGameList) as add-list entries. */
    public static synchronized List<AppInfo2> getWhiteList() {
        return toAppInfos(hotGameList);
    }

    /**
     * Copies each game field by field into a new AppInfo2: versionName fills both version and
     * versionName, gameType fills both appType and gameType, and the index letter is set only when
     * the game has a non-empty first letter. The icon drawable reference is shared, not redrawn.
     */
    private static List<AppInfo2> toAppInfos(List<GameInfo> games) {
        List<AppInfo2> list = new ArrayList<>();
        for (GameInfo game : games) {
            AppInfo2 app = new AppInfo2();
            app.packageName = game.packageName;
            app.title = game.appName;
            app.path = game.savePath;
            app.version = game.versionName;
            app.versionName = game.versionName;
            app.appType = game.gameType;
            app.gameType = game.gameType;
            app.cachedDrawable = game.iconDrawable;
            if (!TextUtils.isEmpty(game.getFirstLetter())) {
                app.setIndexLetter(game.getFirstLetter());
            }
            list.add(app);
        }
        return list;
    }

    /**
     * Reloads without the installed-app check.
     */
    public static synchronized void refreshHotList(Context context) {
        loadHotList(context, false);
    }

    /**
     * Rebuilds hotGameList from the provider's hot package array, skipping repeats, packages
     * without a local PackageInfo and blocked packages, and stops once maxHotPkgCount are taken.
     * The callback is notified even when the list ends up empty or the hot list is disabled.
     */
    public static synchronized void loadHotList(Context context, boolean needCheckApp) {
        LogUtil.debug(TAG, "getHotListForAddGame: " + needCheckApp);
        if (needCheckApp) {
            List<ApplicationInfo> appInfoList = AddActionTracker.getApplicationInfos(context);
            LogUtil.debug(TAG, "checkNeedQueryApplicationInfo: size = " + appInfoList.size());
            // Five or fewer cached apps is treated as an incomplete query, so
            // loadApplicationInfos(context, true) is forced before hot packages are matched
            // against local ones, and installed apps are reported when that reload marks a scan.
            if (appInfoList == null || appInfoList.isEmpty() || appInfoList.size() <= 5) {
                AddActionTracker.loadApplicationInfos(context, true);
                if (AddActionTracker.scanned) {
                    GameUtil.getInstance().reportInstalledApps(context);
                }
            }
        }
        // Both lists are cleared together so they stay parallel; when the hot list is disabled
        // they remain empty.
        hotGameList.clear();
        hotPkgList.clear();
        if (AppConfigChecker.isHotListEnabled(context)) {
            String[] appListArray = AppListProvider.getInstance().getHotList(context);
            Map<String, String> tempMap = new HashMap<>();
            PinyinHelper pinyinHelper = PinyinHelper.getInstance();
            for (int i = 0; i < appListArray.length; i++) {
                String pkg = appListArray[i];
                // tempMap records packages already turned into GameInfo, so a package repeated in
                // the array is built only once; one whose build failed is tried again when it
                // repeats.
                if (!tempMap.containsKey(pkg)) {
                    try {
                        LogUtil.debug(TAG, "getHotListForAddGame: HOT_PKG_LIST size = " + hotPkgList.size() + ", MAX_HOT_PKG_COUNT = " + maxHotPkgCount);
                        // The cap is tested before building, so at most maxHotPkgCount entries, 10
                        // by default, are kept; blocked packages do not count toward it.
                        if (hotPkgList.size() >= maxHotPkgCount) {
                            break;
                        }

                        PackageInfo pkgInfo = AddActionTracker.getLocalPackageInfo(pkg);
                        if (pkgInfo != null) {
                            GameInfo game = buildGameInfo(context, pkg);
                            LogUtil.debug(TAG, "getHotListForAddGame: game = " + game + ", " + pkg);
                            if (game != null) {
                                tempMap.put(pkg, pkg);

                                if (pinyinHelper != null) {
                                    // The upper-cased first character of the label's pinyin form
                                    // becomes the index letter; anything outside A to Z, such as a
                                    // digit, maps to #. Any exception in this block is caught
                                    // below and only skips this package.
                                    String firstWord = pinyinHelper.toPinyin(game.appName).substring(0, 1).toUpperCase();
                                    if (firstWord.matches("[A-Z]")) {
                                        game.setFirstLetter(firstWord.toUpperCase());
                                    } else {
                                        game.setFirstLetter("#");
                                    }
                                }
                                // A blocked package is still recorded in tempMap, so its later
                                // repeats are skipped as well.
                                if (!isBlackListed(context, pkg) && !hotPkgList.contains(pkg)) {
                                    hotPkgList.add(pkg);
                                    hotGameList.add(game);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtil.debug(TAG, "getHotListForAddGame: mSearchDoneCallback=" + callback + ", HOT_PKG_LIST size = " + hotPkgList.size() + ", whiteList size = " + hotGameList.size());
        // Runs while the class lock is still held; a callback that calls a synchronized method
        // here re-enters the lock on the same thread.
        if (callback != null) {
            callback.onHotListLoaded();
        }
    }

    public static synchronized void refreshCommonList(Context context) {
        loadCommonList(context, false);
    }

    /**
     * Rebuilds commonGameList from the tracked installed-app list, sending each package that is
     * blocked, ignored or a filtered multi-app to blackPkgList and every other package that yields
     * a GameInfo into commonGameList with its index letter. Every scanned name also goes into
     * CommonData.installAppList and a semicolon-joined string stored under user_phone_info. When
     * the tracked list is empty, installAppList is refilled from that stored string,
     * commonGameList stays empty and the callback is not called.
     */
    public static synchronized void loadCommonList(Context context, boolean needCheckApp) {
        long time1 = System.currentTimeMillis();
        commonGameList.clear();
        // Copied into a new list, so the loop works on its own snapshot.
        List<ApplicationInfo> appInfoList = new ArrayList<>(AddActionTracker.getApplicationInfos(context));
        Log.d(TAG, "getCommonListForAddGame: appInfoList size = " + appInfoList.size() + ", blackPkgList size = " + blackPkgList.size());
        StringBuilder appList = new StringBuilder();
        CommonData.installAppList.clear();
        if (appInfoList.size() > 0) {
            int i = 0;
            for (ApplicationInfo app : appInfoList) {
                // The separator goes before every name but the first: packages a, b, c are stored
                // as a;b;c.
                if (i != 0) {
                    appList.append(";");
                }
                appList.append(app.packageName);
                // installAppList and the stored string keep every scanned package, including those
                // filtered out below.
                CommonData.installAppList.add(app.packageName);
                i++;
                try {
                    if (isBlackListed(context, app.packageName)) {
                        addToBlackList(app);
                    } else if (AddActionTracker.isIgnoredApp(app)) {
                        addToBlackList(app);
                    } else if (AddActionTracker.shouldFilterMultiApp(app)) {
                        addToBlackList(app);
                    } else {
                        GameInfo game = buildGameInfo(context, app.packageName);
                        if (game != null) {
                            // Same index-letter rule as the hot list; an exception here is logged
                            // and only skips this package, which is already recorded as installed.
                            String firstWord = PinyinHelper.getInstance().toPinyin(game.appName).substring(0, 1).toUpperCase();
                            if (firstWord.matches("[A-Z]")) {
                                game.setFirstLetter(firstWord.toUpperCase());
                            } else {
                                game.setFirstLetter("#");
                            }
                            commonGameList.add(game);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, "getCommonListForAddGame: has exception 2 = " + e.getMessage());
                }
            }
            Log.d(TAG, "getCommonListForAddGame: appCount = " + appInfoList.size() + ", diffTime = " + (System.currentTimeMillis() - time1) + "ms");
            // Written only after a non-empty scan, so the last stored list survives an empty one
            // and feeds the else branch below.
            SpM.putString(context, "user_phone_info", "phone_installed_package", appList.toString());
            AddActionTracker.release();
            if (callback != null) {
                callback.onCommonListLoaded();
            }
            LogUtil.debug(TAG, "getCommonListForAddGame: mLocalList=" + commonGameList.size() + ", " + callback);
        } else {
            String traverseContent = SpM.getString(context, "user_phone_info", "phone_installed_package", "");
            LogUtil.debug(TAG, "getCommonListForAddGame: appList = " + traverseContent);
            if (!TextUtils.isEmpty(traverseContent)) {
                // Splitting a;b;c restores three names; an empty stored value leaves
                // installAppList empty.
                for (String s : traverseContent.split(";")) {
                    CommonData.installAppList.add(s);
                }
            }
            LogUtil.debug(TAG, "getCommonListForAddGame: sp appList = " + CommonData.installAppList.size());
        }
    }

    /**
     * Adds the package name once; repeating a name has no effect.
     */
    private static void addToBlackList(ApplicationInfo info) {
        if (!blackPkgList.contains(info.packageName)) {
            blackPkgList.add(info.packageName);
        }
    }

    /**
     * Milliseconds of the last cachedBlackList refresh; starting at 0 makes the first
     * isBlackListed call refresh.
     */
    private static long lastBlackListTime;
    /**
     * External-app packages from GameUtil, reused by isBlackListed for up to 10 seconds.
     */
    private static ArrayList<String> cachedBlackList;

    /**
     * Queries the tracked app list and refreshes installed packages through AddActionTracker, logs
     * both sizes, then rebuilds the common list.
     */
    public static void checkAndReloadApps(Context context) {
        List<ApplicationInfo> appInfoList = AddActionTracker.getApplicationInfos(context);
        LogUtil.debug(TAG, "checkNeedQueryApplicationInfo: size = " + appInfoList.size());
        List<PackageInfo> tempInfoList = AddActionTracker.refreshInstalledPackages(context);

        LogUtil.debug(TAG, "checkNeedQueryApplicationInfo: " + appInfoList.size() + ", " + tempInfoList.size());

        loadCommonList(context, true);
    }


    /**
     * Builds a GameInfo from the package's local PackageInfo, or returns null when none exists or
     * its label is null. The id is the decimal hash of label plus package, the type is 8, the save
     * path comes from ShortcutPaths, and icon, download and update fields are set to null, empty,
     * zero or false. Class-level locking also guards the lazy packageManager.
     */
    private synchronized static GameInfo buildGameInfo(Context context, String pkg) {
        GameInfo game;

        String gameName = null;
        String versionName = null;
        int versionCode = 0;

        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }
        PackageInfo pkgInfo = AddActionTracker.getLocalPackageInfo(pkg);
        LogUtil.debug(TAG, "getSearchedGame: pkgInfo=" + pkgInfo);
        if (pkgInfo != null) {
            gameName = GameUtil.getAppLabel(pkgInfo.applicationInfo, packageManager);
            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
            LogUtil.debug(TAG, "getSearchedGame: " + pkg + ", " + gameName + ", " + versionName + ", " + versionCode);
        }

        if (gameName == null) {
            return null;
        }

        VersionManager cache = VersionManager.getInstance();
        cache.init(context);
        game = new GameInfo("" + (gameName + pkg).hashCode(), versionName, "0",
                gameName, pkg, 3 + 2, 1, 0, 1);

        game.versionCode = versionCode + "";
        game.iconDrawable = null;
        game.gameType = 8;
        game.savePath = ShortcutPaths.getSavePath(context, game.packageName);
        game.iconUrl = "";
        game.downloadUrl = "";
        game.md5 = "";
        game.downloadProgress = 0;
        game.isUpdate = false;
        game.size = "0";
        game.lastUpdateTime = 0;
        game.category = "";
        game.downloadStatus = 0;
        game.sourceType = 0;
        game.isSelected = false;
        game.channel = "";
        game.extra = "";
        game.installState = 1;
        game.mainVersion = "1";
        game.apkInfo = null;
        return game;
    }

    /**
     * Notified at the end of loadHotList and of a loadCommonList that found installed apps, on
     * whichever thread ran the load.
     */
    public interface SearchCallback {
        void onHotListLoaded();

        void onCommonListLoaded();
    }

    /**
     * Checks in order: null package, this app's own package, the pkg value stored under
     * ext_app_info, the cached external-app list, then the appsConfig black_list. A stored
     * black_list replaces the defaults and matches by substring, so an entry abc blocks
     * com.abc.game, while BlackListConfig.DEFAULT_BLACK_LIST entries must match exactly.
     */
    public static boolean isBlackListed(Context context, String mPkg) {
        if (mPkg == null) {
            return true;
        }
        if (TextUtils.equals(context.getPackageName(), mPkg)) {
            return true;
        }
        String dualPkg = SpM.getString(context, "ext_app_info", "pkg", null);
        if (dualPkg != null && dualPkg.equals(mPkg)) {
            return true;
        }
        // Math.abs also forces a refresh when the clock has moved back; otherwise the list is
        // reused for 10 seconds, so a newly added external app can stay unblocked that long.
        if (Math.abs(System.currentTimeMillis() - lastBlackListTime) > 10000L) {
            cachedBlackList = GameUtil.getExtAppPackages(context);
            lastBlackListTime = System.currentTimeMillis();
        }
        if (cachedBlackList != null && cachedBlackList.size() > 0) {
            for (String pkg : cachedBlackList) {
                if (TextUtils.equals(pkg, mPkg)) {
                    return true;
                }
            }
        }

        SharedPreferences v = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String blacklist = v.getString("black_list", null);
        if (blacklist != null) {
            String[] blacklistArray = blacklist.split(";");
            for (String black : blacklistArray) {
                if (mPkg.contains(black)) {
                    return true;
                }
            }
        } else {
            for (String black : BlackListConfig.DEFAULT_BLACK_LIST) {
                if (mPkg.equals(black)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static final String TAG = "SearchGameListUtil";

    /**
     * When the hard-coded package has no installed ApplicationInfo, builds a placeholder entry
     * named by the wx string with a bundled icon saved once under game_res/3rd/icon; otherwise
     * delegates to getAppEntry. Any non-null result gets install type -1, and a null context falls
     * back to the app context.
     */
    public static AppInfo getWechatEntry(Context context, int userId) {
        context = (context == null) ? GlobalConfig.getAppContext() : context;
        PackageInfo packageInfo = com.android.h.a.a(context, "com.tencent.mm");
        AppInfo entry;
        if ((packageInfo != null ?
                packageInfo.applicationInfo : null) == null) {
            final String PKG_WECHAT_SYS = "com.tencent.mm";
            Bitmap icon = null;
            VersionManager cache = VersionManager.getInstance();
            cache.init(context);
            String mmIconPath = cache.getDefaultCfgRootPath() + "game_res/3rd/icon/" + (PKG_WECHAT_SYS + ".png");
            final boolean isIconExisted = new File(mmIconPath).exists();
            // The bitmap is decoded only when the file is missing; when it exists, icon stays null
            // and only the path is passed on.
            if (!isIconExisted) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_wechat);
                AddActionTracker.saveBitmap(icon, mmIconPath);
            }
            // The same "1" and 3 + 2 values are passed by every AppInfo built here, and the last
            // string argument is the decimal hash of name plus package.
            entry = new AppInfo(context, "com.tencent.mm", context.getString(R.string.wx),
                    icon, mmIconPath, null,
                    "1", String.valueOf(3 + 2),
                    String.valueOf((context.getString(R.string.wx) + PKG_WECHAT_SYS).hashCode()),
                    0L);
            entry.setUid(userId);
            entry.setImportFromSdCard(true);
            // Marked waiting to install only when the built entry reports a path; the directory
            // argument here is null.
            if (!TextUtils.isEmpty(entry.getPath())) {
                entry.setWaitInstall(1);
            }
        } else {
            entry = getAppEntry(context, userId, "com.tencent.mm");
        }
        if (entry != null) {
            entry.setAppInstallType(-1);
        }
        return entry;
    }

    /**
     * Always builds a placeholder entry for a fixed package, with no installed-app lookup, named
     * by the account_unblock_mm string and using bundled icon i3, saved once under
     * game_res/3rd/icon.
     */
    public static AppInfo getUnblockMmEntry(Context context, int userId) {
        context = (context == null) ? GlobalConfig.getAppContext() : context;
        final String PKG_WECHAT_UNBLOCK = "com.mm.tencent.unblock";
        AppInfo entry;
        Bitmap icon = null;
        VersionManager cache = VersionManager.getInstance();
        cache.init(context);
        String mmIconPath = cache.getDefaultCfgRootPath() + "game_res/3rd/icon/" + (PKG_WECHAT_UNBLOCK + ".png");
        final boolean isIconExisted = new File(mmIconPath).exists();
        if (!isIconExisted) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.i3);
            AddActionTracker.saveBitmap(icon, mmIconPath);
        }
        entry = new AppInfo(context, PKG_WECHAT_UNBLOCK, context.getString(R.string.account_unblock_mm), icon, mmIconPath, null,
                "1", String.valueOf(3 + 2), String.valueOf((context.getString(R.string.account_unblock_mm) + PKG_WECHAT_UNBLOCK).hashCode()),
                0L);
        entry.setUid(userId);
        entry.setImportFromSdCard(true);
        if (!TextUtils.isEmpty(entry.getPath())) {
            entry.setWaitInstall(1);
        }
        return entry;
    }

    /**
     * An entry for pkg in space userId that isn't installed on the device, shown with the given
     * name and the bundled icon iconRes (saved once under game_res/3rd/icon, as for the unblock
     * entry).
     */
    public static com.mibelor.dualaid.account.AppInfo getDefaultAppInfo(Context context, String pkg, int userId,
                                                                   String name, int iconRes) {
        context = (context == null) ? GlobalConfig.getAppContext() : context;
        VersionManager cache = VersionManager.getInstance();
        cache.init(context);
        String iconPath = cache.getDefaultCfgRootPath() + "game_res/3rd/icon/" + (pkg + ".png");
        if (!new File(iconPath).exists()) {
            AddActionTracker.saveBitmap(BitmapFactory.decodeResource(context.getResources(), iconRes), iconPath);
        }
        com.mibelor.dualaid.account.AppInfo entry = new com.mibelor.dualaid.account.AppInfo(pkg, userId);
        entry.setAppName(name);
        entry.setIconPath(iconPath);
        return entry;
    }

    /**
     * Returns null when the lookup yields no ApplicationInfo or any step throws; otherwise passes
     * the app's label and GameUtil's local save path as directory to createAppEntry.
     */
    public static AppInfo getAppEntry(Context context, int userId, String pkg) {
        context = (context == null) ? GlobalConfig.getAppContext() : context;
        PackageManager pm = context.getPackageManager();
        AppInfo entry = null;
        try {
            ApplicationInfo appInfo = com.android.h.a.b(context, pkg, true);
            if (appInfo != null) {
                String name = GameUtil.getAppLabel(appInfo, pm);
                entry = createAppEntry(context, userId, pkg, appInfo, name, GameUtil.getInstance().getLocalSavePath(pkg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Saves the app's icon once to game_res/3rd/icon/<pkg>.png, then swaps dirPath for the local
     * apk path when ApkHelper has one and that file exists, with importFromSdCard true only in
     * that case.
     */
    private static AppInfo createAppEntry(Context context, int userId, String pkg, ApplicationInfo appInfo, String label, String dirPath) {
        // Decide icon path, saving the app icon there when it is missing.
        VersionManager cache = VersionManager.getInstance();
        cache.init(context);
        String iconPath = cache.getDefaultCfgRootPath() + "game_res/3rd/icon/" + (pkg + ".png");
        File iconFile = new File(iconPath);
        PackageManager pm = context.getPackageManager();
        Bitmap icon = null;
        // When the file already exists, icon stays null and the saved file is reused.
        if (!iconFile.exists()) {
            Drawable drawable = GameUtil.loadIcon(appInfo, pm);
            if (drawable != null) {
                icon = GameUtil.drawableToBitmap(drawable);
            }
            AddActionTracker.saveBitmap(icon, iconPath);
        }


        // Prefer the local apk path when it exists, otherwise keep the given path.
        boolean importFromSdCard;
        // A local apk whose file is gone keeps the given dirPath with importFromSdCard false.
        if (ApkHelper.hasLocalApk(context, pkg) &&
                ApkHelper.getLocalApkInfo(context, pkg) != null) {
            String localPath = ApkHelper.getLocalApkPath(context, pkg);
            if (new File(localPath).exists()) {
                dirPath = localPath;
                importFromSdCard = true;
            } else {
                importFromSdCard = false;
            }
        } else {
            importFromSdCard = false;
        }

        AppInfo entry = new AppInfo(context, pkg, label, icon, iconPath, dirPath,
                "1", String.valueOf(3 + 2), String.valueOf((label + pkg).hashCode()),
                0L);
        entry.setUid(userId);
        entry.setImportFromSdCard(importFromSdCard);
        if (!TextUtils.isEmpty(entry.getPath())) {
            entry.setWaitInstall(1);
        }
        return entry;
    }

    /**
     * Hides a package only when MJBManager and the hide-32-bit gate are both enabled and
     * CpuAbiUtil reports no arm64 match; with either switch off, nothing is hidden.
     */
    public static boolean shouldHide32BitApp(Context context, String pkg) {
        if (!MJBManager.isEnabled() || !FeatureGate.isHide32BitEnabled(context)) {
            return false;
        }
        boolean isArm64 = CpuAbiUtil.isArm64Match(context, pkg, null);
        LogUtil.debug(TAG, "checkHide32BitApp: isArm64=" + isArm64 + ", " + pkg);
        return !isArm64;
    }

    /**
     * Looks for the hard-coded package among downloaded apps fetched with second argument -1 and
     * then 1, checking the first list before the second; a match in either returns true.
     */
    public static boolean hasWechatOnUid0(Context context) {
        ArrayList<AppInfo> appsUid0 = InitialData.getInstance(context).getDownloadedAppsForUid(-1, -1);
        ArrayList<AppInfo> appsUid1 = InitialData.getInstance(context).getDownloadedAppsForUid(-1, 1);
        Log.d(TAG, "checkUid0HasWechat: " + (appsUid0 != null ? appsUid0.size() : null) + ", " + (appsUid1 != null ? appsUid1.size() : null));
        // Returns false when both the uid -1 list and the uid 1 list are null or empty. A null
        // list is skipped by the loops below.
        if (!(appsUid0 != null && appsUid0.size() != 0 ||
                appsUid1 != null && appsUid1.size() != 0)) {
            return false;
        }

        for (AppInfo appInfo : appsUid0 != null ? appsUid0 : Collections.<AppInfo>emptyList()) {
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                Log.d(TAG, "checkUid0HasWechat: uid 0 has wechat");
                return true;
            }

        }

        for (AppInfo appInfo : appsUid1 != null ? appsUid1 : Collections.<AppInfo>emptyList()) {
            if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                Log.d(TAG, "checkUid0HasWechat: uid 0 pri has wechat");
                return true;
            }

        }
        return false;
    }

    /**
     * Reads the has_delete_recomm_mm boolean, passed as both name arguments, defaulting to false
     * when never written.
     */
    public static boolean hasRemovedRecommWechat(Context context) {
        final String SK_HAS_DELETE_RECOMMEND_MM = "has_delete_recomm_mm";
        Boolean hasDelete = SpM.getBoolean(context, SK_HAS_DELETE_RECOMMEND_MM, SK_HAS_DELETE_RECOMMEND_MM, false);
        Log.d(TAG, "hasRemoveUid0RecomApp: hasDelete = " + hasDelete);
        return hasDelete;
    }
}
