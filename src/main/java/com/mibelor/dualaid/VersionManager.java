package com.mibelor.dualaid;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the app list: the apps that the user has added (cloned) into the user spaces, with their
 * state, and the paths of the app's own config and cache folders. The list is kept in the app list
 * files (app_list<uid>.config under game_res/3rd/config/, XML glist entries), the files that
 * InitialData reads, so it outlives the process.
 */
public class VersionManager {
    /** Broadcast action suffixes (after the package name). */
    public static final String ACTION_SUFFIX = ".action.addList.done";
    /**
     * Every add-list name below is this one string, so all screens hear one broadcast.
     */
    public static final String actionListSuffix = ACTION_SUFFIX;
    /** The search screen's name for the add-list action (the same broadcast). */
    public static final String ACTION_ADD_SUFFIX = ACTION_SUFFIX;
    /** The main list's name for the add-list action (the same broadcast). */
    public static final String ACTION_APP_STATE = ACTION_SUFFIX;
    /** The list of cloned apps changed: the screens that show it read it again. */
    public static final String ACTION_REFRESH_APP = ".action.refresh.app";

    /**
     * "type" extra of the add-list broadcast: running (a refresh, or an apk to install), done (an
     * app to add), failed (an app to start again, "pkg" and "user") and cancelled (a game to add,
     * "game").
     */
    public static final int STATUS_RUNNING = 5;
    /**
     * The aliases below share these four numbers, so one switch can use only one name per number;
     * two names of the same number are duplicate case labels.
     */
    public static final int STATUS_DONE = 6;
    public static final int STATUS_FAILED = 7;
    public static final int STATUS_CANCELLED = 8;
    /** The grid's names for the same types. */
    public static final int STATE_DOWNLOADING = STATUS_RUNNING;
    /**
     * Installing is 8, the same number as cancelled, the search screen's checked type and the main
     * list's game type.
     */
    public static final int STATE_INSTALLING = STATUS_CANCELLED;
    public static final int STATE_DONE = STATUS_DONE;
    public static final int STATE_FAILED = STATUS_FAILED;
    /** The search screen's names for done and cancelled. */
    public static final int TYPE_ADD_NORMAL = STATUS_DONE;
    public static final int TYPE_ADD_CHECKED = STATUS_CANCELLED;
    /** The main list's names for the same types. */
    public static final int TYPE_USER_APP = STATUS_FAILED;
    public static final int TYPE_GAME = STATUS_CANCELLED;
    public static final int TYPE_IMPORT = STATUS_DONE;
    public static final int TYPE_REFRESH = STATUS_RUNNING;

    /** state of an entry that was removed from the list. */
    public static final int STATE_REMOVED = 4;

    /**
     * Built at class load; the context comes later through setContext, init or ctx().
     */
    private static final VersionManager INSTANCE = new VersionManager();

