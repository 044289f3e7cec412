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

/**
 * Keeps the app list: the apps that the user has added (cloned) into the user spaces, with their
 * state, and the paths of the app's own config and cache folders. The list is saved as JSON in the
 * "app_list" preferences, so it outlives the process.
 */
public class VersionManager {
    /** Broadcast action suffixes (after the package name). */
    public static final String ACTION_SUFFIX = ".action.addList.done";
    public static final String actionListSuffix = ACTION_SUFFIX;
    public static final String ACTION_ADD_SUFFIX = "add_game";
    public static final String ACTION_APP_STATE = ".action.refresh.app";

    /** "type" extra of the add-list broadcast. */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_INSTALLING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATUS_RUNNING = 5;
    public static final int STATUS_DONE = 6;
    public static final int STATUS_FAILED = 7;
    public static final int STATUS_CANCELLED = 8;

    /** Kinds of added apps. */
    public static final int TYPE_USER_APP = 0;
    public static final int TYPE_GAME = 1;
    public static final int TYPE_IMPORT = 2;
    public static final int TYPE_REFRESH = 3;
    public static final int TYPE_ADD_NORMAL = 4;
    public static final int TYPE_ADD_CHECKED = 5;

    /** state of an entry that was removed from the list. */
    public static final int STATE_REMOVED = 4;

    private static final String SP = "app_list";
    private static final String KEY = "list";
    private static final VersionManager INSTANCE = new VersionManager();

    private Context context;

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void init(Context context) {
        setContext(context);
    }

    private Context ctx() {
        if (context == null) {
            setContext(com.mibelor.dualaid.swipe.BaseGlobalConfig.getContext());
        }
        return context;
    }

    // ---- the app list ----

