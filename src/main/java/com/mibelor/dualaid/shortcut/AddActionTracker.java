/*
 * Scans installed packages, caches what it finds, and uses that data to build, sort and rewrite an
 * XML app list whose multi-open entries come first. refreshInstalledPackages fills the shared
 * static lists and packageInfoCache; getLocalPackageInfo, the list parsers and
 * arrangeAppListWithIcons read these before falling back to PackageManager. markSystemDefaultApps
 * and release share a reference count that controls the systemPackages map, which isIgnoredApp and
 * isIgnoredPackage consult. Signature hashes are cached in two concurrent maps, one keyed by
 * package and one by apk path, and both are backed by UseAppPrefs. The remaining helpers store
 * app-list permission state and per-device resource info in shared preferences.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.common.prefs.UseAppPrefs;
import com.mibelor.dualaid.config.BlackListConfig;
import com.mibelor.dualaid.shortcut.interstitial.Md5Util;
import com.android.pkglist.PkgListManager;
import com.android.pkglist.model.PkgInfo;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.AppConfigChecker;
import com.galtenor.kxqp.util.PackageInfoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddActionTracker {

    /**
     * The order of this array sets the order of the leading block that arrangeAppListWithIcons
     * builds. Entries missing from the parsed list are looked up in PackageManager and added only
     * if they are installed.
     */
    public static final String[] MULTI_OPEN_PACKAGES = {
            "com.tencent.mm", "com.tencent.mobileqq", "com.ifreetalk.ftalk",
            "com.immomo.momo", "com.taobao.taobao",  "com.eg.android.AlipayGphone",
            "com.tencent.qqlite",
            "com.tencen2.mm", "com.sina.weibo", "com.tencent.karaoke",
            "com.keramidas.TitaniumBackup", "com.tencen3.mm", "com.whatsapp", "com.taobao.fleamarket",
            "com.jiabin.xiaozhu", "com.soft.blued", "com.netease.dhxy", "com.gbits.atm.leiting", "com.tencent.Mtown",
            "com.tencent.minihd.qq", "com.facebook.katana", "com.supercell.clashofclans", "com.facebook.orca",
            "com.bbm", "jp.naver.line.android", "com.instagram.android", "kik.android", "com.facebook.lite", "com.supercell.clashroyale",
            "com.snapchat.android", "com.viber.voip", "com.zing.zalo", "com.cmcm.whatscall", "com.bsb.hike",
            "com.gbwhatsapp", "org.telegram.messenger", "com.nianticlabs.pokemongo"};

    public static String TAG = "AddGameData";

	/**
	 * Holds the packages whose default SMS, wireless-settings or dial handler carries FLAG_SYSTEM.
	 * Only the keys are read, and every stored value is true.
	 */
	private static Map<String, Boolean> systemPackages = new HashMap<String, Boolean>();
	/**
	 * Optional hook installed by setAloneAppChecker; while it is null, checkIsAloneApp answers
	 * false.
	 */
	private static AloneAppChecker aloneAppChecker;
    /**
     * Counts markSystemDefaultApps calls not yet matched by release; systemPackages is cleared
     * when the count starts from or returns to zero.
     */
    private static int refCount = 0;
	/**
	 * Set to true by loadApplicationInfos when it finds per-package storage folders for names
	 * absent from applicationInfos.
	 */
	private static boolean uninstallDetected = false;
	/**
	 * These three lists are rebuilt together, and only when a scan returns at least one package;
	 * otherwise they keep their previous contents.
	 */
	private static List<ApplicationInfo> applicationInfos = new ArrayList<>();
	private static List<String> allPackageNames = new ArrayList<>();
	private static List<String> userPackageNames = new ArrayList<>();
	/**
	 * Unlike the lists above, this list is reassigned on every refreshInstalledPackages call, even
	 * when the scan comes back empty.
	 */
	private static List<PackageInfo> installedPackages = new ArrayList<>();
	/**
	 * Becomes true after the first scan that returns packages.
	 */
	public static boolean scanned = false;

    public static List<PackageInfo> getInstalledPackages2() {
        // Returns the shared list object itself. A refresh assigns a new list, so a reference held
        // from an earlier call keeps pointing at the old scan.
        return installedPackages;
    }

    /**
     * A plain HashMap keyed by package name. It is cleared and refilled by
     * refreshInstalledPackages and also filled lazily by getLocalPackageInfo and cachePackageInfo.
     */
    private static Map<String, PackageInfo> packageInfoCache = new HashMap<>();
    /**
     * Maps an apk path (sourceDir) to the md5 of its first signature string; sourceDirCache below
     * maps a package name to that path, so a hash lookup goes package to path to hash.
     */
    private static ConcurrentHashMap<String, String> signCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> sourceDirCache = new ConcurrentHashMap<>();

	/**
	 * Looks in the cache first, then scans the last installedPackages list. It never queries
	 * PackageManager, so a package installed after the last refresh yields null and callers fall
	 * back to pm.getPackageInfo themselves.
	 */
	public static PackageInfo getLocalPackageInfo(String pkgName) {
    	if (TextUtils.isEmpty(pkgName)) {
    		Log.e(TAG, "getLocalPackageInfo: pkgName is empty " + "");
    		return null;
		}
		// Cached values are never null, because both writers reject or skip null infos, so
		// containsKey plus get returns a real entry.
		if (packageInfoCache.containsKey(pkgName)) {
			PackageInfo useInfo = packageInfoCache.get(pkgName);
			LogUtil.log(TAG, "getLocalPackageInfo: useMap = " + pkgName + ", " + useInfo + ", " + "");
			return useInfo;
		}
		if (installedPackages != null && !installedPackages.isEmpty()) {
			// A linear search; a hit is stored in the cache so that later lookups for the same
			// name skip the scan.
			for (PackageInfo packageInfo : installedPackages) {
				if (TextUtils.equals(packageInfo.packageName, pkgName)) {
					packageInfoCache.put(pkgName, packageInfo);
					LogUtil.log(TAG, "getLocalPackageInfo: useList = " + pkgName + ", " + packageInfo + ", " + "");
					return packageInfo;
				}
			}
		}
		LogUtil.log(TAG, "getLocalPackageInfo: no packageInfo " + pkgName + " -----");
    	return null;
	}

	/**
	 * This records the info locally, and for any package other than this app also passes the
	 * package name and versionCode to PkgListManager.
	 */
	public static void cachePackageInfo(String pkgName, PackageInfo packageInfo) {
    	if (!TextUtils.isEmpty(pkgName) && packageInfo != null) {
			packageInfoCache.put(pkgName, packageInfo);
			// Without a global context only the local cache is updated. This app's own package is
			// never passed on to PkgListManager.
			if (GlobalConfig.getContext() != null) {
				if (!TextUtils.equals(pkgName, GlobalConfig.getContext().getPackageName())) {
					PkgInfo pkgInfo = new PkgInfo(packageInfo.packageName, packageInfo.versionCode);
					PkgListManager.updatePkgInfo(GlobalConfig.getContext(), pkgInfo);
				}
			}
		}
	}

	public static List<String> getSavedInstalledPackages(Context context) {
		// The stored value is one ';'-joined string: "a.b;c.d;" splits into ["a.b", "c.d"] because
		// split drops trailing empty parts. A missing key gives a new empty mutable list.
		String strPkgs = SpM.getString(context, "user_phone_info", "phone_installed_package", "");
		if (!TextUtils.isEmpty(strPkgs)) {
			String[] pkgLists = strPkgs.split(";");
			return new ArrayList<>(Arrays.asList(pkgLists));
		}
		return new ArrayList<>();
	}

	public static List<ApplicationInfo> getApplicationInfos(Context context) {
    	// Passing isReady false means no rescan happens here; the call returns the current list
    	// and may set uninstallDetected.
    	return loadApplicationInfos(context, false);
	}

	/**
	 * The lock is on the class and covers only this method; calling refreshInstalledPackages
	 * directly does not take it. A rescan runs only when isReady is true and the app list is
	 * readable, either through the permission or through the isReadAppListAllowed fallback.
	 */
	public synchronized static List<ApplicationInfo> loadApplicationInfos(final Context context, boolean isReady) {
		try {
			boolean canRead = AppConfigChecker.hasReadAppListPermission(context);
			if (!canRead) {
				canRead = AppConfigChecker.isReadAppListAllowed(context);
			}
			LogUtil.log(TAG, "getApplicationInfos: direct = " + isReady + ", " + canRead);
			if (isReady && canRead) {
				LogUtil.log(TAG, "init real-app getApplicationInfos: getInstalledPackages start ");
				refreshInstalledPackages(context);
			}
		} catch (Exception e) {
		}
		LogUtil.log(TAG, "getApplicationInfos: size = " + applicationInfos.size());
		// With 15 or more entries the list is returned at once and the storage-folder check below
		// is skipped; with 14 or fewer the check runs.
		if (applicationInfos.size() >= 15) {
			return applicationInfos;
		}
        try {
            // When external storage is missing or unmounted, or its state cannot be read, the list
            // is returned without the folder check.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return applicationInfos;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return applicationInfos;
        }
		// On the standard layout the external cache dir is <storage>/Android/data/<this
		// package>/cache, so two parent steps reach <storage>/Android/data, the folder that holds
		// one subfolder per package.
		File externalCacheDir = context.getExternalCacheDir();
		File f = externalCacheDir == null ? null : externalCacheDir.getParentFile();
		f = f == null ? null : f.getParentFile();
		File externalCacheRoot = f;
		if (externalCacheRoot != null && externalCacheRoot.isDirectory()) {
			String[] listApk = externalCacheRoot.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (!TextUtils.isEmpty(filename)) {
						// The name must start with letters, a dot and more letters, and anything
						// may follow: "com.foo" and "com.f1" match, while "com" and "1com.foo" do
						// not.
						String reg = "^([a-zA-Z]+[.][a-zA-Z]+)[.]*.*";
						if (filename.matches(reg)) {
							// A folder named exactly like a package already in applicationInfos is
							// rejected, so only names absent from the list are counted. Each file
							// name is checked against the whole list.
							for (int i = 0; i < applicationInfos.size(); i++) {
								String pkgName = applicationInfos.get(i).packageName;
								if (filename.equals(pkgName)) {
									return false;
								}
							}
							return true;
						}
					}
					return false;
				}
			});

			// One counted folder is enough to set the flag; the filtered names themselves are not
			// kept.
			if (listApk != null && (listApk.length > 0)) {
				uninstallDetected = true;
			}
			Log.d(TAG, "switch_uninstall: " + applicationInfos.size());
		}
		return applicationInfos;
	}

	/**
	 * Requests signatures and metadata for every package. The four derived collections are rebuilt
	 * and preferences are updated only when the result is non-empty.
	 */
	public static List<PackageInfo> refreshInstalledPackages(Context context) {
		installedPackages = context.getPackageManager().getInstalledPackages(
				PackageManager.GET_SIGNATURES
						| PackageManager.GET_META_DATA);
		LogUtil.log(TAG, "realGetInstalledApps getApplicationInfos: installedPackages " + (installedPackages != null ? installedPackages.size() : 0));
		if (installedPackages != null && installedPackages.size() > 0) {
			long time = System.currentTimeMillis();
			SpM.putLong(context, "app_info", "app_list_read_time", time);
			scanned = true;
			// Clearing before the refill drops packages that were removed since the previous scan.
			applicationInfos.clear();
			packageInfoCache.clear();
			allPackageNames.clear();
			userPackageNames.clear();
			boolean hasAss = false;
			List<PkgInfo> userPkgs = new ArrayList<>();
			Map<String, Integer> realAppMap = new HashMap<>();
			// For an app whose package is "x.y", these are "x.y.b32" and "x.y.b64".
			String assName = context.getPackageName() + ".b32";
			String assName64 = context.getPackageName() + ".b64";
			for (PackageInfo packageInfo : installedPackages) {
				if (packageInfo == null) {
					continue;
				}
				PkgInfo pkgInfo = new PkgInfo(packageInfo.packageName, packageInfo.versionCode);
				userPkgs.add(pkgInfo);
				applicationInfos.add(packageInfo.applicationInfo);
				allPackageNames.add(packageInfo.packageName);
				// Packages without FLAG_SYSTEM go into userPackageNames; every package, system
				// ones included, goes into userPkgs, applicationInfos and allPackageNames.
				if ((packageInfo.applicationInfo.flags
						& ApplicationInfo.FLAG_SYSTEM) <= 0) {
					userPackageNames.add(packageInfo.packageName);
				}

				packageInfoCache.put(packageInfo.packageName, packageInfo);
				// A companion package with a positive versionCode has its version and name written
				// under abi_config; if both are installed, the one visited last wins. The continue
				// keeps it out of the tracked-version branch.
				if (TextUtils.equals(packageInfo.packageName, assName)
						|| TextUtils.equals(packageInfo.packageName, assName64)) {
					Log.d(TAG, "realGetInstalledApps: retore assistant ver = " + packageInfo.versionCode + ", " + packageInfo.packageName);
					if (packageInfo.versionCode > 0) {
						realAppMap.put(packageInfo.packageName, packageInfo.versionCode);
						hasAss = true;
						SpM.putInt(context, "abi_config", "assistant_apk_ver", packageInfo.versionCode);
						SpM.putString(context, "abi_config", "assistant_pkg_name", packageInfo.packageName);
					}
					continue;
				} else if (BlackListConfig.versionTrackedPackages.contains(packageInfo.packageName)) {
					if (packageInfo.versionCode > 0) {
						realAppMap.put(packageInfo.packageName, packageInfo.versionCode);
					}
					LogUtil.log(TAG, "realGetInstalledApps: setSp apkver = " + packageInfo.packageName + ", " + packageInfo.versionCode);
					SpM.putInt(context, "app_info", "app_ver_" + packageInfo.packageName, packageInfo.versionCode);
				}

			}
			// Clears the stored companion version and name when no companion with a positive
			// version was found, so values from an earlier scan do not linger.
			if (!hasAss) {
				Log.d(TAG, "realGetInstalledApps: no assistant pkg");
				SpM.remove(context, "abi_config", "assistant_apk_ver");
				SpM.remove(context, "abi_config", "assistant_pkg_name");
			}
			// Removes stored versions for tracked packages that are no longer present, or whose
			// versionCode was not positive.
			for (String pkg : BlackListConfig.versionTrackedPackages) {
				if (!realAppMap.containsKey(pkg)) {
					LogUtil.log(TAG, "realGetInstalledApps: clearspkey apkver = " + pkg);
					SpM.remove(context, "app_info", "app_ver_" + pkg);
				}
			}
			LogUtil.log(TAG, "realGetInstalledApps: allPkgList = " + allPackageNames.size() + ", pkgList = " + userPackageNames.size());
			// Sends the non-system package names as a JSON array under "da_pkgs" in the
			// "da_install_pkg_list" event; nothing is sent when the list is empty.
			if (!userPackageNames.isEmpty()) {
				JSONArray pkgs = new JSONArray(userPackageNames);
				BiReport.builder().putKey("da_pkgs", pkgs).apply("da_install_pkg_list");
			}
			PkgListManager.savePkgInfoList(context, userPkgs);
			PkgListManager.updatePackageInfoMap(context, installedPackages, packageInfoCache, allPackageNames);
		}
		return installedPackages;
	}

    /**
     * Queries the SMS, wireless-settings and dial handlers and records each one that carries
     * FLAG_SYSTEM. Each call should be paired with release.
     */
    public static void markSystemDefaultApps(Context context) {
		// Post-increment: only the call that finds the count at 0 clears the map, so nested calls
		// add to the existing entries.
		if (refCount++ == 0) {
			systemPackages.clear();
		}
		try {
			PackageManager mgr = context.getPackageManager();
			List<ResolveInfo> resolveInfos = null;
			// add default sms app
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			resolveInfos = mgr.queryIntentActivities(intent, 0);
			// If nothing handles the mms-sms view type, an ACTION_SENDTO intent without data is
			// queried instead.
			if(resolveInfos == null || resolveInfos.size() == 0) {
				intent = new Intent(Intent.ACTION_SENDTO);
				resolveInfos = mgr.queryIntentActivities(intent, 0);
			}
			for(int i = 0; i < resolveInfos.size(); i++) {
				ResolveInfo ri = resolveInfos.get(i);
				if(systemPackages.containsKey(ri.activityInfo.packageName)) {
					continue;
				}

				// getApplicationInfo throws for an unknown package, and the outer catch then ends
				// all remaining queries, including the later intent groups.
				ApplicationInfo ai = mgr.getApplicationInfo(ri.activityInfo.packageName, 0);
				if (ai == null) {
					continue;
				}
				boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				if (isSystemApp) {
					systemPackages.put(ri.activityInfo.packageName, true);
				}
			}

			// add default wifi app
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			resolveInfos = mgr.queryIntentActivities(intent, 0);
			for(int i = 0; i < resolveInfos.size(); i++) {
				ResolveInfo ri = resolveInfos.get(i);
				if(systemPackages.containsKey(ri.activityInfo.packageName)) {
					continue;
				}

				ApplicationInfo ai = mgr.getApplicationInfo(ri.activityInfo.packageName, 0);
				if (ai == null) {
					continue;
				}

				boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				if (isSystemApp) {
					systemPackages.put(ri.activityInfo.packageName, true);
				}
			}

			// dialer
			intent = new Intent(Intent.ACTION_DIAL);
			resolveInfos = mgr.queryIntentActivities(intent, 0);
			for(int i = 0; i < resolveInfos.size(); i++) {
				ResolveInfo ri = resolveInfos.get(i);
				if(systemPackages.containsKey(ri.activityInfo.packageName)) {
					continue;
				}

				ApplicationInfo ai = mgr.getApplicationInfo(ri.activityInfo.packageName, 0);
				if (ai == null) {
					continue;
				}
				boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				if (isSystemApp) {
					systemPackages.put(ri.activityInfo.packageName, true);
				}
			}
		} catch (Exception e) {}
    }

    /**
     * filter out multi-app
     * @return true if this appInfo should be filtered out
     */
    public static boolean shouldFilterMultiApp(ApplicationInfo appInfo) {
    	// A null appInfo is kept (false), but an empty package name is filtered (true). The label
    	// check runs before the optional alone-app hook.
    	if(appInfo == null) {
    		return false;
    	}
    	
    	String packageName = appInfo.packageName;
		if(packageName == null || packageName.length() == 0) {
			return true;
		}
		
		// filter label
		PackageManager mgr = GlobalConfig.getContext().getPackageManager();
		// Uses the global context's PackageManager, so GlobalConfig must hold a context before
		// this is called.
		CharSequence labelSeq = mgr.getApplicationLabel(appInfo);
		String applicationLabel = String.valueOf(labelSeq);
		// Any one of these five fixed substrings in the label is enough to filter the app.
		if(applicationLabel.contains("双开") || applicationLabel.contains("多开") || applicationLabel.contains("分身") || applicationLabel.contains("SVIP引擎包") || applicationLabel.contains("独立引擎")) {
			LogUtil.log(TAG, "filterMultiApp: applicationLabel = " + applicationLabel + ", " + packageName);
			return true;
		}

		if (checkIsAloneApp(packageName)) {
			LogUtil.log(TAG, "filterMultiApp: checkIsAloneAp = " + packageName);
			return true;
		}
    	return false;
    }
	
    public static boolean isIgnoredApp(ApplicationInfo appInfo) {
        return isIgnoredApp(appInfo, true);
    }

    /**
     * With filterWhiteList false, every FLAG_SYSTEM app is ignored. With it true, systemWhiteList
     * entries pass this check but can still be caught by systemPackages or by the suffix test.
     */
    public static boolean isIgnoredApp(ApplicationInfo appInfo, boolean filterWhiteList) {
    	if(appInfo == null) {
    		return false;
    	}

		String packageName = appInfo.packageName;
		if(packageName == null || packageName.length() == 0) {
			return true;
		}

        boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        if (isSystemApp) {
            if (!filterWhiteList || !BlackListConfig.systemWhiteList.contains(packageName)) {
				return true;
			}
        }

		// filter system app
		if (systemPackages.get(packageName) != null) {
			return true;
		}

		// filter sim card apk
		if(packageName.endsWith(".stk")
				|| packageName.endsWith(".stk1")
				|| packageName.endsWith(".stk2")) {
			// For example, "x.stk2" is ignored and "x.stk3" is not.
			return true;
		}

    	return false;
    }
    
    /**
     * Works from the name alone, with no flag check. Unlike isIgnoredApp, a null or empty input
     * counts as ignored here.
     */
    public static boolean isIgnoredPackage(String packageName) {
    	if(packageName == null || packageName.length() == 0) {
    		return true;
    	}

		if (systemPackages.get(packageName) != null) {
			return true;
		}

		// filter sim card apk
		if(packageName.endsWith(".stk")
		   || packageName.endsWith(".stk1")
		   || packageName.endsWith(".stk2")) {
			return true;
		}

    	return false;
    }

    public static void release() {
		// The count is clamped at 0 and the map is cleared on reaching 0. After two marks and one
		// release the count is 1 and the map stays; an extra release at 0 clears it again.
		refCount--;
		refCount = refCount < 0 ? 0 : refCount;
		if (refCount == 0) {
			systemPackages.clear();
		}
    }
    
    /**
     * Keeps only glist entries whose glib package is installed, checking the local cache first and
     * then PackageManager. Duplicates are removed by glib, with the first entry kept.
     */
    public static ArrayList<AppEntry> parseAppListFile(Context context, String apkResPath) {
    	File apkResFile = new File(apkResPath);

    	ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
    	Map<String, Boolean> dupFilter = new HashMap<String, Boolean>();

		if (apkResFile.exists()) {

			String fulltext = "";

			try {
				InputStreamReader inputReader = new InputStreamReader(new FileInputStream(apkResFile), "UTF-8");
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				// Lines are joined with no separator, so "<a>" and "<b/>" on two lines become
				// "<a><b/>", which is still valid XML.
				while ((line = bufReader.readLine()) != null) {
					fulltext += line;
				}
				inputReader.close();
			} catch (Exception e) {
				Log.d(TAG, "e=" + e);
			}
			PackageManager pm = context.getPackageManager();

			if (fulltext != null) {
				ByteArrayInputStream is = null;
				try {
					// A blank or unreadable file returns the empty list before any parsing starts.
					if (!(fulltext.trim()).equals("")) {
						is = new ByteArrayInputStream(fulltext.getBytes());
					} else {
						return appList;
					}
				} catch (Exception e1) {
					Log.d(TAG, "parseAppDetails e" + e1);
					e1.printStackTrace();
					return appList;
				}
				XmlPullParser parser = Xml.newPullParser();

				try {
					parser.setInput(is, "UTF-8");
					/*
					 * <glist gver="90" gname="阴影守卫" glib="com.magmaht.td"/>
					 */
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						switch (event) {
						case XmlPullParser.START_TAG: {
							// The tag name is matched case-insensitively, and every other tag or
							// event is ignored.
							if (parser.getName().equalsIgnoreCase("glist")) {
								String gver = parser.getAttributeValue(null, "gver");
								String gvname = parser.getAttributeValue(null, "gvname");
								String gname = parser.getAttributeValue(null, "gname");
								String glib = parser.getAttributeValue(null, "glib");
								String savepath = parser.getAttributeValue(null, "savepath");
								String ppath = parser.getAttributeValue(null, "ppath");
								String flag = parser.getAttributeValue(null, "flag");
								
								int iver = 0;
								int iflag = 0;
								try {
									// pm.getPackageInfo throws for a missing package; the catch
									// then skips the entry rather than stopping the parse.
									PackageInfo localPackageInfo = getLocalPackageInfo(glib);
									if (localPackageInfo == null) {
										localPackageInfo = pm.getPackageInfo(glib, 0);
									}
									if (localPackageInfo != null) {
										try {
									    	// Parse failures leave zeros behind. With gver="90"
									    	// and no flag attribute, iver becomes 90 and parsing
									    	// the null flag throws, so iflag stays 0.
									    	iver = Integer.parseInt(gver);
									    	iflag = Integer.parseInt(flag);
									 	} catch (Exception e) {
									 	}
									} else {
										continue;
									}
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
								if (!dupFilter.containsKey(glib)) {
									appList.add(new AppEntry(glib, gname, iver, gvname, ppath, iflag));
									dupFilter.put(glib, true);
								}
							}

							break;
						}
						default:
							break;
						}
					}

					is.close();

				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return appList;
				} catch (Exception e) {
					e.printStackTrace();
					return appList;
				}
			}
		}
    	
    	return appList;
    }
    
    /**
     * Same parse as parseAppListFile but with no install check, so every glist entry is kept. An
     * entry without glib is kept once, under a null key in the HashMap.
     */
    public static ArrayList<AppEntry> parseAppListFileRaw(Context context, String apkResPath) {
    	File apkResFile = new File(apkResPath);

    	ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
    	Map<String, Boolean> dupFilter = new HashMap<String, Boolean>();

		if (apkResFile.exists()) {

			String fulltext = "";

			try {
				InputStreamReader inputReader = new InputStreamReader(new FileInputStream(apkResFile), "UTF-8");
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null) {
					fulltext += line;
				}
				inputReader.close();
			} catch (Exception e) {
				Log.d(TAG, "e=" + e);
			}

			if (fulltext != null) {
				ByteArrayInputStream is = null;
				try {
					if (!(fulltext.trim()).equals("")) {
						is = new ByteArrayInputStream(fulltext.getBytes());
					} else {
						return appList;
					}
				} catch (Exception e1) {
					Log.d(TAG, "parseAppDetails e" + e1);
					e1.printStackTrace();
					return appList;
				}
				XmlPullParser parser = Xml.newPullParser();

				try {
					parser.setInput(is, "UTF-8");
					/*
					 * <glist gver="90" gname="阴影守卫" glib="com.magmaht.td"/>
					 */
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						switch (event) {
						case XmlPullParser.START_TAG: {
							if (parser.getName().equalsIgnoreCase("glist")) {
								String gver = parser.getAttributeValue(null, "gver");
								String gvname = parser.getAttributeValue(null, "gvname");
								String gname = parser.getAttributeValue(null, "gname");
								String glib = parser.getAttributeValue(null, "glib");
								String savepath = parser.getAttributeValue(null, "savepath");
								String ppath = parser.getAttributeValue(null, "ppath");
								String flag = parser.getAttributeValue(null, "flag");
								
								int iver = 0;
								int iflag = 0;
							    try {
							    	iver = Integer.parseInt(gver);
							    	iflag = Integer.parseInt(flag);
							 	} catch (Exception e) {
							 	}
								if (!dupFilter.containsKey(glib)) {
									appList.add(new AppEntry(glib, gname, iver, gvname, ppath, iflag));
									dupFilter.put(glib, true);
								}
							}

							break;
						}
						default:
							break;
						}
					}

					is.close();

				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return appList;
				} catch (Exception e) {
					e.printStackTrace();
					return appList;
				}
			}
		}
    	
    	return appList;
    }
    
    public static ArrayList<AppEntry> arrangeAppList(Context context, ArrayList<AppEntry> appList) {
    	// Always builds icons for multi-open packages that are missing from the list.
    	return arrangeAppListWithIcons(context, appList, true);
    }
    
    /**
     * Modifies and returns the list passed in: entries in MULTI_OPEN_PACKAGES come first in array
     * order, and the rest follow sorted by AppEntryComparator. Missing multi-open packages that
     * are installed get their icon saved as a PNG under the game resource dir.
     */
    public static ArrayList<AppEntry> arrangeAppListWithIcons(Context context, ArrayList<AppEntry> appList, boolean includeIcons) {
        Boolean defaultSet = false;
        PackageManager pm = context.getPackageManager();
        // The result is true except in the manufacturer-specific branch of canReadAppList, which
        // requires at least 15 readable packages.
        defaultSet = canReadAppList(context, defaultSet, pm);
        ArrayList<AppEntry> multiList = new ArrayList<AppEntry>();
		for (int i = 0; i < MULTI_OPEN_PACKAGES.length; i++) {
			String packageName = MULTI_OPEN_PACKAGES[i];
			boolean valid = false;
			for (int j = 0; j < appList.size(); j++) {

				// Matching is on each entry's mNativeAddressPath, and the first match for a name
				// is moved to multiList.
				if (packageName.equals(appList.get(j).mNativeAddressPath)) {
					multiList.add(appList.get(j));
					valid = true;
					break;
				}
			}
			// A package already in the list is not looked up again. The lookup is also skipped
			// when icons are not wanted and the list is readable; with includeIcons false and an
			// unreadable list, the lookup and icon writing still happen.
			if (valid || (!includeIcons && defaultSet)) {
				continue;
			}

			Drawable drawable = null;
			String applicationLabel = null;
			int versionCode = 0;
			int flag = 0;
			try {
				// An uninstalled package throws here, leaving the label and drawable null, so no
				// entry is added for it below.
				ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
				applicationLabel = PackageInfoUtil.getAppLabel(applicationInfo, pm);
				// flag, 是否是系统应用
				flag = applicationInfo.flags;
				PackageInfo packageInfo = AddActionTracker.getLocalPackageInfo(packageName);
				if (packageInfo == null) {
					packageInfo = pm.getPackageInfo(packageName, 0);
				}
				drawable = PackageInfoUtil.getAppIcon(packageInfo.applicationInfo, pm);
				versionCode = packageInfo.versionCode;
			} catch (Exception e) {
			}
			//create icon
			String iconPath = getGameResDir(context) + "game_res/3rd/icon/" +  packageName + ".png";
			// Only the first layer of a layered icon is used; a layered icon with zero layers
			// skips the package.
			if (drawable instanceof LayerDrawable) {
				LayerDrawable ldrawable = (LayerDrawable)drawable;
				int totolLayerNum = ldrawable.getNumberOfLayers();
				if (totolLayerNum > 0) {
					drawable = ldrawable.getDrawable(0);
				} else {
					continue;
				}
			}
			Bitmap bitmap = drawableToBitmap(drawable);
			// An entry is added only when both an icon bitmap and a label were obtained.
			if (bitmap != null && applicationLabel != null) {
				saveBitmap(bitmap, iconPath);
				multiList.add(new AppEntry(packageName, applicationLabel, versionCode, "", iconPath, flag));
			}
		}
    	
		// Removes matched entries from the main list before sorting, so they are not listed twice
		// after the front insert.
		appList.removeAll(multiList);
		
		Collections.sort(appList, new AppEntryComparator());
		
		appList.addAll(0, multiList);
		
    	return appList;
    }
    
    /**
     * Only when the manufacturer matches one fixed value and applist_default is unset does this do
     * any work; otherwise it returns true whatever defaultSet says. In that branch it counts
     * installed apps, skipping names with a fixed vendor substring and this app, and needs 15.
     */
    public static Boolean canReadAppList(Context context, Boolean defaultSet, PackageManager pm) {
        if (pm == null) {
            pm = context.getPackageManager();
        }
        if ("huawei".equals(AddActionTracker.getManufacturer(context)) && !isAppListDefault(context)) {
			List<ApplicationInfo> appInfoList = null;
			try {
				// Without the read permission the list stays null, so defaultSet becomes false.
				if (AppConfigChecker.hasReadAppListPermission(context)) {
					appInfoList = pm.getInstalledApplications(
							PackageManager.GET_SIGNATURES
									| PackageManager.GET_META_DATA);
				}
				defaultSet = appInfoList != null && !appInfoList.isEmpty();
				if (defaultSet) {
					Log.v(TAG, "appInfoList.size():" + appInfoList.size());
					// count readable packages other than huawei ones and this app
					int validate = 0;
					for (int z = 0; z < appInfoList.size(); z++) {
						String pkgNameZ = appInfoList.get(z).packageName;
						if (pkgNameZ != null && (pkgNameZ.contains(".huawei") || pkgNameZ.equals(context.getPackageName()))) {
							continue;
						}
						validate++;
						Log.v(TAG, "can read pkg:" + pkgNameZ);
						// Stops once 15 qualifying packages are seen, since that already decides
						// the result.
						if (validate >= 15) {
							break;
						}
					}
					defaultSet = validate >= 15;
				}
			} catch (Exception e) {
				Log.e(TAG, "isCanReadAppList: " + e.getLocalizedMessage());
			}
			// A failed check also stores readapplist as false, so shouldReadAppList then reports
			// false.
			if(!defaultSet) {
			    setShouldReadAppList(context, false);
			}
			return defaultSet;
		}
		return true;
    }
    
	/**
	 * Always ends with a slash, so callers append relative paths such as
	 * "game_res/3rd/icon/<pkg>.png" directly. The app's data dir is used when external storage is
	 * unavailable.
	 */
	public static String getGameResDir(Context context) {
		String sdcardPath = null;
		if (GlobalConfig.hasExternalStorage(context, false)) {
			sdcardPath = Environment.getExternalStorageDirectory().toString();
			sdcardPath += "/.dygameres.apps/";
		}
		if (sdcardPath == null) {
			sdcardPath = context.getApplicationInfo().dataDir + "/.dygameres.apps/";
		}
		return sdcardPath;
	}
    
	/**
	 * Creates parent folders as needed, then writes a PNG; the quality value 100 has no effect for
	 * the lossless PNG format. Write errors are swallowed.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if(bitmap == null || path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (!file.exists() || !file.isDirectory()) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {}
	}
    
    public static ArrayList<AppEntry> loadAppList(Context context, String apkResPath) {
    	// The install-filtered parse is followed by arrangement with icons enabled.
    	ArrayList<AppEntry> appList = parseAppListFile(context, apkResPath);
    	return arrangeAppList(context, appList);
    }

    /**
     * Rewrites the list file to contain only entries that are still installed, in the arranged
     * order, wrapped in a listpack root element.
     */
    public static void saveAppList(Context context, String apkResPath) {
    	ArrayList<AppEntry> appList = loadAppList(context, apkResPath);
    	StringBuffer fileContent = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
    	PackageManager pm = context.getPackageManager();
        for(int i = 0; i < appList.size(); i++) {
        	AppEntry entry = appList.get(i);
        	boolean installed = true;
            try {
				PackageInfo packageInfo = AddActionTracker.getLocalPackageInfo(entry.mNativeAddressPath);
				if (packageInfo == null) {
					packageInfo = pm.getPackageInfo(entry.mNativeAddressPath, 0);
				}
				// getPackageInfo throws for a missing package rather than returning null, so in
				// practice the catch is what marks an entry as not installed.
				if (packageInfo == null) {
					installed = false;
				}
			} catch (Exception e) {
				installed = false;
				e.printStackTrace();
			}
			if (!installed) {
				continue;
			}
        	fileContent.append(AppEntry.toXml(entry));
        }
        fileContent.append("</listpack>");
        // The full content goes to "<path>.tmp" first and replaces the target by rename only after
        // the writer is closed.
        File file = new File(apkResPath + ".tmp");
		try {
			if(!file.exists()) {
				file.getParentFile().mkdirs();
			} else {
				file.delete();
			}
			// save listpack first
			file.createNewFile();
			OutputStreamWriter outputWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			BufferedWriter bufWriter = new BufferedWriter(outputWriter);
			bufWriter.write(fileContent.toString());
			bufWriter.close();
			File of = new File(apkResPath + ".tmp");
			of.renameTo(new File(apkResPath));
			outputWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void markAppListDefault(Context context) {
    	// The "sp_permisson" preferences file holds applist_default, readapplist and
    	// phone_res_info.
    	context.getSharedPreferences("sp_permisson", Context.MODE_PRIVATE).edit().putBoolean("applist_default", true).commit();
    }
    
    public static void putSpBoolean(Context context, String spName, String key, boolean value) {
    	context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
    
    public static boolean getSpBoolean(Context context, String spName, String key) {
    	return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean isAppListDefault(Context context) {
    	return context.getSharedPreferences("sp_permisson", Context.MODE_PRIVATE).getBoolean("applist_default", false);
    }
    
    public static boolean shouldReadAppList(Context context) {
    	// Defaults to true when nothing has been stored yet.
    	return context.getSharedPreferences("sp_permisson", Context.MODE_PRIVATE).getBoolean("readapplist", true);
    }
    
    public static boolean setShouldReadAppList(Context context, boolean value) {
    	return context.getSharedPreferences("sp_permisson", Context.MODE_PRIVATE).edit().putBoolean("readapplist", value).commit();
    }
    
	public static String[] getPhoneInfo(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("phone_info",
				Context.MODE_PRIVATE);
		String model = preferences.getString("model", null);
		String manufacturer = preferences.getString("manufacturer", null);
		// Returns null only when both values are missing; otherwise either element of the array
		// may still be null.
		if (model == null && manufacturer == null) {
			return null;
		}
		return new String[] { model, manufacturer };
	}

	/**
	 * A stored model is returned unchanged. Only the Build.MODEL fallback is lowercased and
	 * trimmed.
	 */
	public static String getModelName(Context context) {
		String[] phoneInfo = getPhoneInfo(context);
		if (phoneInfo == null || phoneInfo[0] == null) {

			return getModel().toLowerCase().trim();
		}
		return phoneInfo[0];
	}

	public static String getModel() {
		String model = "";
		try {
			model = Build.MODEL;
			Log.d(TAG, "getModel: "+model);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

    public static String getManufacturer(Context context) {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return "";
        }
        Log.d(TAG, "getManufacturer : "+manufacturer);
        // For example, "Foo Bar" becomes "foo_bar"; an empty or null value gives "".
        return manufacturer.toLowerCase().replace(" ", "_");
    }
    
	/**
	 * For a model "AB 12" and type "_applist", the result is "ab_12_applist".
	 */
	public static String getPhoneResKey(Context context, String type) {
		String _applist = getModelName(context);
		if(_applist == null) {
			_applist = "";
		}
		Log.v(TAG, "_applist:" + _applist);
		_applist = _applist.toLowerCase().replace(" ", "_");
		_applist = _applist.concat(type);
		return _applist;
	}

	public static void savePhoneResInfo(Context context, JSONObject infoObj) {
		context.getSharedPreferences("sp_permisson", Context.MODE_PRIVATE).edit().putString("phone_res_info", infoObj.toString()).commit();
	}

	/**
	 * Reads the key "<phone res key>_res", for example "ab_12_applist_res"; optString gives ""
	 * when it is absent. Invalid JSON returns the raw stored string, and nothing stored returns
	 * null.
	 */
	public static String getPhoneResUrl(Context context) {
		String resInfoStr = context.getSharedPreferences("sp_permisson", Context.MODE_PRIVATE).getString("phone_res_info", null);
		if(!TextUtils.isEmpty(resInfoStr)) {
			try {
				JSONObject resInfoObj = new JSONObject(resInfoStr);
				String res = resInfoObj.optString(getPhoneResKey(context, "_applist") + "_res");
				Log.v(TAG, "getUrlOfPhoneRes :"+res);
				return res;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resInfoStr;
	}

	public static void sendPhoneResDownload(Context context) {
		// The action name is built from this app's package, and setPackage limits delivery to
		// receivers in that same package.
		Intent intent = new Intent(context.getPackageName() + ".action.phone_res_download");
		intent.putExtra("pkg", context.getPackageName());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A bitmap-backed drawable returns its own bitmap; any other drawable is drawn onto a new
		// ARGB_8888 bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			return bd.getBitmap();
		}

		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = null;
		// A drawable with no intrinsic size reports -1, and nothing is drawn for it. A size of 0
		// is skipped too, since createBitmap throws for a zero width or height.
		if(w > 0 && h > 0) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * A hook supplied by the caller; shouldFilterMultiApp uses it through checkIsAloneApp.
	 */
	public interface AloneAppChecker {
    	boolean checkIsAloneAp(String pkg);
	}

	public static void setAloneAppChecker(AloneAppChecker aloneAppChecker) {
		Log.d(TAG, "setIAloneAppInfo: " + aloneAppChecker);
		AddActionTracker.aloneAppChecker = aloneAppChecker;
	}

	public static boolean checkIsAloneApp(String pkg) {
		Log.d(TAG, "checkIsAloneApp: " + pkg + ", " + aloneAppChecker);
		if (AddActionTracker.aloneAppChecker != null) {
			return aloneAppChecker.checkIsAloneAp(pkg);
		}
		return false;
	}

    public static String getAppSignHash(Context context, String pkgName) {
        return getAppSignHash(context, pkgName, false);
    }

    /**
     * Checks for a hash in this order: the cached path if it still exists (memory hash, then a
     * pref hash stored for that same path); otherwise a different stored path that exists;
     * otherwise, with no cached path, the stored path. Failing all of these, getAppSignature fills
     * the caches and the md5 for the package's path is returned, or "" if none.
     */
    public static String getAppSignHash(Context context, String pkgName, boolean bigCore) {
		// pkgName must not be null, because ConcurrentHashMap.containsKey throws
		// NullPointerException for a null key.
		if (sourceDirCache.containsKey(pkgName)) {
			String cacheApkPath = sourceDirCache.get(pkgName);
			if (!TextUtils.isEmpty(cacheApkPath) && new File(cacheApkPath).exists()) {
				if (signCache.containsKey(cacheApkPath)) {
					return signCache.get(cacheApkPath);
				}
				String prefApkPrefix = UseAppPrefs.getApkPath(context, pkgName);
				if (!TextUtils.isEmpty(prefApkPrefix) && TextUtils.equals(cacheApkPath, prefApkPrefix)) {
					String retMd5 = UseAppPrefs.getApkSignMd5(context, cacheApkPath);
					if (!TextUtils.isEmpty(retMd5)) {
						signCache.put(cacheApkPath, retMd5);
						return retMd5;
					}
				}
			} else {
				// Reached when the cached path is empty or its file is gone, for example after the
				// app moved; a stored path counts only if it differs from the cached one and
				// exists.
				String prefApkPrefix = UseAppPrefs.getApkPath(context, pkgName);
				if (!TextUtils.isEmpty(prefApkPrefix) && !TextUtils.equals(cacheApkPath, prefApkPrefix) && new File(prefApkPrefix).exists()) {
					String retMd5 = UseAppPrefs.getApkSignMd5(context, prefApkPrefix);
					if (!TextUtils.isEmpty(retMd5)) {
						signCache.put(prefApkPrefix, retMd5);
						return retMd5;
					}
				}
			}
		} else {
			String prefApkPrefix = UseAppPrefs.getApkPath(context, pkgName);
			if (!TextUtils.isEmpty(prefApkPrefix) && new File(prefApkPrefix).exists()) {
				// Records the stored path so the next call takes the cached-path branch.
				sourceDirCache.put(pkgName, prefApkPrefix);
				if (signCache.containsKey(prefApkPrefix)) {
					return signCache.get(prefApkPrefix);
				}
				String retMd5 = UseAppPrefs.getApkSignMd5(context, prefApkPrefix);
				if (!TextUtils.isEmpty(retMd5)) {
					signCache.put(prefApkPrefix, retMd5);
					return retMd5;
				}
			}
		}
		// Used only for its side effect of filling sourceDirCache and signCache; the raw signature
		// it returns is not the value handed back.
		String signature = getAppSignature(context, pkgName, bigCore);
    	if(!TextUtils.isEmpty(signature)) {
    		if(sourceDirCache.containsKey(pkgName)
					&& signCache.containsKey(sourceDirCache.get(pkgName))) {
    			return signCache.get(sourceDirCache.get(pkgName));
			}
		}
    	return "";
    }

	public static String getAppSignature(Context context, String pkgName) {
		return getAppSignature(context, pkgName, false);
	}

    /**
     * Returns the first signature's raw char string, not its md5, and "" when the info, the apk
     * file or the signature is unavailable. A missing signatures array throws inside the try and
     * also ends in "".
     */
    public static String getAppSignature(Context context, String pkgName, boolean bigCore) {
    	String sign = "";
        try {
            // get basic data
            PackageInfo info = com.android.h.a.a(context, pkgName, bigCore);
            // Only for this app's own package is a null result retried with bigCore set to true.
            if (info == null && TextUtils.equals(pkgName, context.getPackageName())) {
                info = com.android.h.a.a(context, pkgName, true);
            }
            if (info != null) {
                String sourceDir  = info.applicationInfo.sourceDir;
                if (!TextUtils.isEmpty(sourceDir) && new File(sourceDir).exists()) {
                    Signature[] signs = info.signatures;
                    sign = signs[0].toCharsString();
                    if(!TextUtils.isEmpty(sign)) {
						// Deletes the old app_sign_<pkg> key, then stores the md5 in both caches
						// and in UseAppPrefs, keyed by apk path, for getAppSignHash to reuse.
						SpM.remove(context, "app_info", "app_sign_" + pkgName);
						String md5Sign = Md5Util.md5(sign);
						LogUtil.log(TAG, "getSign: " + pkgName + ", " + sourceDir + ", " + md5Sign);
						signCache.put(sourceDir, md5Sign);
						sourceDirCache.put(pkgName, sourceDir);
						UseAppPrefs.saveApkPath(context, pkgName, sourceDir);
						UseAppPrefs.saveApkSignMd5(context, sourceDir, md5Sign);
						return sign;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

}