    private Context context;

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // A null context is ignored, so the one already set stays.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * The VIP prices of the given kind, as the server answers them (encrypted); null when there is
     * no answer. Runs on the caller's thread.
     */
    public String queryVipPrice(int type) {
        Context c = ctx();
        if (c == null) {
            return null;
        }
        // A failed put leaves type out, but the request is still sent.
        JSONObject json = buildInfoJson(c, com.mibelor.dualaid.shortcut.SpHelper.getInstance().getRid(c));
        try {
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return com.mibelor.dualaid.shortcut.NetworkRequester.postSync(
                com.galtenor.kxqp.util.CommonData.SERVER + "pay/vipPrice",
                com.mibelor.dualaid.util.enc.AES.encryptString(json.toString()));
    }

    /**
     * The resource packages (zip, main, _jar ...) that the server has newer than this install, one
     * UpdateInfo per tag of its XML answer that carries all six attributes; empty when there is no
     * answer. Runs on the caller's thread, with the given connect and read timeouts (ms).
     */
    public List<UpdateInfo> queryResourcesUpdateInfo(int connectTimeout, int readTimeout) {
        List<UpdateInfo> list = new ArrayList<>();
        Context c = ctx();
        if (c == null) {
            return list;
        }
        // Every common parameter goes into the query string as String.valueOf gives it, so a null
        // value is sent as "null".
        android.net.Uri.Builder uri = android.net.Uri.parse(com.galtenor.kxqp.util.CommonData.SERVER + "app/resUpdate").buildUpon();
        for (Map.Entry<String, Object> e : ServiceStarter.getCommonParams(c).entrySet()) {
            uri.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        java.net.HttpURLConnection conn = null;
        try {
            conn = (java.net.HttpURLConnection) new java.net.URL(uri.build().toString()).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // Any answer but 200 gives an empty list.
            if (conn.getResponseCode() != 200) {
                return list;
            }
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(conn.getInputStream(), "UTF-8");
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only tags with a tp attribute are read; a tag that UpdateInfo.parse turns into
                // null is left out.
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG && parser.getAttributeValue(null, "tp") != null) {
                    UpdateInfo info = UpdateInfo.parse(parser, "VersionManager");
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // An error part-way returns the UpdateInfos read before it, not an empty list.
            e.printStackTrace();
        } finally {
            // This also runs on the early return for a non-200 answer.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return list;
    }

    /**
     * Asks the pay server whether the no-ad member may upgrade to VIP by paying the difference
     * (triggerType: where the offer was asked for); the answer comes to the callback.
     */
    public void queryNoAdVipUpgrade(Context context, int triggerType,
                                    com.mibelor.dualaid.shortcut.NetworkRequester.Callback callback) {
        JSONObject json = buildInfoJson(context, com.mibelor.dualaid.shortcut.SpHelper.getInstance().getRid(context));
        try {
            json.put("triggerType", triggerType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.mibelor.dualaid.shortcut.NetworkRequester.getInstance().postAsync(
                com.galtenor.kxqp.util.CommonData.SERVER + "pay/noAdVipUpgrade",
                com.mibelor.dualaid.util.enc.AES.encryptString(json.toString()), callback);
    }

    /** The user's id with the device's info (as UserUtil.fillDeviceInfo writes it), for requests. */
    public JSONObject buildInfoJson(Context context, String rid) {
        JSONObject json = new JSONObject();
        // fillDeviceInfo runs first, so an rid it wrote is replaced by the given one.
        com.mibelor.dualaid.shortcut.UserUtil.getInstance().fillDeviceInfo(context, json);
        try {
            json.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** buildInfoJson with the context that this manager was given. */
    public JSONObject getInfoJson(String rid) {
        Context c = ctx();
        // Without a context the answer is an empty object, without even the rid.
        return c == null ? new JSONObject() : buildInfoJson(c, rid);
    }

    public void init(Context context) {
        setContext(context);
    }

    private Context ctx() {
        if (context == null) {
            // setContext ignores null, so when there is no global context either this stays null
            // and callers must check.
            setContext(com.mibelor.dualaid.swipe.BaseGlobalConfig.getContext());
        }
        return context;
    }

    // ---- the app list ----

    private static final Pattern LIST_FILE = Pattern.compile("app_list(\\d*)\\.config");

    /** The list files of one abi by space uid, in uid order. */
    private TreeMap<Integer, String> listFiles(boolean arm64) {
        TreeMap<Integer, String> files = new TreeMap<>();
        // A missing folder makes listFiles return null, which gives an empty map.
        File[] found = new File(getCfgRootPath(arm64) + "game_res/3rd/config/").listFiles();
        if (found != null) {
            for (File f : found) {
                Matcher m = LIST_FILE.matcher(f.getName());
                if (m.matches()) {
                    // app_list.config has an empty number and is space 0; app_list3.config is
                    // space 3. Names such as app_list_3.config don't match.
                    files.put(m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1)), f.getPath());
                }
            }
        }
        return files;
    }

    /**
     * Any text that isn't a number, null included, gives def.
     */
    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    private static long toLong(String value, long def) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return def;
        }
    }

    private synchronized List<RecommendItem> load() {
        List<RecommendItem> list = new ArrayList<>();
        if (ctx() == null) {
            return list;
        }
        // Result order: all non-arm64 entries, then the arm64 ones, each by ascending space uid
        // and then in file order.
        for (boolean arm64 : new boolean[]{false, true}) {
            for (Map.Entry<Integer, String> file : listFiles(arm64).entrySet()) {
                for (AppListItem entry : readAppListFile(file.getValue())) {
                    RecommendItem item = new RecommendItem();
                    item.gameId = entry.get("gid");
                    item.name = entry.get("gname");
                    item.packageName = entry.get("glib");
                    item.path = entry.get("savepath");
                    item.uid = file.getKey();
                    // A missing or non-numeric attribute reads as 0.
                    item.cid = toInt(entry.get("gcid"), 0);
                    item.state = toInt(entry.get("dstatus"), 0);
                    item.gtype = toInt(entry.get("gtype"), 0);
                    item.arm64 = arm64;
                    item.addTime = toLong(entry.get("addtime"), 0L);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Writes the list into the list files of each space (and abi), in list order. The attributes
     * that the list doesn't hold (icon path, flags, ...) stay as the file had them.
     */
    private synchronized void save(List<RecommendItem> list) {
        if (ctx() == null) {
            return;
        }
        for (boolean arm64 : new boolean[]{false, true}) {
            Map<Integer, List<RecommendItem>> byUid = new TreeMap<>();
            // Every list file already there gets a group, even an empty one, so a space whose
            // entries all left the list is written out empty; removal relies on that.
            for (Integer uid : listFiles(arm64).keySet()) {
                byUid.put(uid, new ArrayList<>());
            }
            for (RecommendItem item : list) {
                if (item.arm64 == arm64) {
                    // A negative uid goes to space 0, the shared app_list.config, the file
                    // getAppListFilePath also picks for uid 0 and below.
                    int uid = Math.max(item.uid, 0);
                    if (!byUid.containsKey(uid)) {
                        byUid.put(uid, new ArrayList<>());
                    }
                    byUid.get(uid).add(item);
                }
            }
            for (Map.Entry<Integer, List<RecommendItem>> group : byUid.entrySet()) {
                String path = getAppListFilePath(group.getKey(), arm64);
                List<AppListItem> old = readAppListFile(path);
                List<AppListItem> entries = new ArrayList<>();
                for (RecommendItem item : group.getValue()) {
                    AppListItem entry = null;
                    // The first old entry of the same package is reused, which keeps the
                    // attributes the list doesn't hold; old entries whose package is not in the
                    // list are dropped.
                    for (AppListItem o : old) {
                        if (TextUtils.equals(o.get("glib"), item.packageName)) {
                            entry = o;
                            break;
                        }
                    }
                    if (entry == null) {
                        entry = new AppListItem();
                    }
                    entry.put("gid", item.gameId);
                    // Written only when absent, so a server id in the file stays; gameId "1234"
                    // gives "1234", a package name gives "0".
                    if (entry.get("gsid") == null) {
                        // InitialData reads the server id as a number; an app added from the
                        // device has none.
                        entry.put("gsid", String.valueOf(toLong(item.gameId, 0L)));
                    }
                    entry.put("gname", item.name);
                    entry.put("glib", item.packageName);
                    entry.put("savepath", item.path);
                    entry.put("gcid", String.valueOf(item.cid));
                    entry.put("dstatus", String.valueOf(item.state));
                    entry.put("gtype", String.valueOf(item.gtype));
                    entry.put("addtime", String.valueOf(item.addTime));
                    // A new entry gets these defaults; values already in the file stay.
                    if (entry.get("gpath") == null) {
                        entry.put("gpath", "");
                    }
                    if (entry.get("gtime") == null) {
                        entry.put("gtime", "0");
                    }
                    if (entry.get("gfup") == null) {
                        entry.put("gfup", "0");
                    }
                    entries.add(entry);
                }
                // The whole file is replaced, in list order.
                writeAppListFile(path, entries);
            }
        }
    }

    private static boolean same(RecommendItem item, String pkg, int uid) {
        // uid < 0 matches the package in every space; otherwise the space must match exactly.
        return TextUtils.equals(item.packageName, pkg) && (uid < 0 || item.uid == uid);
    }

    /** The entries of the list (arm64 ones when arm64 is true), removed ones left out. */
    public List<RecommendItem> getAppList(boolean arm64) {
        List<RecommendItem> result = new ArrayList<>();
        for (RecommendItem item : load()) {
            // Removed entries stay in the files with state 4 but are hidden here.
            if (item.arm64 == arm64 && item.state != STATE_REMOVED) {
                result.add(item);
            }
        }
        return result;
    }

    /** withFlag: the entries of the other abi too. */
    public List<RecommendItem> getAppListWithFlag(boolean arm64, boolean withFlag) {
        List<RecommendItem> result = new ArrayList<>();
        // Without withFlag the result is empty; with it, only the other abi's entries come back,
        // not this abi's.
        if (!withFlag) {
            return result;
        }
        for (RecommendItem item : load()) {
            if (item.arm64 != arm64 && item.state != STATE_REMOVED) {
                result.add(item);
            }
        }
        return result;
    }

    /** Adds pkg in space uid to the list (or returns the entry that is there). */
    public synchronized RecommendItem addLocalPkg2(String pkg, int uid) {
        List<RecommendItem> list = load();
        for (RecommendItem item : list) {
            // The match ignores abi, and with uid < 0 the entry of any space is returned.
            if (same(item, pkg, uid)) {
                if (item.state == STATE_REMOVED) {
                    // A removed entry comes back as state 0 instead of being added twice.
                    item.state = 0;
                    save(list);
                }
                return item;
            }
        }
        RecommendItem item = new RecommendItem();
        item.packageName = pkg;
        item.gameId = pkg;
        item.uid = uid;
        item.cid = 0;
        // 5: an app taken from the device (the kind InitialData's lists of all apps keep).
        item.gtype = 5;
        item.path = PlatSdk.getApkPath(ctx(), pkg, uid);
        item.addTime = System.currentTimeMillis();
        try {
            item.name = String.valueOf(ctx().getPackageManager().getApplicationLabel(
                    ctx().getPackageManager().getApplicationInfo(pkg, 0)));
        } catch (Exception e) {
            // A package that isn't installed on the device is named by its package name.
            item.name = pkg;
        }
        list.add(item);
        // Must come before startDownloadTaskWithFlag: that only changes entries already in the
        // file, so the icon path would be lost otherwise.
        save(list);
        // The clone's icon path (ppath): the default one, as the menu's icon reset sets it (the grid
        // draws an entry without an icon from its path).
        startDownloadTaskWithFlag(item.gameId, pkg, java.util.Collections.singletonMap("ppath",
                getCachePath() + "game_res/3rd/icon/" + pkg + ".png"), uid, item.arm64);
        return item;
    }

    /**
     * Adds entry (an app whose apk is at hand, as buildPreloadAppInfo makes it) to the list of its
     * space (arm64: the arm64 list) as an app of kind 5, with its name, path, state and icon; an
     * entry of that package that is there already is kept (a removed one comes back).
     */
    public synchronized void addEntry(AppInfo2 entry, boolean arm64) {
        List<RecommendItem> list = load();
        for (RecommendItem item : list) {
            if (item.arm64 == arm64 && same(item, entry.packageName, entry.uid)) {
                if (item.state == STATE_REMOVED) {
                    // A removed entry takes the given entry's state again.
                    item.state = entry.getState();
                    save(list);
                }
                return;
            }
        }
        RecommendItem item = new RecommendItem();
        item.gameId = entry.packageName;
        item.name = entry.name;
        item.packageName = entry.packageName;
        item.path = entry.path;
        item.uid = entry.uid;
        item.gtype = 5;
        item.state = entry.getState();
        item.arm64 = arm64;
        item.addTime = System.currentTimeMillis();
        list.add(item);
        save(list);
        // The list is saved first for the same reason as in addLocalPkg2; with no icon path the
        // entry stays without ppath.
        if (!TextUtils.isEmpty(entry.iconPath)) {
            startDownloadTaskWithFlag(item.gameId, item.packageName,
                    java.util.Collections.singletonMap("ppath", entry.iconPath), item.uid, arm64);
        }
    }

    /** Whether pkg (in space uid; uid < 0: any) is in the list. */
    public boolean checkAppInList(String pkg, int gameType, int cid, int uid, boolean arm64) {
        for (RecommendItem item : load()) {
            // Both abis' lists are searched; removed entries don't count.
            if (same(item, pkg, uid) && item.state != STATE_REMOVED) {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeEntry(String gameId, String pkg) {
        removeEntry(gameId, pkg, -1);
    }

    public synchronized void removeEntry(String gameId, String pkg, int uid) {
        List<RecommendItem> list = load();
        List<RecommendItem> keep = new ArrayList<>();
        for (RecommendItem item : list) {
            // Matching entries leave the files altogether, unlike state 4, which load still reads;
            // uid < 0 removes the package from every space and both abis.
            if (!same(item, pkg, uid)) {
                keep.add(item);
            }
        }
        save(keep);
    }

    public void removeFromAppList(String pkg) {
        removeEntry(pkg, pkg, -1);
    }

    public void removeFromAppListAt(String pkg, int uid) {
        removeEntry(pkg, pkg, uid);
    }

    public void removeFromAppList(String pkg, int uid) {
        removeFromAppListAt(pkg, uid);
    }

    /** Whether pkg is in the list of space uid (checkAppInList as LockAppActivity calls it). */
    public boolean existsInAppListOfUid(String pkg, int gameType, int cid, int uid) {
        return checkAppInList(pkg, gameType, cid, uid, false);
    }

    /**
     * Adds an app that MarketApkManager installed into space uid to the list; null when it can't
     * be added.
     */
    public RecommendItem importManagedPackage(String pkg, int uid, boolean managed) {
        // An empty package or no context gives null; an entry already in the list is returned as
        // it is.
        if (TextUtils.isEmpty(pkg) || ctx() == null) {
            return null;
        }
        return addLocalPkg2(pkg, uid);
    }

    public void removeLibFromAppListFile(String pkg, int uid, boolean arm64) {
        removeEntry(pkg, pkg, uid);
    }

    /** Sets the state and save path of the entry of gameId. */
    public synchronized void updateAppStatus(String gameId, int state, String savePath) {
        List<RecommendItem> list = load();
        for (RecommendItem item : list) {
            // Every entry with that gameId changes, in all spaces and both abis.
            if (TextUtils.equals(item.gameId, gameId)) {
                item.state = state;
                item.path = savePath;
            }
        }
        save(list);
    }

    /** Rewrites the fields in data (gtype, cid, savepath) of the entry of pkg. */
    public synchronized void editAppList(String name, String pkg, Map<String, String> data, String configPath) {
        List<RecommendItem> list = load();
        for (RecommendItem item : list) {
            // Every entry of pkg changes, in all spaces and abis; a null name keeps the current
            // one. gtype and cid must be decimal text for parseInt.
            if (TextUtils.equals(item.packageName, pkg)) {
                if (data.containsKey("gtype")) {
                    item.gtype = Integer.parseInt(data.get("gtype"));
                }
                if (data.containsKey("cid")) {
                    item.cid = Integer.parseInt(data.get("cid"));
                }
                if (data.containsKey("savepath")) {
                    item.path = data.get("savepath");
                }
                if (name != null) {
                    item.name = name;
                }
            }
        }
        save(list);
    }

    /**
     * A custom multi-open: the app of space uid runs in the external multi-open package
     * (GameUtil.getLaunchPkgName), which must be installed, and the app must be in the list.
     */
    public boolean isCustomMultiEnabled(Context context, String pkg, int uid) {
        setContext(context);
        // No launch package means no external multi-open, so the answer is false before the list
        // is read.
        if (TextUtils.isEmpty(GameUtil.getLaunchPkgName(context, pkg, uid))) {
            return false;
        }
        return checkAppInList(pkg, -1, 0, uid, false) || checkAppInList(pkg, -1, 0, uid, true);
    }

    // ---- folders and ids ----

    public String getLegacyRootPath() {
        return ctx().getFilesDir().getAbsolutePath() + File.separator;
    }

    public String getLegacyContextPath() {
        return ctx().getFilesDir().getParent() + File.separator;
    }

    public String getCachePath() {
        return ctx().getCacheDir().getAbsolutePath() + File.separator;
    }

    public String getDefaultCfgRootPath() {
        return getLegacyRootPath();
    }

    public String getCfgRootPath(boolean arm64) {
        // arm64 lists live under files/arm64/, the others right under files/.
        return arm64 ? getLegacyRootPath() + "arm64" + File.separator : getLegacyRootPath();
    }

    public String getUpgradeListConfigPath() {
        return getDefaultCfgRootPath() + "game_res/3rd/config/upgrade_list.config";
    }

    public String getGameJarPath(String pkg) {
        return getLegacyRootPath() + "game_res/3rd/jar/" + pkg + ".jar";
    }

    /** The user id the server gave this install ("" before sign-in). */
    public String getUserId() {
        Context c = ctx();
        return c == null ? "" : com.mibelor.dualaid.shortcut.UserAccountManager.getInstance().getUid(c);
    }

    public String getCachedUserId() {
        return getUserId();
    }

    public String getLegacyCompVersion() {
        try {
            return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getNullableName(boolean nullable) {
        Context c = ctx();
        String name = c == null ? null : c.getPackageName();
        // With nullable false a missing name becomes "".
        return name == null && !nullable ? "" : name;
    }

    /** Rewrites the fields in data (gtype, cid, savepath, gname) of the entry of pkg in space uid. */
    public synchronized void saveAppInfo(String path, String pkg, Map<String, String> data, int uid) {
        List<RecommendItem> list = load();
        for (RecommendItem item : list) {
            // uid < 0 changes the package in every space and abi.
            if (same(item, pkg, uid)) {
                if (path != null) {
                    item.path = path;
                }
                apply(item, data);
            }
        }
        save(list);
    }

    public void updateAppInfo(String path, String pkg, Map<String, String> data, int uid, boolean inited) {
        saveAppInfo(path, pkg, data, uid);
    }

    private static void apply(RecommendItem item, Map<String, String> data) {
        // A null map changes nothing; gtype and cid must be decimal text for parseInt.
        if (data == null) {
            return;
        }
        if (data.containsKey("gtype")) {
            item.gtype = Integer.parseInt(data.get("gtype"));
        }
        if (data.containsKey("cid")) {
            item.cid = Integer.parseInt(data.get("cid"));
        }
        if (data.containsKey("savepath")) {
            item.path = data.get("savepath");
        }
        if (data.containsKey("gname")) {
            item.name = data.get("gname");
        }
    }

    /**
     * Sets the attributes in data (such as gname) of the entry of pkg in config, the text of a
     * list file, and returns the new text (the caller writes it back).
     */
    public synchronized StringBuilder editAppListDetail2(String gameId, String pkg, Map<String, String> data, StringBuilder config) {
        // The text is parsed and built anew: only glist tags survive, under a new list root,
        // whatever else the text held. Every glist of pkg gets all of data.
        List<AppListItem> items = parseAppList(config.toString());
        for (AppListItem item : items) {
            if (TextUtils.equals(item.get("glib"), pkg)) {
                for (Map.Entry<String, String> e : data.entrySet()) {
                    item.put(e.getKey(), e.getValue());
                }
            }
        }
        return new StringBuilder(toAppListText(items));
    }

    /** The entries of one kind (gtype), as download tasks. */
    public List<DownloadTask> listAppsByType(boolean arm64, int gameType) {
        List<DownloadTask> result = new ArrayList<>();
        for (RecommendItem item : getAppList(arm64)) {
            // Only entries of the chosen abi that aren't removed.
            if (item.gtype == gameType) {
                DownloadTask task = new DownloadTask();
                task.appId = item.gameId;
                task.name = item.name;
                task.packageName = item.packageName;
                task.path = item.path;
                task.gameType = item.gtype;
                result.add(task);
            }
        }
        return result;
    }

    public String getJarPath(String pkg) {
        return getGameJarPath(pkg);
    }

    /**
     * An add-list entry for an apk that is at hand (at path), not listed by the server: its type,
     * whether it is an archive (not installed), its name, package, version and icon.
     */
    public AppInfo2 buildPreloadAppInfo(int gameType, String path, boolean archived, String label, String pkg,
                                        String versionName, int versionCode, android.graphics.drawable.Drawable icon) {
        AppInfo2 app = new AppInfo2();
        app.gameType = gameType;
        app.appType = gameType;
        app.path = path;
        // apkPath is set only for an archive; an installed app keeps it null.
        app.apkPath = archived ? path : null;
        app.archived = archived;
        app.name = label;
        app.title = label;
        app.packageName = pkg;
        app.versionName = versionName;
        app.versionCode = versionCode;
        app.version = String.valueOf(versionCode);
        app.cachedDrawable = icon;
        app.gameKey = pkg;
        return app;
    }

    /** The parameters as a JSON object (each value as JSONObject.put takes it). */
    public static JSONObject toJsonObject(Map<String, ?> params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                try {
                    json.put(e.getKey(), e.getValue());
                } catch (JSONException ignored) {
                    // a NaN or infinite number: left out
                }
            }
        }
        return json;
    }

    public static String getIconDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/game_res/3rd/icon/";
    }

    public String getBaseUrl() {
        return getDefaultCfgRootPath();
    }

    /** The name of the list file of one kind of app. */
    public String configFileName(int gameType) {
        // Kind 0 gives app_list.config, kind 3 gives app_list_3.config.
        return gameType == 0 ? "app_list.config" : "app_list_" + gameType + ".config";
    }

    /** The text of a config file, or null when there is none. */
    public String readFileContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized once from the file length; a file that shrinks during the read
            // ends at EOF, and only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                // read may return fewer bytes than asked for, hence the loop.
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean writeFileContent(String path, String content, int gameType) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are made first; if that fails nothing is written.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // An existing file is truncated and replaced.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The app list as it stands (the add screen reads it before showing the hot apps). */
    public List<RecommendItem> queryAppList() {
        List<RecommendItem> list = getAppList(false);
        // The non-arm64 entries come first, then the arm64 ones.
        list.addAll(getAppListWithFlag(false, true));
        return list;
    }

    /**
     * Whether this user may use more than the free spaces: only a paid user may. The timeouts are
     * those of the server check that confirms the pay state.
     */
    public boolean canUseMultiUser(int connectTimeout, int readTimeout) {
        Context c = ctx();
        return c != null && com.mibelor.dualaid.platform.PU.isPaid(c);
    }

    public boolean checkLimit(int connectTimeout, int readTimeout) {
        return canUseMultiUser(connectTimeout, readTimeout);
    }

    /**
     * The app of the list that a home-screen shortcut names (pkg in space uid, in the arm64 list
     * when arm64), or null when the list doesn't hold it.
     */
    public com.mibelor.dualaid.shortcut.AppInfo parseAppInfo(String gameId, String pkg, int uid, boolean arm64) {
        for (RecommendItem item : getAppList(arm64)) {
            if (same(item, pkg, uid)) {
                // The given gameId is used only when the entry has none.
                com.mibelor.dualaid.shortcut.AppInfo info = new com.mibelor.dualaid.shortcut.AppInfo(ctx(),
                        item.packageName, item.name, null, null, item.path, "0",
                        String.valueOf(item.gtype), item.gameId != null ? item.gameId : gameId, 0L);
                info.setUid(item.uid);
                info.setCid(item.cid);
                info.setArm64(arm64);
                // install type 1 when the clone's standalone app is installed, as InitialData reads it
                if (com.android.app.alone.AloneManager.INSTANCE.a(ctx(), item.packageName, item.uid) == 1) {
                    info.setAppInstallType(1);
                }
                return info;
            }
        }
        return null;
    }

    /**
     * Fetches the customer-service settings (consult questions, the manual service contact) and
     * keeps them in the "customer_service_info" preferences, where the consult page reads them.
     */
    public void queryCustomerService() {
        final Context c = ctx();
        if (c == null) {
            return;
        }
        com.mibelor.dualaid.account.HttpClient.getInstance().get(
                com.galtenor.kxqp.util.CommonData.SERVER + "customer/serviceInfo",
                new com.mibelor.dualaid.account.HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The answer is saved key by key; one that isn't JSON leaves the saved
                        // settings as they are.
                        saveCustomerService(c, response);
                    }

                    @Override
                    public void onFailed(String error) {
                        // the saved settings stay
                    }
                });
    }

    /** Sends a feedback (with its pictures) to the feedback server off the calling thread. */
    public void uploadFeedback(final com.galtenor.kxqp.model.FeedbackRequestInfo info) {
        final Context c = ctx();
        if (c == null || info == null) {
            return;
        }
        com.galtenor.kxqp.util.ThreadPoolHelper.executeIo(
                () -> com.mibelor.dualaid.account.FeedbackNetUtil.getInstance().submitFeedback(c, info));
    }

    /** queryCustomerService on the calling thread (not the main one): the settings are saved when it returns. */
    public void requestCustomerServiceInfo() {
        Context c = ctx();
        if (c == null) {
            return;
        }
        // Blocks for up to 10000 ms to connect and 10000 ms to read.
        saveCustomerService(c, com.galtenor.kxqp.util.RetrofitHelper.getUrlWithTimeout(
                com.galtenor.kxqp.util.CommonData.SERVER + "customer/serviceInfo", 10000, 10000));
    }

    private static void saveCustomerService(Context c, String response) {
        if (response == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray names = json.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.getString(i);
                Object value = json.get(key);
                // Only Integer values are kept as ints; longs, doubles, booleans, nested objects
                // and JSON null are stored as text, so true becomes "true".
                if (value instanceof Integer) {
                    com.mibelor.dualaid.common.SpM.putInt(c, "customer_service_info", key, (Integer) value);
                } else {
                    com.mibelor.dualaid.common.SpM.putString(c, "customer_service_info", key, String.valueOf(value));
                }
            }
        } catch (JSONException ignored) {
            // not a settings answer: the saved settings stay
        }
    }

    // ---- the app list files (app_list<uid>.config, the XML of glist entries that InitialData reads) ----

    /** The list file of space uid (0 and below: the shared app_list.config). */
    public String getAppListFilePath(int uid, boolean arm64) {
        // Space 0 and below share app_list.config; space 3 gets app_list3.config.
        return getCfgRootPath(arm64) + "game_res/3rd/config/" + (uid > 0 ? "app_list" + uid : "app_list") + ".config";
    }

    /** The entries of a list file, in file order; empty when there is none or it can't be read. */
    public List<AppListItem> readAppListFile(String path) {
        return parseAppList(readFileContent(path));
    }

    private static List<AppListItem> parseAppList(String text) {
        List<AppListItem> items = new ArrayList<>();
        // No file, empty text or only whitespace gives an empty list.
        if (text == null || text.trim().isEmpty()) {
            return items;
        }
        try {
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(new java.io.StringReader(text));
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                // The tag name matches in any case; each glist's attributes are copied as they
                // stand.
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG && "glist".equalsIgnoreCase(parser.getName())) {
                    AppListItem item = new AppListItem();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // A parse error keeps the entries read before it.
            com.mibelor.dualaid.util.LogUtil.error("VersionManager", "parseAppList: " + e.getMessage());
        }
        return items;
    }

    private boolean writeAppListFile(String path, List<AppListItem> items) {
        return writeFileContent(path, toAppListText(items), 0);
    }

    private static String toAppListText(List<AppListItem> items) {
        // Every write gives this same layout: one self-closing glist per entry under a list root.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        for (AppListItem item : items) {
            xml.append("<glist");
            for (Map.Entry<String, String> e : item.attributes.entrySet()) {
                xml.append(' ').append(e.getKey()).append("=\"").append(escapeXml(e.getValue())).append('"');
            }
            xml.append("/>\n");
        }
        xml.append("</list>\n");
        return xml.toString();
    }

    private static String escapeXml(String value) {
        // & is replaced first; otherwise the & of the "&lt;" made for "<" would become "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Writes the list of one space (type: the space's uid, as InitialData.reorderAppList reads it)
     * in the given order, replacing its list file.
     */
    public synchronized boolean writeAppListFile(List<AppListItem> items, int type) {
        // Always the non-arm64 list of that space.
        return writeAppListFile(getAppListFilePath(type, false), items);
    }

    /**
     * Saves the changed fields of the entry of pkg (gameId) in space uid into its list file: data
     * holds list attributes such as ppath (icon) and gname (name); ppath "0" asks for the default
     * icon again.
     */
    public synchronized void startDownloadTaskWithFlag(String gameId, String pkg, Map<String, String> data, int uid,
                                                       boolean arm64) {
        String path = getAppListFilePath(uid, arm64);
        List<AppListItem> items = readAppListFile(path);
        boolean changed = false;
        for (AppListItem item : items) {
            if (TextUtils.equals(item.get("glib"), pkg)
                    && (TextUtils.isEmpty(gameId) || TextUtils.equals(item.get("gid"), gameId))) {
                for (Map.Entry<String, String> e : data.entrySet()) {
                    item.put(e.getKey(), e.getValue());
                }
                changed = true;
            }
        }
        // The file is written only when an entry matched, so a missing entry never creates a file.
        if (changed) {
            writeAppListFile(path, items);
        }
    }
}