    private synchronized List<RecommendItem> load() {
        List<RecommendItem> list = new ArrayList<>();
        Context c = ctx();
        if (c == null) {
            return list;
        }
        String json = c.getSharedPreferences(SP, Context.MODE_PRIVATE).getString(KEY, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                RecommendItem item = new RecommendItem();
                item.gameId = o.optString("gameId", null);
                item.name = o.optString("name", null);
                item.packageName = o.optString("packageName", null);
                item.path = o.optString("path", null);
                item.uid = o.optInt("uid");
                item.cid = o.optInt("cid");
                item.state = o.optInt("state");
                item.gtype = o.optInt("gtype");
                item.arm64 = o.optBoolean("arm64");
                item.addTime = o.optLong("addTime");
                list.add(item);
            }
        } catch (JSONException e) {
            com.mibelor.dualaid.util.LogUtil.error("VersionManager", "load: " + e.getMessage());
        }
        return list;
    }

    private synchronized void save(List<RecommendItem> list) {
        Context c = ctx();
        if (c == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (RecommendItem item : list) {
                JSONObject o = new JSONObject();
                o.put("gameId", item.gameId);
                o.put("name", item.name);
                o.put("packageName", item.packageName);
                o.put("path", item.path);
                o.put("uid", item.uid);
                o.put("cid", item.cid);
                o.put("state", item.state);
                o.put("gtype", item.gtype);
                o.put("arm64", item.arm64);
                o.put("addTime", item.addTime);
                array.put(o);
            }
        } catch (JSONException e) {
            return;
        }
        c.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(KEY, array.toString()).commit();
    }

    private static boolean same(RecommendItem item, String pkg, int uid) {
        return TextUtils.equals(item.packageName, pkg) && (uid < 0 || item.uid == uid);
    }

    /** The entries of the list (arm64 ones when arm64 is true), removed ones left out. */
    public List<RecommendItem> getAppList(boolean arm64) {
        List<RecommendItem> result = new ArrayList<>();
        for (RecommendItem item : load()) {
            if (item.arm64 == arm64 && item.state != STATE_REMOVED) {
                result.add(item);
            }
        }
        return result;
    }

    /** withFlag: the entries of the other abi too. */
    public List<RecommendItem> getAppListWithFlag(boolean arm64, boolean withFlag) {
        List<RecommendItem> result = new ArrayList<>();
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
            if (same(item, pkg, uid)) {
                if (item.state == STATE_REMOVED) {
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
        item.path = PlatSdk.getApkPath(ctx(), pkg, uid);
        item.addTime = System.currentTimeMillis();
        try {
            item.name = String.valueOf(ctx().getPackageManager().getApplicationLabel(
                    ctx().getPackageManager().getApplicationInfo(pkg, 0)));
        } catch (Exception e) {
            item.name = pkg;
        }
        list.add(item);
        save(list);
        return item;
    }

    /** Whether pkg (in space uid; uid < 0: any) is in the list. */
    public boolean checkAppInList(String pkg, int gameType, int cid, int uid, boolean arm64) {
        for (RecommendItem item : load()) {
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

    /** A custom multi-open (several copies of one app) is allowed once the app is in space uid. */
    public boolean isCustomMultiEnabled(Context context, String pkg, int uid) {
        setContext(context);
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
        return c == null ? "" : com.mibelor.dualaid.common.SpM.getString(c, "USERINFO", "uid", "");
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
        return name == null && !nullable ? "" : name;
    }

    /** Rewrites the fields in data (gtype, cid, savepath, gname) of the entry of pkg in space uid. */
    public synchronized void saveAppInfo(String path, String pkg, Map<String, String> data, int uid) {
        List<RecommendItem> list = load();
        for (RecommendItem item : list) {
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

    /** Sets the fields in data of the entry of pkg; config is the text of the list file, kept as it is. */
    public synchronized StringBuilder editAppListDetail2(String gameId, String pkg, Map<String, String> data, StringBuilder config) {
        List<RecommendItem> list = load();
        for (RecommendItem item : list) {
            if (TextUtils.equals(item.packageName, pkg)) {
                apply(item, data);
            }
        }
        save(list);
        return config;
    }

    /** The entries of one kind (gtype), as download tasks. */
    public List<DownloadTask> listAppsByType(boolean arm64, int gameType) {
        List<DownloadTask> result = new ArrayList<>();
        for (RecommendItem item : getAppList(arm64)) {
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
        return gameType == 0 ? "app_list.config" : "app_list_" + gameType + ".config";
    }

    /** The text of a config file, or null when there is none. */
    public String readFileContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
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
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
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
                com.mibelor.dualaid.shortcut.AppInfo info = new com.mibelor.dualaid.shortcut.AppInfo(ctx(),
                        item.packageName, item.name, null, null, item.path, "0",
                        String.valueOf(item.gtype), item.gameId != null ? item.gameId : gameId, 0L);
                info.setUid(item.uid);
                info.setCid(item.cid);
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
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray names = json.names();
                            for (int i = 0; names != null && i < names.length(); i++) {
                                String key = names.getString(i);
                                Object value = json.get(key);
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

                    @Override
                    public void onFailed(String error) {
                        // the saved settings stay
                    }
                });
    }

    // ---- the app list files (app_list<uid>.config, the XML of glist entries that InitialData reads) ----

    /** The list file of space uid (0 and below: the shared app_list.config). */
    public String getAppListFilePath(int uid, boolean arm64) {
        return getCfgRootPath(arm64) + "game_res/3rd/config/" + (uid > 0 ? "app_list" + uid : "app_list") + ".config";
    }

    /** The entries of a list file, in file order; empty when there is none or it can't be read. */
    public List<AppListItem> readAppListFile(String path) {
        List<AppListItem> items = new ArrayList<>();
        String text = readFileContent(path);
        if (text == null || text.trim().isEmpty()) {
            return items;
        }
        try {
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(new java.io.StringReader(text));
            for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG && "glist".equalsIgnoreCase(parser.getName())) {
                    AppListItem item = new AppListItem();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    items.add(item);
                }
            }
        } catch (Exception e) {
            com.mibelor.dualaid.util.LogUtil.error("VersionManager", "readAppListFile: " + path + ": " + e.getMessage());
        }
        return items;
    }

    private boolean writeAppListFile(String path, List<AppListItem> items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        for (AppListItem item : items) {
            xml.append("<glist");
            for (Map.Entry<String, String> e : item.attributes.entrySet()) {
                xml.append(' ').append(e.getKey()).append("=\"").append(escapeXml(e.getValue())).append('"');
            }
            xml.append("/>\n");
        }
        xml.append("</list>\n");
        return writeFileContent(path, xml.toString(), 0);
    }

    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Writes the list of one space (type: the space's uid, as InitialData.reorderAppList reads it)
     * in the given order, replacing its list file.
     */
    public synchronized boolean writeAppListFile(List<AppListItem> items, int type) {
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
        if (changed) {
            writeAppListFile(path, items);
        }
    }
}
