/*
 * Loads the app lists kept in XML config files and prepares jars that are loaded into this process
 * at run time. A lazily created singleton holds the application context, and creating it starts a
 * background read of a cache list into cacheEntries. The list methods build a config path from a
 * root path, uid and architecture, and ask AppListCache first. Otherwise they parse the glist
 * elements into AppInfo objects, decide for each entry whether it is hidden, attach icons, message
 * counts and flags, and reorder the result by a stored priority string. The jar methods apply an
 * upgrade-based version gate, compare platformcache, asset and preference versions to pick a jar
 * file, and add it to the context class loader.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.app.alone.AloneManager;
import com.android.app.content.avds.InitFactory;
import com.android.pkg.PackageQuery;
import com.android.vm.base.tools.JarLoader;
import com.mibelor.dualaid.AppListItem;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.ProcessChecker;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.process.CP;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.AppListCache;
import com.mibelor.dualaid.shortcut.GameAppInfoResolver;
import com.mibelor.dualaid.shortcut.ShortcutPaths;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AdJarStore;
import com.galtenor.kxqp.util.ClassLoaderHolder;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitialData {
    public static int appCount = 0;

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile InitialData self;
    /**
     * Scratch map rebuilt for every accepted entry in parseDownloadedAppListConfig. It is cleared,
     * filled from baseMsgCounts and then from extraMsgCounts, so a key present in both takes the
     * extra value. Keys have the form package + "_" + uid.
     */
    private Map<String, Integer> msgCounts = new HashMap<String, Integer>();
    /**
     * Counts keyed like msgCounts; they override baseMsgCounts during that merge.
     */
    private Map<String, Integer> extraMsgCounts = new HashMap<String, Integer>();
    private Map<String, Integer> baseMsgCounts = new HashMap<String, Integer>();
    /**
     * Re-entry guard for loadCacheList. It is set while the cache file is read and reset on each
     * of its exit paths after the guard.
     */
    private boolean cacheLoading = false;
    /**
     * Cache-list entries keyed by package name (glib); a later element with the same glib replaces
     * the earlier one. parseDownloadedAppListConfig removes a key when that entry's ppath is "0".
     */
    private Map<String, CacheEntry> cacheEntries = new HashMap<>();

    /**
     * Stays null when the singleton was created with a null context.
     */
    private Context context = null;
    /**
     * Shared by every call of the static resolveJarPath and opened on first use with the first
     * context passed in.
     */
    private static SharedPreferences platformPrefs;

    /**
     * Keeps the application context rather than the passed component when one is available, and
     * falls back to the given context otherwise. With a null argument it returns before the VM
     * setup and the cache load, leaving context null.
     */
    private InitialData(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        // ensureVm runs on the caller's thread before the background load is queued; the list
        // parsers call it again themselves.
        GameUtil.getInstance().ensureVm(this.context);
        // The cache list is read off the calling thread, so cacheEntries may still be filling when
        // the first list is parsed.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                loadCacheList();
            }
        });
    }

    /**
     * Double-checked locking. Only the first call's context is used; later calls ignore their
     * argument and return the same instance.
     */
    public static InitialData getInstance(Context context) {
        if (self == null) {
            synchronized (InitialData.class) {
                if (self == null) {
                    self = new InitialData(context);
                }
            }
        }
        return self;
    }

    /**
     * Moves the entry at startIndex to endIndex and writes the resulting list to the app-list
     * file. For type 0 the own list is used, its new order is saved to preferences, and the
     * default list and type-1 apps are appended before writing. For any other type, type goes into
     * the uid slot of getDownloadedAppsForUid with type -1. Returns false when the list is empty
     * or converts to no items. Both indices must lie inside the list, or get/add throws.
     */
    public boolean reorderAppList(int startIndex, int endIndex, int type) {
        ArrayList<AppInfo> list = null;
        ArrayList<AppInfo> defaultList = null;
        ArrayList<AppInfo> type1Array = null;
        if (type == 0) {
            list = getAllApps();//获取自己的所有APP
            defaultList = getDefaultAppList();
            type1Array = getAppsByType(1);
        } else {
            list = getDownloadedAppsForUid(-1, type);
        }
        if (list != null && list.size() > 0) {
            AppInfo srcData = list.get(startIndex);
            // Inserting before removing keeps the indices valid. With [A,B,C,D], start 0 and end
            // 2, adding at 3 gives [A,B,C,A,D], and removing index 0 leaves [B,C,A,D].
            if (startIndex < endIndex) {
                list.add(endIndex + 1, srcData);
                list.remove(startIndex);
            } else {
                // When moving backwards, the insert shifts the original one place to the right,
                // hence startIndex + 1. With start 3 and end 1, adding gives [A,D,B,C,D], and
                // removing index 4 leaves [A,D,B,C].
                list.add(endIndex, srcData);
                list.remove(startIndex + 1);
            }
            // Only the own list's order is saved, and it is saved before the default and type-1
            // lists are appended, so the stored order holds only the reordered entries.
            if (type == 0) {
                saveAppOrder(context, list);
            }
            if (defaultList != null && defaultList.size() > 0) {
                list.addAll(defaultList);
            }
            if (type1Array != null && type1Array.size() > 0) {
                list.addAll(type1Array);
            }
            // The written file receives the combined list, including any appended default and
            // type-1 entries, under the given type.
            List<AppListItem> appList = GameAppInfoResolver.toAppListItems(list);
            if (appList != null && appList.size() > 0) {
                VersionManager.getInstance().writeAppListFile(appList, type);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up one package under the non-arm64 root; the type argument becomes the cid of
     * getAppInfoForArch.
     */
    public AppInfo getAppInfo(int uid, int type, String packageName) {
        return getAppInfoForArch(uid, type, packageName, false);
    }

    /**
     * Builds the config path the same way as getAppListConfigPath, keyed by cid, then returns the
     * first entry whose package matches. The call passes uid in loadAppListByGame's type slot and
     * cid in its uid slot. Returns null for an empty package name or when no entry matches.
     */
    public AppInfo getAppInfoForArch(int uid, int cid, String packageName, boolean arm64) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String configFileName;
        // A cid of 2 gives "app_list2.config"; zero or a negative cid gives "app_list.config".
        if (cid > 0) {
            configFileName = "app_list" + cid;
        } else {
            configFileName = "app_list";
        }
        configFileName += ".config";
        String rootPath = versionManager.getCfgRootPath(arm64);
        configFileName = rootPath + "game_res/3rd/config/" + configFileName;
        LogUtil.logInfo("InitialData", "getGaltenorAppInfo configFileName = " + configFileName);
        // With a package name, a parse keeps only the glist entries for that package, so on a
        // cache miss the loop checks only those.
        List<AppInfo> list = loadAppListByGame(configFileName, uid, cid, packageName, arm64);
        if (list != null && !list.isEmpty()) {
            for (AppInfo appInfo : list) {
                if (TextUtils.equals(appInfo.getAppPackageName(), packageName)) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    /**
     * Type -1 with uid 0, the base list.
     */
    public ArrayList<AppInfo> getAllApps() {
        return getAppsByType(-1);
    }

    /**
     * Always reads the uid-0 list, whatever the type.
     */
    public ArrayList<AppInfo> getAppsByType(int type) {
        return getDownloadedAppsForUid(type, 0);
    }

    /**
     * Copies the references into a fresh list, so callers can add or remove items without changing
     * the list returned by loadAppList, which may come from AppListCache.
     */
    public ArrayList<AppInfo> getDownloadedAppsForUid(int type, int uid) {
        ArrayList<AppInfo> list = new ArrayList<>();
        list.addAll(getDownloadedAppList(type, uid, false));
        LogUtil.logInfo("InitialData", "getMDownloadedAppList: " + list.size() + ", uid = " + uid);
        return list;
    }

    /**
     * Resolves the path for the uid and architecture and loads it through the cache-or-parse path
     * with no package filter. The log records whether the file exists, because a missing file
     * yields an empty list.
     */
    public ArrayList<AppInfo> getDownloadedAppList(int type, int uid, boolean arm64) {
        String configFileName = getAppListConfigPath(context, uid, arm64);
        ArrayList<AppInfo> list = loadAppList(configFileName, type, uid, arm64);
        LogUtil.logInfo("InitialData", "getMDownloadedAppList: " + configFileName + ", exits = "
                + new File(configFileName).exists() + ", size = " + list.size() + ", arm64 = " + arm64);
        return list;
    }

    /**
     * The path has the form <root>game_res/3rd/config/app_list<uid>.config, and the root depends
     * on arm64. A uid of 5 gives app_list5.config; a uid of 0 or below gives app_list.config. The
     * shared VersionManager has its context set before the root is read.
     */
    public static String getAppListConfigPath(Context context, int uid, boolean arm64) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        String configFileName;
        if (uid > 0) {
            configFileName = "app_list" + uid;
        } else {
            configFileName = "app_list";
        }
        configFileName += ".config";
        String rootPath = versionManager.getCfgRootPath(arm64);
        configFileName = rootPath + "game_res/3rd/config/" + configFileName;
        return configFileName;
    }

    /**
     * Stores the package names as one string, each followed by ';', so A and B become "A;B;". The
     * key is app_position_string_64_<uid> in the app_position store. A null context or a negative
     * uid writes nothing, and an empty list writes an empty string.
     */
    public static void saveAppPosition(Context context, List<AppInfo> appList, int uid) {
        if (context != null && uid >= 0) {
            String keys = "";
            for (AppInfo appInfo : appList) {
                keys += appInfo.getAppPackageName() + ";";
            }
            SpM.putString(context, "app_position", "app_position_string_64_" + uid, keys);
        }
    }

    /**
     * Uses the first entry's uid for the whole list, so all entries are expected to share one uid.
     * A null or empty list is ignored.
     */
    public static void saveAppOrder(Context context, List<AppInfo> appList) {
        if (appList != null && appList.size() > 0) {
            int uid = appList.get(0).getUid();
            saveAppPosition(context, appList, uid);
        }
    }

    /**
     * Reads app_list.config under the default config root, independent of uid and architecture,
     * and parses it with parseAppListConfig.
     */
    public ArrayList<AppInfo> getDefaultAppList() {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        String configFileName = versionManager.getDefaultCfgRootPath() + "game_res/3rd/config/" + "app_list.config";
        return parseAppListConfig(configFileName);
    }

    /**
     * Turns glist elements into AppInfo objects for game types 1 and 3 only. Along the way it
     * fills in defaults for missing attributes, attaches asset icons and download progress, and
     * then drops finished direct-download entries. Returns an empty list when the file is absent
     * or blank.
     */
    private ArrayList<AppInfo> parseAppListConfig(String configFileName) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        File configFile = new File(configFileName);
        if (configFile.exists()) {
            String xmlstr = "";
            try {
                // Lines are joined without separators, and a read error keeps whatever text was
                // read up to that point.
                InputStreamReader reader = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
                BufferedReader br = new BufferedReader(reader);
                String str;
                while ((str = br.readLine()) != null) {
                    xmlstr += str;
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (xmlstr == null) {
                return list;
            }
            ByteArrayInputStream xmlstream;
            try {
                if (xmlstr.trim().equals("")) {
                    return list;
                }
                String xmlstr_temp;
                // Bare '&' is escaped only when the text holds no "&amp;" anywhere. If a single
                // "&amp;" is present, the file is assumed to be escaped already and any bare '&'
                // is passed through unchanged.
                if (!xmlstr.contains("&amp;")) {
                    xmlstr_temp = xmlstr.replaceAll("&", "&amp;");
                } else {
                    xmlstr_temp = xmlstr;
                }
                // getBytes uses the platform default charset while the parser is told UTF-8; on
                // Android the default charset is UTF-8.
                xmlstream = new ByteArrayInputStream(xmlstr_temp.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                return list;
            }
            // An XmlPullParserException ends the parse. The entries gathered so far are still
            // returned, but the removal pass at the end of the try block is skipped.
            XmlPullParser xmlpull = Xml.newPullParser();
            SharedPreferences sp_last_play_time = context.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            try {
                xmlpull.setInput(xmlstream, "UTF-8");
                int eventType = xmlpull.getEventType();
                // Shared by all entries: once an asset icon lookup fails, later entries no longer
                // try the assets.
                boolean needCreateIcon = true;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Only glist start tags are read, compared without regard to case;
                            // every other element is passed over.
                            if (xmlpull.getName().equalsIgnoreCase("glist")) {
                                String gid = xmlpull.getAttributeValue(null, "gid");
                                String gver = xmlpull.getAttributeValue(null, "gver");
                                String gname = xmlpull.getAttributeValue(null, "gname");
                                String glib = xmlpull.getAttributeValue(null, "glib");
                                String savepath = xmlpull.getAttributeValue(null, "savepath");
                                // A missing or empty gpath is normalised to an empty value.
                                String gpath = xmlpull.getAttributeValue(null, "gpath");
                                if (TextUtils.isEmpty(gpath)) {
                                    gpath = "";
                                }
                                // Turns the "&amp;" added by the escaping step back into '&', so
                                // the URL keeps plain ampersands.
                                gpath = gpath.replaceAll("&amp;", "&");
                                String gtype = xmlpull.getAttributeValue(null, "gtype");
                                String patch = xmlpull.getAttributeValue(null, "patch");
                                if (TextUtils.isEmpty(patch)) {
                                    patch = "";
                                }
                                String gsize = xmlpull.getAttributeValue(null, "gsize");
                                String omd5 = xmlpull.getAttributeValue(null, "omd5");
                                if (TextUtils.isEmpty(omd5)) {
                                    omd5 = "";
                                }
                                String dmd5 = xmlpull.getAttributeValue(null, "dmd5");
                                if (TextUtils.isEmpty(dmd5)) {
                                    dmd5 = "";
                                }
                                String dstatus = xmlpull.getAttributeValue(null, "dstatus");
                                String flag = xmlpull.getAttributeValue(null, "flag");
                                String gtime = xmlpull.getAttributeValue(null, "gtime");
                                String gsid = xmlpull.getAttributeValue(null, "gsid");
                                String gfup = xmlpull.getAttributeValue(null, "gfup");

                                String adt = xmlpull.getAttributeValue(null, "adt");
                                String adp = xmlpull.getAttributeValue(null, "adp");
                                String getime = xmlpull.getAttributeValue(null, "getime");
                                String promsg = xmlpull.getAttributeValue(null, "promsg");
                                String proic = xmlpull.getAttributeValue(null, "proic");
                                String gcid = xmlpull.getAttributeValue(null, "gcid");
                                String probabity = xmlpull.getAttributeValue(null, "probabity");
                                if (TextUtils.isEmpty(probabity)) {
                                    probabity = "";
                                }
                                String tm = xmlpull.getAttributeValue(null, "tm");
                                if (TextUtils.isEmpty(tm)) {
                                    tm = "";
                                }
                                String notifymsg = xmlpull.getAttributeValue(null, "notifymsg");
                                if (TextUtils.isEmpty(notifymsg)) {
                                    notifymsg = "";
                                }
                                String notifytitle = xmlpull.getAttributeValue(null, "notifytitle");
                                if (TextUtils.isEmpty(notifytitle)) {
                                    notifytitle = "";
                                }
                                String nmd5 = xmlpull.getAttributeValue(null, "nmd5");
                                // A non-numeric gtype becomes "4", so the later
                                // Integer.parseInt(gtype) calls cannot throw. A null gtype stays
                                // null and skips every type branch.
                                if (gtype != null) {
                                    try {
                                        Integer.parseInt(gtype);
                                    } catch (Exception e) {
                                        gtype = String.valueOf(4);
                                    }
                                }
                                // A missing or non-numeric gcid leaves cid at 3.
                                int cid = 3;
                                try {
                                    cid = Integer.parseInt(gcid);
                                } catch (Exception e) {
                                    // keep the default cid
                                }

                                // A missing or empty gfup becomes "0", and only the value 1 later
                                // marks a forced update.
                                if (gfup != null) {
                                    if (gfup.length() == 0) {
                                        gfup = "0";
                                    }
                                } else {
                                    gfup = "0";
                                }
                                // Without a gsid the game id is used instead; it is later parsed
                                // as a long for AppInfo.
                                if (gsid == null) {
                                    gsid = gid;
                                }

                                if (gname != null) {
                                    gname.replaceAll("&amp;", "&");
                                }
                                // Used when flag is absent or not an integer.
                                int nflag = 259;
                                if (flag != null) {
                                    try {
                                        nflag = Integer.parseInt(flag);
                                    } catch (Exception e) {
                                        // keep the default flag
                                    }
                                }
                                // True only when a flag attribute exists and its 0x10 bit is
                                // clear. Flag "3" gives 3 & 0x10 = 0, so the result is true; flag
                                // "16" gives false. A missing flag always gives false, whatever
                                // the default nflag.
                                boolean needGetIconFromNet = (flag != null) && (16 != (nflag & 0x10));
                                // A missing savepath defaults to
                                // <root>game_res/3rd/jar/<glib>.jar.
                                if (savepath == null || savepath.length() == 0) {
                                    savepath = GameUtil.getRootPath(context) + "game_res/3rd/jar/" + glib + ".jar";
                                }
                                int nDStatus;
                                // A missing dstatus means 3. A value that is not an integer throws
                                // a NumberFormatException, which the XmlPullParserException catch
                                // does not handle, so it leaves this method.
                                if (dstatus != null) {
                                    nDStatus = Integer.parseInt(dstatus);
                                } else {
                                    nDStatus = 3;
                                }
                                File gfile = new File(savepath);
                                // For a file already on disk with status 1, the entry is left out
                                // of this list unless it carries an adt attribute.
                                if (savepath != null) {
                                    if (gfile.exists()) {
                                        if (nDStatus == 1)
                                            needGetIconFromNet = adt == null ? true : false;
                                    }
                                }
                                // Entries that need a network icon are not added to this list at
                                // all.
                                if (!needGetIconFromNet) {
                                    String ppath = xmlpull.getAttributeValue(null, "ppath");
                                    Bitmap icon = null;
                                    boolean savedFileExists = savepath != null && new File(savepath).exists();
                                    // Asset icons are tried only while the saved file is missing.
                                    // The asset is icon/<glib> plus ppath's extension: ppath
                                    // "a/b.webp" with glib G opens icon/G.webp, and without a
                                    // ppath it opens icon/G.png.
                                    if (!savedFileExists && needCreateIcon) {
                                        String resourceName = glib + ".png";
                                        if (ppath != null) {
                                            int ult = ppath.lastIndexOf(".");
                                            if (ult >= 0) {
                                                resourceName = glib + ppath.substring
                                                        (ppath.lastIndexOf("."));
                                            }
                                        }
                                        try {
                                            InputStream sR = context.getResources().getAssets().open("icon/"
                                                    + resourceName);
                                            icon = BitmapFactory.decodeStream(sR);
                                            sR.close();
                                        } catch (IOException e) {
                                            needCreateIcon = false;
                                        }
                                    }
                                    String ppath1 = xmlpull.getAttributeValue(null, "ppath1");
                                    // Types 2 and 4 that are installed as real packages are
                                    // removed from the app list, and no AppInfo is created for
                                    // them here.
                                    if (gtype != null && (Integer.parseInt(gtype) == 2
                                            || Integer.parseInt(gtype) == 4)) {
                                        try {
                                            ApplicationInfo appInfo = context
                                                    .getPackageManager().getApplicationInfo(glib, 0);
                                            if (appInfo != null) {
                                                try {
                                                    versionManager.removeFromAppList(glib);
                                                } catch (Exception e) {
                                                    // ignored, the entry stays in the list
                                                }
                                            }
                                        } catch (Exception e) {
                                            // package not installed
                                        }
                                    }
                                    // Only types 1 and 3 produce entries.
                                    if (gtype != null && (Integer.parseInt(gtype) == 1
                                            || Integer.parseInt(gtype) == 3)) {
                                        AppInfo info = new AppInfo(context, glib, gname,
                                                icon, ppath, savepath,
                                                flag, gtype, gid, Long.parseLong(gsid), adt, adp, getime,
                                                promsg, proic);
                                        info.setCid(cid);
                                        // An unparseable or missing gtime means zero play time.
                                        try {
                                            info.setPlayTime(Integer.parseInt(gtime));
                                        } catch (Exception e) {
                                            info.setPlayTime(0);
                                        }
                                        info.setDownloadStatus(nDStatus);
                                        // Only the exact value 1 forces an update.
                                        info.setForceUpdate(Integer.parseInt(gfup) == 1 ? true : false);
                                        info.setProbabity(probabity);
                                        info.setTm(tm);
                                        info.setNotifymsg(notifymsg);
                                        info.setNotifytitle(notifytitle);
                                        info.setDmd5(dmd5);
                                        info.setNmd5(nmd5);
                                        info.setOmd5(omd5);
                                        info.setPatch(patch);
                                        info.setUrl(gpath);
                                        info.iconPath1 = ppath1;
                                        // Always true inside this branch, so the path is always
                                        // set to VersionManager's game jar path for the package.
                                        if (Integer.parseInt(gtype) == 3
                                                || Integer.parseInt(gtype) == 1) {
                                            info.setPath(versionManager.getGameJarPath(glib));
                                        }
                                        // Entries with adt "0" get their size and, for statuses 2,
                                        // 4 and 6, a progress value computed from the partial
                                        // download file.
                                        boolean iszero = adt != null && "0".equals(adt);
                                        if (iszero) {
                                            int progress = -1;
                                            if ((nDStatus == 2 || nDStatus == 4 || nDStatus == 6)
                                                    && savepath != null) {
                                                // The partial file sits in savepath's folder and is
                                                // named after glib: savepath /x/y/foo.jar with glib
                                                // G gives /x/y/G.jar.dload.
                                                File compfile1 = new File(savepath
                                                        .substring(0, savepath.lastIndexOf("/") + 1)
                                                        + glib + ".jar.dload");
                                                if (compfile1.exists()) {
                                                    if (gsize != null
                                                            && (gsize.length() > 0
                                                            && Integer.parseInt(gsize) > 0)) {
                                                        // Percentage of gsize already written, truncated:
                                                        // 512 of 2048 bytes gives 25. Without a positive
                                                        // gsize, a non-empty partial file counts as 100 and
                                                        // an empty one as 0. A missing partial file leaves
                                                        // -1, so no progress is set.
                                                        progress = (int)
                                                                (((float) compfile1.length()
                                                                        / (float) Integer.parseInt(gsize)) * 100.00f);
                                                    } else if (compfile1.length() > 0) {
                                                        progress = 100;
                                                    } else {
                                                        progress = 0;
                                                    }
                                                } else {
                                                    LogUtil.logInfo("InitialData", "parseAppListConfig" +
                                                            " " +
                                                            "savePath DS_ONGOING not " +
                                                            "exist gameLib = " + glib);
                                                }
                                            }

                                            if (gsize != null) {
                                                if (gsize.length() > 0 && Integer.parseInt(gsize) >= 0) {
                                                    info.setAppSize(Integer.parseInt(gsize));
                                                }
                                            }
                                            if (progress != -1) {
                                                info.setDownloadProgress(progress);
                                            }
                                        }
                                        // For adt "3" the URL is set again only when gpath is
                                        // non-empty; setUrl(gpath) above already ran for every
                                        // entry.
                                        boolean is3 = adt != null && "3".equals(adt);
                                        if (is3) {
                                            if (!TextUtils.isEmpty(gpath)) {
                                                info.setUrl(gpath);
                                            }
                                        }
                                        list.add(info);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }

                    try {
                        eventType = xmlpull.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (xmlstream != null) {
                    try {
                        xmlstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Removal pass: an entry with status 1, a type other than 5, all four fields set,
                // and adt "0" or "3" is dropped from the result, and removeEntry is called with
                // its game id and package.
                if (list.size() > 0) {
                    Iterator<AppInfo> itr = list.iterator();
                    while (itr.hasNext()) {
                        AppInfo appInfo = itr.next();
                        String gameType = appInfo.getGameType();
                        int downloadStatus = appInfo.getDownloadStatus();
                        String gameId = appInfo.getGameId();
                        String appPackageName = appInfo.getAppPackageName();
                        String adt = appInfo.getAdt();
                        // 已下载完成且处于直接下载(adt 0/3)的非5类型应用从列表中移除
                        if (!TextUtils.isEmpty(gameType) && !TextUtils.isEmpty(gameId)
                                && !TextUtils.isEmpty(appPackageName) && !TextUtils.isEmpty(adt)
                                && Integer.valueOf(gameType).intValue() != 5 && downloadStatus == 1) {
                            if ("0".equals(adt) || "3".equals(adt)) {
                                itr.remove();
                                versionManager.removeEntry(gameId, appPackageName);
                            }
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Full list for a type and uid, with no package filter.
     */
    ArrayList<AppInfo> loadAppList(String configFileName, int type, int uid, boolean arm64) {
        return loadAppListByGame(configFileName, type, uid, null, arm64);
    }

    /**
     * A non-null cache result is returned as it is, even when empty; only a cache miss (null)
     * leads to parsing the file.
     */
    ArrayList<AppInfo> loadAppListByGame(String configFileName, int type, int uid, String packageName, boolean arm64) {
        ArrayList<AppInfo> list = AppListCache.getInstance(context).query(type, uid, packageName, arm64);
        if (list != null) {
            return list;
        }
        return parseDownloadedAppListConfig(configFileName, type, uid, packageName, arm64, true);
    }

    /**
     * Parses the glist entries of one app-list file into AppInfo objects for the given type, uid
     * and architecture, optionally limited to one package. Each entry passes through path repair,
     * the hide rules, a status update, icon lookup, install type and de-duplication, then gets its
     * uid, architecture and message count. The result is ordered by the stored priority string,
     * and entries the string does not name follow in parse order.
     */
    public ArrayList<AppInfo> parseDownloadedAppListConfig(String configFileName, int type,
                                                           int uid, String pkgName, boolean arm64, boolean strict) {
        // With a non-empty pkgName, every entry for another package is skipped.
        boolean gameLibValid = !TextUtils.isEmpty(pkgName);
        SharedPreferences sp_shortcutinfo = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        ArrayList<AppInfo> priorityList = new ArrayList<AppInfo>();
        // Set for any glist element, filtered or not; at the end it decides whether a stored
        // priority string is cleared.
        boolean hasEntries = false;
        File configFile = new File(configFileName);

        GameUtil util = GameUtil.getInstance();
        VersionManager versionManager = VersionManager.getInstance();
        util.ensureVm(context);
        versionManager.setContext(context);
        if (configFile.exists()) {
            String xmlstr = readFileText(configFile);
            if (xmlstr == null) {
                return priorityList;
            }
            ByteArrayInputStream xmlstream;
            try {
                // A missing, unreadable or blank file gives an empty result; readFileText returns
                // "" on read errors.
                if (xmlstr.trim().equals("")) {
                    return priorityList;
                }
                String xmlstr_temp;
                if (!xmlstr.contains("&amp;")) {
                    xmlstr_temp = xmlstr.replaceAll("&", "&amp;");
                } else {
                    xmlstr_temp = xmlstr;
                }
                xmlstream = new ByteArrayInputStream(xmlstr_temp.getBytes());
            } catch (Exception e) {
                LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig e" + e);
                e.printStackTrace();
                return list;
            }
            XmlPullParser xmlpull = Xml.newPullParser();
            try {
                xmlpull.setInput(xmlstream, "UTF-8");
                int eventType = xmlpull.getEventType();
                boolean needCreateIcon = true;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlpull.getName().equalsIgnoreCase("glist")) {
                                String gid = xmlpull.getAttributeValue(null, "gid");
                                String gver = xmlpull.getAttributeValue(null, "gver");
                                String gname = xmlpull.getAttributeValue(null, "gname");
                                String glib = xmlpull.getAttributeValue(null, "glib");
                                LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                        "gameLib = " + glib + ", " + pkgName);
                                hasEntries = true;
                                // This break only leaves the switch. The loop then moves to the
                                // next event, so this entry is skipped and parsing goes on.
                                if (gameLibValid && !pkgName.equals(glib)) {
                                    LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                            "break = " + glib);
                                    break;
                                }
                                String savepath = xmlpull.getAttributeValue(null, "savepath");
                                String rawGpath = xmlpull.getAttributeValue(null, "gpath");
                                LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                        "savePath = " + savepath + ", " + glib + ", " + uid);
                                // gpath is required here. A glist without it throws a
                                // NullPointerException, and the general catch below then ends the
                                // whole parse.
                                String gpath = rawGpath.replaceAll("&amp;", "&");
                                String gtype = xmlpull.getAttributeValue(null, "gtype");
                                LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                        "gameType = " + gtype);
                                String patch = xmlpull.getAttributeValue(null, "patch");
                                xmlpull.getAttributeValue(null, "gsize");
                                String omd5 = xmlpull.getAttributeValue(null, "omd5");
                                String dmd5 = xmlpull.getAttributeValue(null, "dmd5");
                                String dstatus = xmlpull.getAttributeValue(null, "dstatus");
                                String flag = xmlpull.getAttributeValue(null, "flag");
                                String gtime = xmlpull.getAttributeValue(null, "gtime");
                                String gsid = xmlpull.getAttributeValue(null, "gsid");
                                String gfup = xmlpull.getAttributeValue(null, "gfup");

                                String adt = xmlpull.getAttributeValue(null, "adt");
                                String ffhPkg = xmlpull.getAttributeValue(null, "ffhpkg");
                                String apptype = xmlpull.getAttributeValue(null, "apptype");
                                // Boolean.valueOf is true only for "true", ignoring case, so a
                                // missing attribute gives false.
                                boolean importFromSdCard = Boolean.valueOf(xmlpull
                                        .getAttributeValue(null, "importFromSdCard"));
                                boolean inAssistant = Boolean.valueOf(xmlpull
                                        .getAttributeValue(null, "inAssistant"));
                                // An entry not marked as imported still counts as imported when
                                // its saved file exists and its path starts with the package's
                                // save path, or with the ffh save path when ffhpkg is set.
                                if (!importFromSdCard) {
                                    if (!TextUtils.isEmpty(savepath)) {
                                        if (TextUtils.isEmpty(ffhPkg)) {
                                            if (new File(savepath).exists()
                                                    && savepath.startsWith(ShortcutPaths.getSavePath(context, glib))) {
                                                importFromSdCard = true;
                                            }
                                        } else {
                                            boolean exits = new File(savepath).exists();
                                            LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                                    "exits = " + exits + ", " + savepath);
                                            if (exits && savepath.startsWith(ShortcutPaths
                                                    .getFfhSavePath(context, glib, ffhPkg))) {
                                                importFromSdCard = true;
                                            }
                                        }
                                    }
                                }
                                LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                        "savePath = " + savepath + ", importFromSdCard = " + importFromSdCard + ", ffhPkg = " + ffhPkg);


                                // A missing, empty or literal "null" gfup becomes "0".
                                if (gfup == null || (gfup.length() == 0 ||
                                        "null".equals(gfup))) {
                                    gfup = "0";
                                }
                                if (gsid == null) {
                                    gsid = gid;
                                }
                                if (gname != null) {
                                    gname.replaceAll("&amp;", "&");
                                }


                                // With the config at <root>/config/app_list.config, a missing
                                // savepath falls back to <root>/jar/<glib>.jar, but only when that
                                // file exists; otherwise savepath stays null or empty.
                                String jarConfigFile = configFileName.substring(0, configFileName.lastIndexOf("/"));
                                if (savepath == null || savepath.length() == 0) {
                                    String rootPath = jarConfigFile.substring(0, jarConfigFile.lastIndexOf("/"));
                                    String defaultJarPath = rootPath + "/jar/" + glib + ".jar";
                                    if (new File(defaultJarPath).exists()) {
                                        savepath = defaultJarPath;
                                    }
                                }

                                LogUtil.logInfo("InitialData", ProcessChecker.getCurrentProcessName()
                                        + ",parseDownloadedAppListConfig: hide44 = " + savepath + ", " + glib +
                                        ", gameType = " + gtype + ", dstatus = " + dstatus + ", type = " + type);
                                LogUtil.logInfo("InitialData", ProcessChecker.getCurrentProcessName()
                                        + ",parseDownloadedAppListConfig: hide4 = false, " + glib);

                                boolean hide;
                                // When the saved file is missing, a path containing /ready/ is
                                // retried without that segment, so /a/ready/G.jar becomes
                                // /a/G.jar, and the entry is hidden only if that file is missing
                                // too.
                                if (savepath != null && !new File(savepath).exists()) {
                                    if (savepath.contains("/ready/")) {
                                        savepath = savepath.replace("/ready/", "/");
                                        hide = !new File(savepath).exists();
                                        LogUtil.logInfo("InitialData", ProcessChecker.getCurrentProcessName()
                                                + ",parseDownloadedAppListConfig: hide5 = " + hide + ", " + glib);
                                    } else if (gtype != null && (Integer.parseInt(gtype) == 5
                                            || Integer.parseInt(gtype) == 1)) {
                                        LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                                "1111 = " + savepath);
                                        // For type 5 or 1, an installed package may supply a local
                                        // save path that replaces savepath.
                                        if (PackageQuery.getPackageInfo(context, glib) != null) {
                                            String path = GameUtil.getInstance().getLocalSavePath(glib);
                                            if (!TextUtils.isEmpty(path)) {
                                                savepath = path;
                                            }
                                        }
                                        // gtype is 5 or 1 here, so this test leaves hide false for
                                        // any dstatus. The requested type decides: -1 hides type-1
                                        // entries, and 1 hides type-5 entries.
                                        if (dstatus != null && !dstatus.equals(String.valueOf(8))) {
                                            hide = !(TextUtils.equals(gtype, "5") || TextUtils.equals(gtype, "1"));
                                        } else {
                                            hide = false;
                                        }
                                        if (type == -1 && Integer.parseInt(gtype) != 5) {
                                            hide = true;
                                        } else if (type == 1 && Integer.parseInt(gtype) != 1) {
                                            hide = true;
                                        }
                                    } else {
                                        // Any other entry whose file is missing is hidden.
                                        LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " + savepath);
                                        hide = true;
                                    }
                                } else {
                                    //无保存路径或文件存在，不隐藏图标
                                    hide = false;
                                    // With the file present or no savepath, type -1 shows only
                                    // type 5 and type 1 shows only type 1; other requested types
                                    // are handled by the check below.
                                    if (gtype != null) {
                                        if (Integer.parseInt(gtype) >= 0 && Integer.parseInt(gtype) != type) {
                                            LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                                    "type = " + type + ", gameType = " + gtype);
                                            if (type == -1 && Integer.parseInt(gtype) != 5) {
                                                hide = true;
                                            } else if (type == 1 && Integer.parseInt(gtype) != 1) {
                                                hide = true;
                                            }
                                        }
                                    }
                                }

                                // A non-negative requested type must equal gtype, and a matching
                                // entry with adt "0" is still hidden. For type 1, a gtype-3 entry
                                // is hidden, and so is a gtype-1 entry with adt "0".
                                if (gtype != null && type >= 0) {
                                    if (Integer.parseInt(gtype) != type) {
                                        hide = true;
                                    } else {
                                        if ("0".equals(adt)) {
                                            hide = true;
                                        }
                                    }
                                }
                                // Override: when flag bit 0x80 is set (flag & 0x80 == 128), an
                                // installed package makes the entry visible again. Flag 130 has
                                // the bit, flag 2 does not.
                                if (hide && flag != null) {
                                    if (128 == (Integer.parseInt(flag) & 0x80)) {
                                        try {
                                            if (context.getPackageManager().getPackageInfo(glib, 0) != null) {
                                                hide = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Types 2 and 4 are never hidden, whatever the rules above
                                // decided.
                                if (gtype != null) {
                                    if (Integer.parseInt(gtype) == 2
                                            || Integer.parseInt(gtype) == 4) {
                                        hide = false;
                                    }
                                }
                                // Skips the rest of this entry, as the package filter above does.
                                if (hide) {
                                    break;
                                }
                                // Any status other than 5, 1 or 8, including a missing one, is set
                                // to 1 through VersionManager and locally, so dstatus 3 becomes 1.
                                if (dstatus != null) {
                                    if (!(Integer.parseInt(dstatus) == 5 || Integer.parseInt(dstatus) == 1
                                            || Integer.parseInt(dstatus) == 8)) {
                                        versionManager.updateAppStatus(gid, 1, savepath);
                                        dstatus = "1";
                                    }
                                } else {
                                    versionManager.updateAppStatus(gid, 1, savepath);
                                    dstatus = "1";
                                }

                                String iconPath;
                                Bitmap icon = null;
                                String ppath = xmlpull.getAttributeValue(null, "ppath");
                                String netIconUrl = null;
                                // An http or https ppath marks a remote icon. The local target is
                                // the icon folder beside the config folder, so
                                // .../game_res/3rd/config/app_list.config gives
                                // .../game_res/3rd/icon/<glib>.png, and the URL is kept for the
                                // download request below.
                                if (ppath != null && ppath.toLowerCase().startsWith("http")) {
                                    String savePathTemp = configFileName.substring(0, configFileName.lastIndexOf("/"));
                                    iconPath = savePathTemp.substring(0, savePathTemp.lastIndexOf("/") + 1) + "icon/" + glib + ".png";
                                    netIconUrl = ppath;
                                } else {
                                    iconPath = ppath;
                                }
                                // Runs only when iconPath is absent or not an existing file. "0"
                                // removes the cache-list entry and starts a flagged download task
                                // targeting <cache>game_res/3rd/icon/<glib>.png. A value without a
                                // path separator is passed to NotchUtil.getBitmap.
                                if (iconPath == null || !(new File(iconPath).exists())) {
                                    try {
                                        if (!TextUtils.isEmpty(iconPath)) {
                                            if ("0".equals(iconPath)) {
                                                if (cacheEntries.containsKey(glib)) {
                                                    cacheEntries.remove(glib);
                                                }
                                                if (!TextUtils.isEmpty(glib)) {
                                                    iconPath = VersionManager.getInstance().getCachePath()
                                                            + "game_res/3rd/icon/" + glib + ".png";
                                                    Map<String, String> cacheInfMap = new HashMap<String, String>();
                                                    cacheInfMap.put("ppath", iconPath);
                                                    VersionManager.getInstance()
                                                            .startDownloadTaskWithFlag(gid, glib, cacheInfMap, uid, arm64);
                                                }
                                            } else if (!iconPath.contains(File.separator)) {
                                                icon = NotchUtil.getBitmap(context, iconPath);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // no icon yet, the fallbacks below are tried
                                    }
                                }

                                // Fallbacks while there is still no bitmap. With the saved file
                                // present, the cached icon file becomes iconPath only when
                                // iconPath is empty or "null", and a missing cached icon makes
                                // GameUtil clear the cache. Without the saved file, an asset icon
                                // is tried as in parseAppListConfig.
                                if (icon == null) {
                                    boolean savedFileExists = savepath != null && new File(savepath).exists();
                                    if (savedFileExists) {
                                        String iconFileTemp = versionManager.getCachePath()
                                                + "game_res/3rd/icon/" + glib + ".png";
                                        if (new File(iconFileTemp).exists()) {
                                            if (TextUtils.isEmpty(iconPath) || "null".equalsIgnoreCase(iconPath)) {
                                                iconPath = iconFileTemp;
                                            }
                                        } else {
                                            GameUtil.getInstance().clearCache(context);
                                        }
                                    } else if (needCreateIcon) {
                                        String resourceName = glib + ".png";
                                        if (iconPath != null) {
                                            if (iconPath.lastIndexOf(".") >= 0) {
                                                resourceName = glib + iconPath.substring(
                                                        iconPath.lastIndexOf("."));
                                            }
                                        }
                                        try {
                                            InputStream sR = context.getResources()
                                                    .getAssets().open("icon/" + resourceName);
                                            icon = BitmapFactory.decodeStream(sR);
                                            sR.close();
                                        } catch (IOException e) {
                                            needCreateIcon = false;
                                        }
                                    }
                                }
                                // Still without a bitmap and with a remote ppath, a download
                                // request is sent as an intent restricted to this app's own
                                // package. Both gtype and patch are parsed as integers here.
                                if (icon == null) {
                                    if (netIconUrl != null) {
                                        Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
                                        intent.putExtra("gameid", gid);
                                        intent.putExtra("version", gver);
                                        intent.putExtra("gamename", gname);
                                        intent.putExtra("gamelib", glib);
                                        intent.putExtra("urlpath", gpath);
                                        intent.putExtra("gametype", Integer.parseInt(gtype));
                                        intent.putExtra("savePath", savepath);
                                        intent.putExtra("patch", Integer.parseInt(patch) == 1 ? true : false);
                                        intent.putExtra("omd5", omd5);
                                        intent.putExtra("dmd5", dmd5);
                                        intent.putExtra("autodl", false);
                                        intent.putExtra("iconurl", netIconUrl);
                                        intent.setPackage(context.getPackageName());
                                        ServiceStarter.startService(context, intent);
                                    }
                                }
                                // gtype 2 takes its icon from the installed package. If the
                                // package is missing, the icon found above is kept.
                                if (Integer.parseInt(gtype) == 2) {
                                    try {
                                        PackageManager pm = context.getPackageManager();
                                        ApplicationInfo appInfo = pm.getApplicationInfo(glib, PackageManager.GET_META_DATA);
                                        icon = GameUtil.drawableToBitmap(GameUtil.loadIcon(appInfo, pm));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        // package not installed, keep the current icon
                                    }
                                }

                                // An apptype attribute is parsed as the install type; otherwise
                                // the value comes from AloneManager for this package and uid.
                                int installType;
                                if (apptype != null) {
                                    installType = Integer.parseInt(apptype);
                                } else {
                                    installType = AloneManager.INSTANCE.a(context, glib, uid);
                                }
                                AppInfo info = new AppInfo(context, glib, gname,
                                        icon, iconPath, savepath,
                                        flag, gtype, gid, Long.parseLong(gsid));
                                // gtime, dstatus and gfup are parsed without guards; dstatus is
                                // already 1, 5 or 8 at this point.
                                info.setPlayTime(Integer.parseInt(gtime));
                                info.setDownloadStatus(Integer.parseInt(dstatus));
                                info.setForceUpdate(Integer.parseInt(gfup) == 1 ? true : false);
                                info.setBelongFfhPkg(ffhPkg);
                                info.setImportFromSdCard(importFromSdCard);
                                info.setInAssistant(inAssistant);
                                info.setAppInstallType(installType);

                                // 同包名的类型1应用按gid去重
                                boolean skip = false;
                                // For two type-1 entries with the same package, a new gid below
                                // 100000 removes an existing one above 10000: new 500 and existing
                                // 20000 remove the existing entry. A new gid of 100000 or more is
                                // dropped when an existing one is below 10000: new 200000 and
                                // existing 300 skip the new entry. A parse error in the ids stops
                                // this check and keeps the new entry.
                                try {
                                    Iterator<AppInfo> itr = list.iterator();
                                    while (itr.hasNext()) {
                                        AppInfo existing = itr.next();
                                        if (glib.equals(existing.getAppPackageName())
                                                && existing.getGameType() != null && gtype != null
                                                && Integer.parseInt(gtype) == 1
                                                && Integer.parseInt(existing.getGameType()) == 1) {
                                            if (Integer.parseInt(gid) < 100000
                                                    && Integer.parseInt(existing.getGameId()) > 10000) {
                                                itr.remove();
                                                continue;
                                            }
                                            if (Integer.parseInt(gid) >= 100000
                                                    && Integer.parseInt(existing.getGameId()) < 10000) {
                                                skip = true;
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("InitialData", "parseDownloadedAppListConfig: has exception = "
                                            + e.getMessage());
                                }
                                if (!skip) {
                                    // Each accepted entry gets the caller's uid and architecture,
                                    // and the custom-multi setting for its package and uid.
                                    boolean isSafe = versionManager.isCustomMultiEnabled(context, glib, uid);
                                    info.setUid(uid);
                                    info.setArm64(arm64);
                                    info.setSafe(isSafe);

                                    // The message count key is package + "_" + uid, so G_3 for
                                    // package G and uid 3; no stored count means 0.
                                    String key = glib + "_" + uid;
                                    msgCounts.clear();
                                    msgCounts.putAll(baseMsgCounts);
                                    msgCounts.putAll(extraMsgCounts);
                                    Integer cnt = msgCounts.get(key);
                                    LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                            "key = " + key + ", msgCnt = " + cnt);
                                    if (cnt == null) {
                                        info.count = 0;
                                    } else {
                                        info.count = cnt;
                                    }
                                    list.add(info);
                                    LogUtil.logInfo("InitialData", "parseDownloadedAppListConfig: " +
                                            "detail = " + info.toString());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }

                    // IO errors while advancing reach the general catch and end the parse.
                    eventType = xmlpull.next();
                }
                if (xmlstream != null) {
                    try {
                        xmlstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XmlPullParserException e) {
                // Invalid XML is only logged, and the entries gathered so far still go through the
                // priority step.
                LogUtil.logWarn("InitialData", "invalid xml deleted");
            } catch (Exception e) {
                // Any other failure in an entry, such as an unparseable number, also stops parsing
                // and keeps the partial list.
                e.printStackTrace();
            }
        }
        // The stored priority is a ';'-separated list of triples separated by ':'. An element
        // without exactly three parts is ignored, and a third part of "1" marks the app as new.
        String position = null;
        position = sp_shortcutinfo.getString("pref_key_shortcut_game_list_priority", null);
        if (list.size() > 0) {
            String[] srcKeys = null;
            if (position != null && position.length() > 0) {
                srcKeys = position.split(";");
            }
            boolean[] isUsed = new boolean[list.size()];
            if (srcKeys != null) {
                for (int i = 0; i < srcKeys.length; i++) {
                    String[] elem = srcKeys[i].split(":");
                    if (elem != null && elem.length == 3) {
                        String gameId = elem[0];
                        boolean isNew = elem[2].equals("1");
                        // Each triple takes the first app in list order whose game id is a prefix
                        // of the stored id. So "1234:x:1" matches an app with id "12" if it comes
                        // before one with id "1234".
                        for (int j = 0; j < list.size() && gameId != null; j++) {
                            AppInfo appInfo = list.get(j);

                            if (appInfo.getGameId() != null) {
                                if (gameId.startsWith(appInfo.getGameId())) {
                                    appInfo.setNew(isNew);
                                    priorityList.add(appInfo);
                                    isUsed[j] = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Apps not named in the priority string are appended in parsed order.
            if (list.size() != priorityList.size()) {
                for (int i = 0; i < list.size(); i++) {
                    AppInfo appInfo = list.get(i);
                    if (!isUsed[i]) {
                        priorityList.add(appInfo);
                    }
                }
            }
        }
        // When a priority is stored but nothing ended up in the result, and the config still
        // exists without any glist entry, the stored priority is cleared.
        if (priorityList.size() == 0 && (position != null &&
                position.length() > 0)) {
            if (configFile.exists() && !hasEntries) {
                SharedPreferences.Editor editor = sp_shortcutinfo.edit();
                editor.putString("pref_key_shortcut_game_list_priority", "");
                // commit writes synchronously, so the cleared value is stored before the method
                // returns.
                editor.commit();
            }
        }
        return priorityList;
    }

    /**
     * Reads the file as UTF-8 and joins its lines without separators. On any error it returns what
     * it read so far, which is at least "" and never null.
     */
    private String readFileText(File configFile) {
        String xmlstr = "";
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
            BufferedReader br = new BufferedReader(reader);
            String str;
            while ((str = br.readLine()) != null) {
                xmlstr += str;
            }
            reader.close();
        } catch (Exception e) {
            LogUtil.logInfo("InitialData", "e=" + e);
        }
        return xmlstr;
    }

    /**
     * Loads the jar only when checkNeedLoadJar allows it; otherwise it just logs.
     */
    public void loadDynamicJar(String jarIdentifing, String currenJarPath) {
        LogUtil.logInfo("InitialData", Thread.currentThread().getName() +
                "thread start loadDynamicJar: load = " + jarIdentifing + ", " + currenJarPath);
        if (checkNeedLoadJar(context, jarIdentifing)) {
            loadJar(context, jarIdentifing, currenJarPath, null);
        }
        LogUtil.logInfo("InitialData", Thread.currentThread().getName() +
                "thread end loadDynamicJar: load = " + jarIdentifing + ", " + currenJarPath);
    }

    /**
     * Same gate, with the Confuseable passed on to resolveJarPath's fallback step.
     */
    public void loadDynamicJar(String jarIdentifing, String currenJarPath, Confuseable confuseable) {
        if (checkNeedLoadJar(context, jarIdentifing)) {
            loadJar(context, jarIdentifing, currenJarPath, confuseable);
        }
    }

    /**
     * Resolves and copies the jar file, then adds it to the class loader unless the name is
     * "plugin" or "illegal". Those two are only prepared on disk, and resolveJarPath stores their
     * paths in preferences.
     */
    public void loadJar(Context context, String jarName, String currenJarPath, Confuseable confuseable) {
        LogUtil.logInfo("InitialData", "start loadDynamicJar: jarPath = " + jarName);
        String jarPath = prepareJarPath(context, jarName, currenJarPath, confuseable);
        LogUtil.logInfo("InitialData", "end loadDynamicJar: jarPath = " + jarPath + ", " + jarName);
        if (jarName != null && ("plugin".equals(jarName) || "illegal".equals(jarName))) {
            // plugin jars are not added to the class loader
        } else {
            LogUtil.logInfo("InitialData", "start loadDynamicJar: load addJarToClassLoaderList " +
                    jarName + ", " + jarPath);
            File jarFile = new File(jarPath);
            // addJarToClassLoader does nothing when the resolved file does not exist.
            addJarToClassLoader(context, jarName, jarPath, jarFile);
            LogUtil.logInfo("InitialData", "end loadDynamicJar: load addJarToClassLoaderList " +
                    jarName);
        }
    }

    /**
     * 确定jar路径
     *
     * @return 具体的jar路径
     */
    public String prepareJarPath(Context context, String jarName, String currentJarPath, Confuseable confuseable) {
        //确定jar路径
        String currentJarName = resolveJarPath(context, jarName, confuseable);
        // The copy needs an application context. CP.setup is called first, and the asset name
        // given to AdJarStore.copyJar comes from InitFactory for this jar name.
        if (context.getApplicationContext() != null) {
            CP.setup(context);

            String identifingSdkAssetFileName = InitFactory.getSdkAssetFileName(jarName);
            AdJarStore.copyJar(context, jarName, new File(currentJarName), identifingSdkAssetFileName);
        }
        // Returns the path chosen by resolveJarPath whether or not the copy ran.
        return currentJarName;
    }

    /**
     * 比较assets与platformcache中的jar，必要时从assets拷贝，
     * 并且返回具体jar的位置
     */
    public static String resolveJarPath(Context context, String jarName, Confuseable confuseable) {
        // Picks the jar file to use by comparing three versions. The first is the version stored
        // in preferences for the platformcache copy. The second is the bundled version from
        // manifest meta-data. The third is the current component version. It may delete and recopy
        // the platformcache jar from assets. It returns either
        // <dataDir>/platformcache/<jarName>.jar or a file in a tmp fallback folder.
        final String dir = "platformcache";
        String TAG = "InitialData";
        // The "platform" preferences hold "<jarName>_version", the version last copied into
        // platformcache.
        if (platformPrefs == null) {
            platformPrefs = context.getSharedPreferences("platform", Context.MODE_PRIVATE | 4);
        }
        //如果/data/.../dir(platformcache) 不存在 则创建
        String rootPath = context.getApplicationInfo().dataDir + File.separatorChar + dir;
        File root = new File(rootPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        //判断/data/.../dir(platformcache)中已经存在了对应的jar包吗
        String jarNameTemp = jarName + ".jar";
        // Primary location: <dataDir>/platformcache/<jarName>.jar.
        String currentJarName = rootPath + File.separatorChar + jarNameTemp;
        File jarFile = new File(currentJarName);
        boolean exitsJarInPlatform = jarFile.exists();

        //获取当前的jar版本信息
        GameUtil util = GameUtil.getInstance();
        util.ensureVm(context);
        // The current component version must be an integer string, or this line throws.
        int current_jar_version = Integer.parseInt(util.getVersionString(jarName));

        // Fallback folder <dataDir>/platformcache/tmp/<jarName>, used when the platformcache jar
        // is missing or older than the current version.
        String jarPath = context.getApplicationInfo().dataDir + File.separatorChar + dir + File.separatorChar + "tmp" + File.separatorChar + jarName;
        File file2 = new File(jarPath);
        boolean aExists = exitsJarInPlatform;
        LogUtil.logInfo("InitialData", "loadAssetDir: aExists = " + aExists
                + ", file2Exists = " + file2.exists());
        File file1 = new File(getApkDir(context));
        if (!(file1.exists() && file1.isDirectory())) {
            file1.mkdirs();
        }
        int jar_version = -1;
        int assets_jar_version = -1;
        //获取pref中的版本信息
        String sp_jar_version = platformPrefs.getString(jarName + "_version", "-1");
        // -1 when nothing has been stored yet, so any bundled version of 0 or more counts as
        // newer.
        jar_version = Integer.parseInt(sp_jar_version);
        //从manifest meta-data中获取的版本号
        assets_jar_version = getCompVersion(context, jarName);
        //----------------------------------
        if (exitsJarInPlatform) {
            //识别是否在asset中存在
            boolean jarInAssetExist = isJarInAssets(context, jarName, jarNameTemp);
            LogUtil.logInfo("InitialData", "getJarPath: " +
                    "jarInAssetExist=" + jarInAssetExist + ", " + assets_jar_version + ", " + jar_version);
            //pref中的版本号小于assets中的版本号或assets中不存在时删除已存在的jar
            boolean hasRemove = false;
            // With the jar present, it is deleted when the stored version is older than the
            // bundled one or the asset is gone. It is recopied only when the delete worked and the
            // asset exists. With stored 3, bundled 5 and the asset present, the jar is deleted,
            // recopied, and 5 is stored.
            if (jar_version < assets_jar_version) {
                //相对老旧，删除老的jar
                hasRemove = jarFile.delete();
                Log.e(TAG, "版本号改变，删除已存在文件");
            } else if (!jarInAssetExist) {
                hasRemove = jarFile.delete();
                Log.e(TAG, "版本号改变，删除已存在文件");
            }
            jarInAssetExist = isJarInAssets(context, jarName, jarNameTemp);
            boolean isSuccess = false;
            if (hasRemove && jarInAssetExist) {
                isSuccess = true;
            }
            if (isSuccess) {
                AdJarStore.prepareJar(context, jarFile, confuseable);//从assets(私有目录中获取)
                exitsJarInPlatform = jarFile.exists();
            }
            // The stored version is kept when nothing was recopied and either the asset still
            // exists or the stored version is ahead. With stored 7, bundled 5 and the asset
            // present, the jar and 7 are kept; in every other case the bundled version is stored.
            if (!isSuccess && (jarInAssetExist || jar_version > assets_jar_version)) {
                //保持pref中的版本号
            } else {
                platformPrefs.edit().putString(jarName + "_version", String.valueOf(assets_jar_version)).commit();
                jar_version = assets_jar_version;
            }
        } else {
            //从assets中复制
            if (assets_jar_version > 0 && isJarInAssets(context, jarName, jarNameTemp)) {
                try {
                    AdJarStore.prepareJar(context, jarFile, confuseable);//从assets(私有目录中获取)
                    exitsJarInPlatform = jarFile.exists();
                    LogUtil.logInfo("InitialData", "loadAssetDir: exists = " + exitsJarInPlatform);
                    platformPrefs.edit().putString(jarName + "_version", String.valueOf(assets_jar_version)).commit();
                    try {
                        // For "plugin", the platformcache path becomes current_plugin_path when
                        // none is stored or the bundled version exceeds the current one. The
                        // component version is saved only when none was recorded, meaning the
                        // current version is 0 or below.
                        if (jarName != null && jarName.equals("plugin")) { //Plugin类型,自动保存最新的path进去。
                            SharedPreferences prefs = context.getSharedPreferences("feature_all", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            String pluginPath = prefs.getString("current_plugin_path", "");
                            if (pluginPath.length() == 0 || assets_jar_version > current_jar_version) {
                                prefs.edit().putString("current_plugin_path", currentJarName).commit();
                                if (current_jar_version <= 0) {
                                    GameUtil.saveComponentVersion(context,
                                            String.valueOf(assets_jar_version),
                                            "plugin");
                                }
                            }
                        } else if (jarName != null && jarName.equals("illegal")) {
                            // For "illegal", the name joins pluginList, and its path is stored
                            // under current_plugin_path_illegal by the same rule.
                            SharedPreferences prefs = context.getSharedPreferences("feature_all", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                            Set<String> pluginSet = prefs.getStringSet("pluginList", new HashSet<String>());
                            if (!pluginSet.contains(jarName)) {
                                pluginSet.add(jarName);
                                prefs.edit().putStringSet("pluginList", pluginSet).commit();
                            }
                            String pluginPath = prefs.getString("current_plugin_path_" + jarName, "");

                            if (pluginPath.length() == 0 || assets_jar_version > current_jar_version) {
                                prefs.edit().putString("current_plugin_path_" + jarName, currentJarName)
                                        .commit();
                                if (current_jar_version <= 0) {
                                    GameUtil.saveComponentVersion(context,
                                            String.valueOf(assets_jar_version),
                                            jarName);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.logError("InitialData", "loadAssetDir IOException: " + jarName + " don't exit in assets");
                    }
                    jar_version = assets_jar_version;
                } catch (Exception e) {
                    LogUtil.logError("InitialData", "loadAssetDir IOException: " + jarName + " don't exit in assets");
                }
            }
        }
        //----------------------------------
        if (jar_version < assets_jar_version) {
            // jar_version is raised to at least the bundled version before the final choice.
            jar_version = assets_jar_version;
        }
        LogUtil.logError("InitialData", "" + jarName + "Version:" + assets_jar_version
                + "    " + jarName + "_version:" + jar_version + "    current_" + jarName +
                "_version:" + current_jar_version + ", exitsJarInPlatform=" + exitsJarInPlatform);

        // The platformcache jar is used when its version reaches the current one and the file
        // exists. With jar 5 and current 5 it is kept; with jar 4 and current 6 the tmp folder is
        // used.
        if (jar_version >= current_jar_version && exitsJarInPlatform) {
            //不需要其他操作
        } else {
            // The fallback file inside tmp/<jarName> is named by AdJarStore.getJarName applied to
            // <jarName>.jar.
            currentJarName = jarPath + File.separatorChar + AdJarStore.getJarName(jarNameTemp);
            file2 = new File(currentJarName);

            // With a Confuseable, decode writes tmp/<jarName>/<jarName>.jar from that file. The
            // returned path switches to it, and chmod 755 is started without waiting for the
            // process to finish.
            if (confuseable != null) {
                confuseable.decode(file2.getPath(), jarPath + File.separatorChar + jarNameTemp);
                currentJarName = jarPath + File.separatorChar + jarNameTemp;
                String jarNameRead = "chmod 755 " + new File(currentJarName);
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(jarNameRead);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // When the fallback input file is missing, the bundled version is recorded as the
            // component version.
            if (!file2.exists()) {
                LogUtil.logInfo("InitialData", "loadAssetDir current not exits identifing = " +
                        jarName + ", current_jar_version = " + current_jar_version);
                GameUtil.saveComponentVersion(context, String.valueOf(assets_jar_version), jarName);
            }
        }
        LogUtil.logInfo("InitialData", "loadAssetDir identifing = " + jarName +
                ", jarPath = " + currentJarName);
        return currentJarName;
    }

    /**
     * True when an asset named AdJarStore.getJarName(<jarName>.jar) can be opened; jarName only
     * appears in the log.
     */
    private static boolean isJarInAssets(Context context, String jarName, String JarNameTemp) {
        boolean is;
        try {
            InputStream is2 = context.getAssets().open(AdJarStore.getJarName(JarNameTemp));
            is2.close();
            is = true;
        } catch (IOException e) {
            is = false;
            Log.e("InitialData", jarName + ".jar not exist in asset");
        }
        return is;
    }

    /**
     * 判断assets中是否缺少对应的sdk文件
     */
    public static boolean needsAssetLoad(Context context, String jarName) {
        final String TAG = "InitialData";
        InputStream stream = null;
        // Returns false when there is no context or no asset name for this jar, and true only when
        // the named asset cannot be opened.
        Context appCtx = context == null ? null : context.getApplicationContext();
        if (appCtx == null) {
            LogUtil.logWarn(TAG, "checkAssetsNeedLoad context is null : "
                    + context);
            return false;
        }
        String curIdentifingSdkAssetFileName = InitFactory.getSdkAssetFileName(jarName);
        if (TextUtils.isEmpty(curIdentifingSdkAssetFileName)) {
            return false;
        }
        try {
            stream = appCtx.getAssets().open(curIdentifingSdkAssetFileName);
        } catch (Exception je) {
            je.printStackTrace();
        }
        LogUtil.logInfo(TAG, "checkAssetsNeedLoad needLoad : " + (stream == null)
                + " jarName : " + jarName + " : " + curIdentifingSdkAssetFileName
                + " : " + Thread.currentThread().getName());
        return stream == null;
    }

    /**
     * 将jar加入classloader中
     */
    private void addJarToClassLoader(Context context, String jarName, String jarPath, File targetJarFile) {
        // Only an existing jar file is loaded; a missing one is skipped without a log.
        if (targetJarFile.exists()) {
            String dir = targetJarFile.getParent();
            // The native library folder is lib_<jarName> beside the jar, created when needed.
            String libDir = dir + "/lib_" + jarName;
            File libDirFile = new File(libDir);
            if (!libDirFile.exists() || !libDirFile.isDirectory()) {
                libDirFile.mkdirs();
            }
            ClassLoader classLoader = context.getClassLoader();
            LogUtil.logInfo("InitialData", "mClassLoader = " + ClassLoaderHolder.classLoader);
            // ClassLoaderHolder keeps the first context class loader it is given, and later calls
            // leave it unchanged. The jar itself is always added to the current context's loader.
            if (ClassLoaderHolder.classLoader == null) {
                ClassLoaderHolder.classLoader = classLoader;
            }
            LogUtil.logInfo("InitialData", "addJarToClassLoaderList : " + jarPath
                    + ", " + dir + ", " + libDir
                    + ", " + Thread.currentThread().getName()
                    + ", " + (ClassLoaderHolder.classLoader != null ? ClassLoaderHolder.classLoader.hashCode() : null));
            JarLoader.addJar(jarPath, dir, libDir, classLoader, false, true);
        }
    }

    /**
     * 从manifest meta-data读取组件版本
     */
    public static int getCompVersion(Context context, String moduleName) {
        // Reads the integer meta-data <prefix>Version from the app's own manifest. A missing key
        // gives 0 from getInt, and any lookup failure, including absent meta-data, also gives 0.
        int version = 0;
        String metaKey = ProcessChecker.getMetaKeyPrefix(moduleName);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            version = info.metaData.getInt(metaKey + "Version");
        } catch (Exception e) {
            LogUtil.logInfo("InitialData", "getCompVersion e:" + e);
        }
        return version;
    }

    private void loadCacheList() {
        // Started from the constructor's background task. It returns at once while a load is
        // running or when entries already exist.
        if (cacheLoading) return;
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        String configFileName = versionManager.getDefaultCfgRootPath()
                + "game_res/3rd/config/" + "cache_list.config";
        File configFile = new File(configFileName);

        // A non-empty cache is kept as it is, and the file is not read again.
        if (cacheEntries.size() > 0) {
            return;
        }
        cacheLoading = true;
        if (configFile.exists()) {
            String xmlstr = readFileText(configFile);
            context.getPackageManager();
            ByteArrayInputStream xmlstream;
            try {
                if (xmlstr == null || xmlstr.trim().equals("")) {
                    cacheLoading = false;
                    return;
                }

                // Unlike the app lists, this text gets no '&' escaping, so it is parsed exactly as
                // stored.
                String xmlstr_temp = xmlstr;

                xmlstream = new ByteArrayInputStream(xmlstr_temp.getBytes());
            } catch (Exception e) {
                LogUtil.logInfo("InitialData", "parseAppDetails e" + e);
                e.printStackTrace();
                cacheLoading = false;
                return;
            }
            XmlPullParser xmlpull = Xml.newPullParser();
            try {
                xmlpull.setInput(xmlstream, "UTF-8");
                int eventType = xmlpull.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlpull.getName().equalsIgnoreCase("glist")) {
                                String gver = xmlpull.getAttributeValue(null, "gver");
                                String gvname = xmlpull.getAttributeValue(null, "gvname");

                                String gname = xmlpull.getAttributeValue(null, "gname");
                                String glib = xmlpull.getAttributeValue(null, "glib");

                                xmlpull.getAttributeValue(null, "savepath");
                                String ppath = xmlpull.getAttributeValue(null, "ppath");

                                String flag = xmlpull.getAttributeValue(null, "flag");
                                int gameVersion = 0;
                                int flagInt = 0;
                                // flag is parsed only after gver parses. gver "x" with flag "7"
                                // leaves both at 0, while gver "2" with flag "x" gives version 2
                                // and flag 0.
                                try {
                                    gameVersion = Integer.parseInt(gver);
                                    try {
                                        flagInt = Integer.parseInt(flag);
                                    } catch (Exception e) {
                                        // flag stays 0
                                    }
                                } catch (Exception e) {
                                    // version and flag stay 0
                                }
                                CacheEntry cacheEntry = new CacheEntry(glib, gname, gameVersion, gvname, ppath, flagInt);
                                // A repeated glib replaces the earlier entry.
                                cacheEntries.put(glib, cacheEntry);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }

                    eventType = xmlpull.next();
                }
                if (xmlstream != null) {
                    try {
                        xmlstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after a parse with or without errors, so a later call can read the file again if
        // nothing was stored.
        cacheLoading = false;
    }

    //返回 dataDir 下的 apk 目录
    private static String getApkDir(Context context) {
        // Returns <dataDir>/apk.
        return new StringBuffer(context.getApplicationInfo().dataDir).append(File.separator).append("apk").toString();
    }

    /**
     * Only after an upgrade, when the first installed APK version is below the current one, are
     * some jars checked against a minimum version; otherwise every jar may load. Unknown names are
     * never limited.
     */
    public static boolean checkNeedLoadJar(Context context, String jarName) {
        boolean needCheck = false;
        int firstVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        int currentVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        if (firstVersion < currentVersion) {
            needCheck = true;
        }
        LogUtil.logInfo("InitialData", "checkNeedLoadJar needCheck : " + needCheck +
                " firstVersion : " + firstVersion + " currentVersion : " + currentVersion + " jarName : " + jarName);
        if (!needCheck) {
            return true;
        }
        String checkJarName = null;
        // Twelve names are checked under their own name, and three related names share one check
        // name; any other name leaves checkJarName null.
        switch (jarName) {
            case "tanx":
            case "zm":
            case "wx":
            case "bd":
            case "ks":
            case "fusion":
            case "mmob":
            case "jingdong":
            case "jdpay":
            case "jrttnew":
            case "umeng":
            case "topon":
                checkJarName = jarName;
                break;
            case "gdtnew":
            case "gdtnew2":
            case "gdtTemplet":
                checkJarName = "gdtnew";
                break;
        }
        //未知的jar不做限制
        if (TextUtils.isEmpty(checkJarName)) {
            return true;
        }
        boolean result = checkLimitedJarVersion(context, checkJarName);
        LogUtil.logInfo("InitialData", "checkNeedLoadJar result : " + result + " jarName : " + jarName);
        return result;
    }

    /**
     * A limit of 0 or below means there is no limit. Otherwise the installed version must reach
     * the limit: with limit 10, version 9 blocks loading and version 10 allows it.
     */
    public static boolean checkLimitedJarVersion(Context context, String jarName) {
        int limitedVersion = InitFactory.getLimitedVersion(jarName);
        if (limitedVersion <= 0) {
            return true;
        }
        int jarVersion = GameUtil.getVersionByName(context, jarName);
        LogUtil.logInfo("InitialData", "checkLimitedJarVersion " + jarName + " version : " + jarVersion + " limitedVersion : " + limitedVersion);
        if (jarVersion < limitedVersion) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * One cache_list.config entry holding the package, name, parsed version, version name, icon
     * path and parsed flag; both numeric fields are 0 when they cannot be parsed.
     */
    class CacheEntry {
        public String gameLib;
        public String gameName;
        public int gameVersion;
        public String gameVersionName;
        public String iconPath;
        public int flag;

        public CacheEntry(String glib, String gname, int gver, String gvname, String ipath, int flag) {
            this.gameLib = glib;
            this.gameName = gname;
            this.gameVersion = gver;
            this.gameVersionName = gvname;
            this.iconPath = ipath;
            this.flag = flag;
        }
    }
}
