package com.mibelor.dualaid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.collection.LruCache;

import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.ExtAppReceiver;
import com.mibelor.dualaid.account.HelloActivity;
import com.mibelor.dualaid.account.LauncherActivity;
import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.account.PhoneVerifyTypeActivity;
import com.mibelor.dualaid.account.SplashActivity;
import com.mibelor.dualaid.account.StubActivity2;
import com.mibelor.dualaid.account.WebViewActivity;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.interstitial.Md5Util;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AdConfigUtil2;
import constants.PackageConstants;

/**
 * Static holder of app-wide state and helpers; most behaviour lives in native methods declared
 * below.
 */
public class GameUtil extends BaseGameUtil {
    public static long lastRefreshTime;
    public static JSONArray configArray;
    public static LruCache<String, Bitmap> bitmapCache;
    public static int flags;

    /**
     * Shared monitor object; the Java code shown never synchronizes on it.
     */
    public static final Object lock = new Object();

    /**
     * Entries come from PackageConstants, so the actual package names are decided there, not in
     * this class.
     */
    public static final String[] ignoredPackages = new String[]{
            PackageConstants.DEFAULT_PACKAGE, PackageConstants.get(10322), PackageConstants.DEFAULT_THIRD_PACKAGE, PackageConstants.get(10314), PackageConstants.get(10312),
            PackageConstants.get(10315), PackageConstants.get(10311), PackageConstants.get(10310), PackageConstants.get(10313),
            PackageConstants.get(10316)
    };

    public static final String[] activityPackage = {PackageConstants.get(10336)};
    public static final String[] sharedPackages = {
            PackageConstants.get(8140), PackageConstants.SHARED_SECOND_PACKAGE, PackageConstants.get(10312), PackageConstants.get(10314),
            PackageConstants.get(10315), PackageConstants.get(10311), PackageConstants.get(10310), PackageConstants.get(10313),
            PackageConstants.get(10316), PackageConstants.get(10318), PackageConstants.get(10319)
    };

    public static final String[] knownPackages = new String[]{
            PackageConstants.MAIN_PACKAGE,
            PackageConstants.MAIN_SECOND_PACKAGE, PackageConstants.get(10334), PackageConstants.KNOWN_FOURTH_PACKAGE, PackageConstants.get(10107),
            PackageConstants.KNOWN_SIXTH_PACKAGE, PackageConstants.KNOWN_SEVENTH_PACKAGE, PackageConstants.get(10309), PackageConstants.get(10323),
            PackageConstants.get(10200), PackageConstants.get(10189), PackageConstants.get(10171), PackageConstants.KNOWN_THIRTEENTH_PACKAGE,
            PackageConstants.KNOWN_FOURTEENTH_PACKAGE, PackageConstants.get(10321), PackageConstants.KNOWN_SIXTEENTH_PACKAGE, PackageConstants.get(10176),
            PackageConstants.get(10328), PackageConstants.KNOWN_NINETEENTH_PACKAGE,
            PackageConstants.get(10295), PackageConstants.get(10289), PackageConstants.SYSTEM_PACKAGE, PackageConstants.get(10337),
            PackageConstants.get(10335)
    };

    /**
     * Device model strings compared as exact, case-sensitive list entries.
     */
    public static final List<String> blockedModels = Arrays.asList("ZUK Z2131");
    /**
     * An entry may hold several activity names joined by '|'. Entries starting with '.' are
     * relative to a package name.
     */
    public static final String[] loginActivities = new String[]{
            "com.facebook.FacebookActivity",
            "com.twitter.sdk.android.core.identity.OAuthActivity",
            "com.evernote.client.android.login.EvernoteLoginActivity",
            ".wxapi.WXEntryActivity",
            ".login.QQSSOActivity|com.tencent.tauth.AuthActivity|.login.QQAuthActivity|com.tencent.connect.common.AssistActivity",
            ".ResultActivity",
            "com.weibo.game.sdk.core.SinaGameSDKActivity"
    };

    public static final String[] systemPackages = new String[]{
            PackageConstants.SYSTEM_PACKAGE, PackageConstants.SYSTEM_SECOND_PACKAGE, PackageConstants.SYSTEM_THIRD_PACKAGE, PackageConstants.MAIN_PACKAGE, PackageConstants.MAIN_SECOND_PACKAGE, PackageConstants.KNOWN_SIXTH_PACKAGE,
            PackageConstants.SYSTEM_SEVENTH_PACKAGE
    };

    public static final String[] packageList = new String[]{
            PackageConstants.SYSTEM_PACKAGE, PackageConstants.SYSTEM_SECOND_PACKAGE, PackageConstants.SYSTEM_THIRD_PACKAGE, PackageConstants.MAIN_PACKAGE, PackageConstants.MAIN_SECOND_PACKAGE, PackageConstants.KNOWN_SIXTH_PACKAGE,
            PackageConstants.SYSTEM_SEVENTH_PACKAGE, PackageConstants.get(10318), PackageConstants.get(10319), PackageConstants.get(8140), PackageConstants.SHARED_SECOND_PACKAGE
    };

    public static final String[] rootPackages = new String[]{
            PackageConstants.MAIN_PACKAGE, PackageConstants.MAIN_SECOND_PACKAGE, PackageConstants.SYSTEM_PACKAGE, PackageConstants.KNOWN_THIRTEENTH_PACKAGE
    };

    /**
     * Built from class names, so renaming any of these activities updates the array automatically.
     */
    public static final String[] helperActivities = new String[] {
            LauncherActivity.class.getName(), SplashActivity.class.getName(), PhoneVerifyTypeActivity.class.getName(), StubActivity2.class.getName()
    };

    public static GameUtil instance = null;

    public static Map<String, Bitmap> iconCache = new HashMap<>();

    public static boolean initialized = false;

    public static Map<String, List<String>> pathsByKey = new HashMap<>();

    public static Map<String, Boolean> flagCache = null;

    public static ExtAppReceiver session = null;

    public static ApplicationInfo appInfo = null;

    public static String cachedValue = "";

    public static long lastCheckTime = 0L;

    public static int status = -1;

    /**
     * Wrapped with synchronizedMap so that single get and put calls are thread-safe. Iterating it
     * still needs a synchronized block on the map.
     */
    public static final Map<String, AppInfo2> itemCache = Collections.synchronizedMap(new HashMap<>());

    public static Map<String, String> valueMap = new HashMap<>();

    public boolean pending;

    public Context context = null;

    public VersionManager popupManager = VersionManager.getInstance();

    private GameUtil() { }

    /**
     * Accepts names ending in ".apk" exactly; ".APK" is rejected because the check is
     * case-sensitive.
     */
    public static class ApkNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) { return name.endsWith(".apk"); }
    }

    public static class ApkExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) { return filename.endsWith(".apk"); }
    }

    /**
     * Behaves the same as the other two apk filters.
     */
    public static class ApkSuffixFilter implements FilenameFilter {
        @Override
        public boolean accept(File file, String name) {
            return name.endsWith(".apk");
        }
    }

    /**
     * Bitmap cache whose budget is counted in kilobytes, so maxSize must use the same unit.
     */
    public static class BitmapLruCache extends LruCache<String, Bitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        // size in kilobytes
        @Override
        public int sizeOf(String key, Bitmap value) {
            // For example, rowBytes 400 times height 100 gives 40000 bytes, which counts as 39 KB.
            // Integer division truncates, so a bitmap under 1024 bytes counts as 0 and is never
            // charged against the budget.
            int byteSize = value.getRowBytes() * value.getHeight();
            return byteSize / 1024;
        }
    }

    /**
     * Runnable that forwards a provider-style call to d() on a later thread or post.
     */
    public static class IntentLaunchTask implements Runnable {
        public final String authority;
        public final Context context;
        public final String method;
        public final Intent bundle;

        public IntentLaunchTask(String authority, Context context, String method, Intent bundle) {
            this.authority = authority;
            this.context = context;
            this.method = method;
            this.bundle = bundle;
        }

        public void run() {
            // Skips the call entirely when the authority is null or empty.
            if (!TextUtils.isEmpty(this.authority)) {
                GameUtil.d(this.context, this.authority, this.method, this.bundle);
            }
        }
    }

    /**
     * Sets up VersionManager with this context, then records the login_multi flag.
     */
    public static class TrialDialogTask implements Runnable {
        public final Context context;

        public TrialDialogTask(Context context) {
            this.context = context;
        }

        public void run() {
            VersionManager cloudSyncManager = VersionManager.getInstance();
            cloudSyncManager.setContext(this.context);
            GameUtil.e("onClickRight: popTrialDialog");
            cloudSyncManager.checkLimit(6000, 6000);

            // The flag is written after checkLimit returns, so it is set even if no dialog ends up
            // showing.
            SpM.putBoolean(this.context, "ext_app_info", "login_multi", true);
        }
    }

    // Disables the hello activity component unless it is already disabled
    public static void checkHelloActivityState(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName name = new ComponentName(context, HelloActivity.class);
        int componentEnabledSetting = packageManager.getComponentEnabledSetting(name);
        LogUtil.d("GameUtil", "checkHelloActivityState: componentName=" + name + ", " + componentEnabledSetting);
        // Only DEFAULT or ENABLED states are changed, so a disabled state is never touched and the
        // call is idempotent.
        if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            // DONT_KILL_APP keeps the running process alive when the component state changes.
            packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @NonNull
    /**
     * The app's name from the package manager, or null without info.
     */
    public static String getAppLabel(ApplicationInfo appInfo, PackageManager pm) {
        if (appInfo == null || pm == null) {
            return null;
        }
        return appInfo.loadLabel(pm).toString();
    }

    /** The name of an installed package, or the package name when it is not installed. */
    public static String getAppName(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            return getAppLabel(pm.getApplicationInfo(pkg, 0), pm);
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    /**
     * A click on one of the app's notifications that opened a screen: reported as the service does
     * for the notification bar's statistics action.
     */
    public static void reportNotificationClick(Context context, String notification, int index) {
        com.example.bytedancebi.BiReport.builder().putKey("da_push_position", "notification_bar")
                .putKey("da_push_type", String.valueOf(notification)).putKey("da_push_id", index)
                .putKey("da_push_source", "source_self").apply("da_click_notification");
    }

    /**
     * Refreshes the signed-in user's stored info (the USERINFO preferences) from the server:
     * posts the stored user's request and saves what comes back. Runs on the caller's thread.
     */
    public void loadUserInfo(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String request = com.mibelor.dualaid.shortcut.UserUtil.getInstance().getUserInfoFromPrefsString(sp, context);
        if (TextUtils.isEmpty(request)) {
            return;
        }
        try {
            String response = com.mibelor.dualaid.shortcut.NetworkRequester.postSync(
                    com.galtenor.kxqp.util.CommonData.userInfoUrl,
                    com.mibelor.dualaid.util.enc.AES.encryptString(request));
            if (TextUtils.isEmpty(response)) {
                return;
            }
            String json = com.mibelor.dualaid.util.enc.AES.decryptString(response,
                    com.galtenor.kxqp.util.CommonData.AESKey);
            if (!TextUtils.isEmpty(json)) {
                com.mibelor.dualaid.shortcut.UserUtil.parseAndSaveUserInfo(context, new JSONObject(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the Alipay page of the payment (an alipays:// link); false when nothing opened it. */
    public static boolean startAlipayPage(android.app.Activity activity, String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(param));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Starts the installed app's launcher screen (in a new task when asked); false when it can't. */
    public static boolean launchApp(android.app.Activity activity, String pkg, boolean newTask) {
        android.content.Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        if (newTask) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Whether the cloning engine (the platform, "pt") has been loaded in this process. */
    public static boolean isPtLoaded() {
        return com.mibelor.dualaid.process.VL.isVmLoaded();
    }

    public static boolean isVmLoaded() {
        return com.mibelor.dualaid.process.VL.isVmLoaded();
    }

    public static Intent getPayVipIntent(Context context) {
        Intent intent = new Intent();
        if (GlobalConfig.isNewPayEnabled(context)) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else if (MJBManager.isMemberBuild()) {
            intent.setComponent(new ComponentName(context, "com.bfire.da.nui.module.member.ui.BuyMemberActivity"));
        } else if (MJBManager.isMirrorBuild()) {
            intent.setComponent(new ComponentName(context, "com.yyong.mirror.personal.pay.VipActivity"));
        } else {
            intent.setClass(context, PayVipActivity.class);
        }
        return intent;
    }

    /** A mobile phone number: eleven digits. */
    public static boolean isValidPhone(String phone) {
        return phone != null && com.mibelor.dualaid.account.LoginFragment.isPhoneNumber(phone);
    }

    /** The VIP state is read again (the cached one goes), after a trial or ticket changed it. */
    public static void refreshVipState(Context context) {
        com.mibelor.dualaid.shortcut.VipManager.refreshVipState();
    }

    /** The pay page's intent, the same as getPayVipIntent. */
    public static Intent createPayIntent(Context context) {
        return getPayVipIntent(context);
    }

    /** Whether the add list is on screen. */
    public static volatile boolean addGamePageVisible;

    public static void setAddGamePageVisible(boolean visible) {
        addGamePageVisible = visible;
    }

    /**
     * The add list's installed apps as the last scan saw them: those uninstalled since then, and
     * entries without a package, are dropped.
     */
    public static void prepareLocalList(Context context, List<AppInfo2> list) {
        dropUninstalled(context, list);
    }

    /** The add list's hot apps: as prepareLocalList, only the installed ones stay. */
    public static void prepareWhiteList(Context context, List<AppInfo2> list) {
        dropUninstalled(context, list);
    }

    private static void dropUninstalled(Context context, List<AppInfo2> list) {
        PackageManager pm = context.getPackageManager();
        list.removeIf(app -> {
            if (app == null || TextUtils.isEmpty(app.packageName)) {
                return true;
            }
            try {
                pm.getApplicationInfo(app.packageName, 0);
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        });
    }

    /** Stops pkg in every space of the cloning engine, so that its files can be replaced. */
    public void releasePackage(String pkg) {
        Context context = anyContext();
        for (int uid = 0; uid < PlatSdk.getMaxSpaceNum(context); uid++) {
            PlatSdk.stopPackage(context, pkg, uid);
        }
    }

    public static void openWebView(Context context, String url, String source) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", url);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("from", source);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Precondition: context must really be an Activity, or the cast on the next line throws
        // ClassCastException after the activity has already started.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * A null activity is a silent no-op.
     */
    public static void startLoginActivity(Activity activity, Map<String, Object> params) {
        if (activity == null){
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        if(params != null) {
            if (params.containsKey("payPreToLogin")){
                // The value must be a non-null Boolean, or unboxing throws an exception.
                intent.putExtra("payPreToLogin", (boolean)params.get("payPreToLogin"));
            }
            // The value must be a String, or the cast throws ClassCastException. An empty or null
            // value is not added.
            String from = (String) params.get("from");
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("from", from);
            }
        }
        activity.startActivity(intent);
        // An enter animation of 0 means the new screen appears with no entry animation.
        activity.overridePendingTransition(0, R.anim.slide_right_out);
    }

    public static native Bundle A0(Context context, String authority, String method, Intent intent);

    public static native String A1(Context context, String packageName);

    public static native boolean B(String packageName);

    public static native ArrayList<String> B0(Context context);

    public static native boolean B1(Context context, String packageName);

    public static native String C(String value);

    public static native ArrayList<String> C0(Context context, boolean flag);

    public static native Drawable C1(Context context, String packageName);

    public static native boolean D(Context context);

    public static native SparseArray<String> D0(Context context, boolean force);

    public static native Drawable D1(ApplicationInfo info, PackageManager pm);

    public static native List<String> E(Context context);

    public static native List<Integer> E0(String list);

    public static native Drawable E1(ResolveInfo info, PackageManager pm);

    public static native String F0(ApplicationInfo info);

    public static native String F1(ApplicationInfo info, PackageManager pm);

    public static native String G(Context context, String key);

    public static native String G0(PackageInfo info);

    public static native String G1(ResolveInfo info, PackageManager pm);

    public static native int H(Context context);

    public static native int H0(Context context);

    public static native String H1(String path);

    public static native int I(String first, String second) throws Exception;

    public static native String I0(Context context);

    public static native String I1(Context context);

    public static native int J0();

    public static native int K0(Context context, String key);

    public static native AppInfo2 M(Context context, String key, String value, String extra);

    public static native String M0(int value);

    public static native void O(String path);

    public static native String O0(Context context, String key);

    public static native void P(Context context, String key, int value);

    public static native void P1(Context context, String key, int value);

    /** Whether some activity on the device takes the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static native String Q0(ApplicationInfo info);

    public static native boolean Q1(Context context, AppInfo appInfo);

    public static native Bitmap R(Context context, Drawable drawable, String text, int size);

    public static native String R0(PackageInfo info);

    public static native boolean R1(Context context, AppInfo appInfo, boolean flag);

    public static native Bitmap S(Drawable drawable);

    public static native List<String> S0();

    public static native int S1(String value);

    public static native Bitmap T(Drawable drawable, int color);

    public static native void T1(Context context);

    public static native Bitmap U(Drawable drawable, String text, int size);

    public static native void U1(Context context, int value);

    public static native Bitmap V(Drawable drawable, String text, int size, int index);

    public static native String V0(Context context, String key);

    public static native Bitmap W(Bitmap bitmap, int size, Context context);

    public static native Uri W0(Context context, File file);

    public static native Bitmap X(Bitmap bitmap, int size, Context context);

    public static native int X0(Context context, String key);

    public static native void X1(Context context);

    public static native int Y(Context context, String key);

    public static native void Y1(Context context, boolean flag);

    public static native int Z(Context context, String key, boolean flag);

    public static native LruCache<String, Bitmap> Z0();

    public static native void Z1(Bitmap bitmap, String key);

    public static native void a(Context context, long time);

    public static native String a0(Context context, String key);

    public static native void a2(Context context, String key, int value);

    public static native void b(GameUtil gameUtil, Context context, PMW pmw, int index, int max);

    public static native String b0(Context context, String key, boolean flag);

    public static native boolean b1(Context context, int value);

    public static native void b2(Context context, String key, String value);

    public static native void c(GameUtil gameUtil, Context context, Runnable runnable);

    public static native String c0(Context context, String key);

    public static native void c2(boolean flag);

    public static native Bundle d(Context context, String authority, String method, Intent intent);

    public static native int d0(Context context, String key);

    public static native void d2(boolean flag);

    // Writes a message to the log.
    public static void e(String message) {
        LogUtil.debug("GameUtil", message);
    }

    /** The accessor that GameUtil$4 uses for e. */
    static void access$5700(String message) {
        e(message);
    }

    public static native String e0(Context context);

    public static native void e1(Context context);

    public static native String f0(Context context, String key);

    public static native void f1(Context context, int width, int height);

    public static native int f2(Context context, String key);

    public static native String g0(Context context, String key);

    public static native boolean g1(Context context, String key);

    public static native int g2(String value);

    public static native String getAppRootDir(Context context);

    public static native long getFreeSpace(File file);

    public static native String h0(Context context, String key);

    public static native boolean h1(Context context, String key);

    public static native String i0(String value);

    public static native boolean i1(Context context, String key);

    public static native PackageInfo j0(Context context, String packageName);

    public static native boolean j1(Context context, String key, boolean flag);

    public static native void j2(Activity activity);

    public static native List<String> k0(Context context, String packageName);

    public static native boolean k1(String value);

    public static native String l0(Context context, String key, int value);

    public static native boolean l1(int value);

    public static native void l2(Context context);

    public static native Bitmap m0(Drawable drawable);

    @RequiresApi(api = 23)
    public static native boolean m1(Context context);

    public static native Bitmap n0(Context context, String packageName);

    public static native boolean n1();

    public static native boolean o1(Context context, String key);

    public static native void p(Context context);

    public static native boolean p1(Context context, String key);

    public static native void q(ImageView imageView, boolean grayed);

    public static native String q0(Context context, String prefix, String packageName, String version);

    public static native boolean q1(Context context, int value);

    public static native void r(Context context, List<AppInfo2> list);

    public static native boolean r1(String path);

    public static native void s(Context context, List<AppInfo2> list);

    public static native int s0(Context context);

    public static native void saveVersionToFileByKey(Context context, String key, String value);

    public static native void t(Context context, List<AppInfo2> list, boolean flag);

    public static native Bundle t0(Context context, String authority, String method, Intent intent);

    public static native boolean t1();

    public static native Bundle u0(Context context, String authority, String method, Intent intent, boolean flag);

    public static native boolean u1(String value);

    public static native String v0(Context context, String key);

    public static native boolean v1(Context context, String key);

    public static native void w1(Context context, long time);

    /**
     * Presumably returns the shared instance. The private constructor means the instance can only
     * be created from here or native code.
     */
    public static native GameUtil x0();

    private native void x1(Context context, PMW pmw, int index, int max);

    public static native boolean y(Context context, AppInfo appInfo);

    private native void y1(Context context, Runnable runnable);

    public static native boolean z(Context context, String key);

    public static native int z0(Context context, String key);

    public static native Drawable z1(Context context, String packageName);

    public native void F(ArrayList<AppInfo> appInfos, Context context);

    public native void J(File source, File dest) throws Exception;

    public native boolean J1(Context context, String key, int value);

    public native boolean K(String path);

    public native int K1();

    public native boolean L(String first, String second);

    public native JSONObject L0(Context context);

    public native Bitmap L1(Bitmap first, Bitmap second);

    public native Bitmap M1(Bitmap first, Bitmap second, Integer alpha);

    public final native void N(Context context, int value, boolean flag, String key);

    public native String N0(Context context);

    public native void N1(String filePath, String message, boolean append);

    public native boolean O1();

    public native String P0(Context context);

    public final native int T0(String text, Paint paint);

    public native int U0(String text, Paint paint);

    public native void V1(Context context);

    public native int W1();

    public native boolean a1(Context context);

    public native boolean c1(Context context);

    /** The MD5 of the file's content (lower-case hex), or null when it can't be read. */
    public String computeFileMd5(String path) {
        return Md5Util.getFileMd5(new File(path));
    }

    /**
     * Whether the clone's files at path are locked: FileLockManager keeps a "path.lock" file
     * while it holds the lock and deletes it on release.
     */
    public static boolean isPathLocked(String path) {
        return !TextUtils.isEmpty(path) && new File(path + ".lock").exists();
    }

    /**
     * A device that runs 64-bit code only (no 32-bit ABI): there the app itself runs 64-bit and
     * starts 64-bit clones directly, without the 64-bit helper package.
     */
    public static boolean isSpecialDevice() {
        return android.os.Build.SUPPORTED_32_BIT_ABIS.length == 0;
    }

    /** Whether the package is cloned into more than one user space. */
    public static boolean isMultiUserEnabled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        int count = 0;
        for (int uid = 0; uid <= com.mibelor.dualaid.PlatSdk.getUserCount(context); uid++) {
            if (com.mibelor.dualaid.PlatSdk.getInstance().isInstalled(context, pkg, uid)) {
                count++;
            }
        }
        return count > 1;
    }

    /** The icon with the badge drawn over its lower right corner (the badge at most half its size). */
    public Bitmap mergeIconBadge(Bitmap icon, Bitmap badge) {
        if (icon == null || badge == null) {
            return icon;
        }
        Bitmap out = icon.copy(Bitmap.Config.ARGB_8888, true);
        int size = Math.min(Math.min(badge.getWidth(), badge.getHeight()), out.getWidth() / 2);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Rect dst = new android.graphics.Rect(out.getWidth() - size, out.getHeight() - size,
                out.getWidth(), out.getHeight());
        canvas.drawBitmap(badge, null, dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    public final native boolean d1(String path);

    public native void e2(ConfigListener configListener);

    public final native boolean f(Context context, String key, String value, boolean flag);

    public final native boolean g(Context context, String key, String value, boolean flag);

    /** The apk's main and sub channel, as the bind and feedback requests carry them. */
    public int getApkMainCh() {
        return com.mibelor.dualaid.uuu.info.DAI.getApkMainCh(anyContext());
    }

    public int getApkSubCh() {
        return com.mibelor.dualaid.uuu.info.DAI.getApkSubCh(anyContext());
    }

    public native int getCompVersion();


    public native String getInfoFromFile(Context context, String iniName);

    public native int getOTAVersion();

    /** The device's total memory with its unit (e.g. "3.69GB"). */
    public String getTotalMemory() {
        return com.galtenor.kxqp.info.PhoneInfoUser.getTotalMemory(false);
    }

    public final native boolean h(Context context, String key, int value, boolean flag);

    public native void h2(Context context);

    @Deprecated
    public native void i(Context context);

    public native boolean isTop(Context context);

    public native void j(Context context, int value);

    public native void k(Context context, AppInfo appInfo);

    public native void l(Context context, AppInfo appInfo, boolean flag);

    public native JSONObject m(Context context, JSONObject jsonObject);

    public native void m2(Context context);

    public native boolean n(String path, Context context);

    public final native void n2(Context context, boolean flag);

    public final native void o(Context context);

    public native String o0(Context context);

    public native void o2(Context context, Runnable runnable);

    public native String p0(Context context, String key);

    public final native void p2(Context context, PMW pmw, int index, int max);

    public native String r0(String value);

    public native boolean s1(Context context, String key);


    public native void u(Context context, String key);

    public native void v(Context context, String key, int value);

    public native void w(Context context, String key, int value, boolean flag);

    /** Told when the server switches the source-dir jar on (LoadSourceDirTask); its body is not known. */
    public native void onSourceJarEnabled(Context context);

    public native String w0(String value);

    public native void x(Context context);

    public native String y0(Context context);


    /** The shared instance (x0 is its native form). */
    public static GameUtil getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GameUtil();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    // The forms that InitialData and InitFactory call.

    /** Makes sure the platform (the cloning engine's VM) is loaded for this process. */
    public void ensureVm(Context context) {
        loadPlatform(context);
    }

    /** The ad plugins run inside the platform, so setting them up loads it. */
    public void initPlugins(Context context) {
        loadPlatform(context);
    }

    /** The app's root folder for its own files, ending with a separator. */
    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /** Where the installed package pkg keeps its apk, or null when it is not installed. */
    public String getLocalSavePath(String pkg) {
        try {
            return anyContext().getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the cached app icons, so they are drawn again. */
    public void clearCache(Context context) {
        synchronized (iconCache) {
            iconCache.clear();
        }
        getIconCache().evictAll();
    }

    public static Drawable loadIcon(ApplicationInfo info, PackageManager pm) {
        return info.loadIcon(pm);
    }

    /** The drawable drawn into a bitmap of its own size (at least 1 x 1). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null) {
            return ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Saves the version of a component (the platform plugin or an ad jar) under its name. */
    public static void saveComponentVersion(Context context, String version, String name) {
        SpM.put(context, "component_version", name, version);
    }

    /** The saved version of component name, 0 when none was saved. */
    public static int getVersionByName(Context context, String name) {
        try {
            return Integer.parseInt(SpM.getString(context, "component_version", name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The saved version of component name as text ("0" when none was saved). */
    public String getVersionString(String name) {
        return String.valueOf(getVersionByName(anyContext(), name));
    }


    /** The over-the-air version, the apk's main and sub channel, as the user requests carry them. */
    public int getOtaVersion() {
        return com.mibelor.dualaid.uuu.info.DAI.getOTAVersion(anyContext());
    }

    public int getChannelId() {
        return com.mibelor.dualaid.uuu.info.DAI.getApkMainCh(anyContext());
    }

    public int getSubChannelId() {
        return com.mibelor.dualaid.uuu.info.DAI.getApkSubCh(anyContext());
    }

    private Context anyContext() {
        return context != null ? context : GlobalConfig.getContext();
    }

    /** Adds the AB test group and the theme style to a request. */
    public void addExtraParams(Context context, JSONObject json) {
        try {
            json.put("abTestType", GlobalConfig.getAbTestType(context));
            json.put("style", GlobalConfig.getStyleId(context));
        } catch (org.json.JSONException ignored) {
        }
    }

    /** The cache of app icons, keyed "&lt;package&gt;_&lt;uid&gt;", sized to an eighth of the memory (in KB). */
    public static LruCache<String, Bitmap> getIconCache() {
        if (bitmapCache == null) {
            synchronized (lock) {
                if (bitmapCache == null) {
                    bitmapCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
                }
            }
        }
        return bitmapCache;
    }

    /**
     * The version code of an installed package, or of the apk file at that path; 0 when neither
     * is there.
     */
    public static int getVersionCode(Context context, String packageOrPath) {
        if (TextUtils.isEmpty(packageOrPath)) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageOrPath, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (new File(packageOrPath).isFile()) {
                PackageInfo info = pm.getPackageArchiveInfo(packageOrPath, 0);
                return info == null ? 0 : info.versionCode;
            }
            return 0;
        }
    }

    /** A content uri of the file through the app's file provider (ZmFileProvider). */
    public static Uri getUriForFile(Context context, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".ZmFileProvider", file);
    }

    /** Whether the app at this list index may start (l1 is its native form). */
    public static boolean isLaunchEnabled(int index) {
        return l1(index);
    }

    /** Takes the context once; later calls keep the first. */
    public void init(Context context) {
        if (this.context == null) {
            setContext(context);
        }
        initialized = true;
    }

    /** The path of an app's apk, or null without info. */
    public static String getSourceDir(ApplicationInfo info) {
        return info == null ? null : info.sourceDir;
    }

    public static String getPackageSourceDir(PackageInfo info) {
        return info == null ? null : getSourceDir(info.applicationInfo);
    }

    /** The path an app (in the cloning engine) runs from: its apk as the engine reports it. */
    public static String getPathFrom(ApplicationInfo info) {
        return getSourceDir(info);
    }

    /** The launcher icon of the installed package pkg, or null when it is not installed. */
    public static Drawable getAppIcon(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            return loadIcon(pm.getApplicationInfo(pkg, 0), pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The packages cloned into the app's spaces, each once, in space order. The flag that callers
     * pass (false from ReportReceiver) is not told apart.
     */
    public static ArrayList<String> getGamePackages(Context context, boolean flag) {
        ArrayList<String> packages = new ArrayList<>();
        PlatSdk sdk = PlatSdk.getInstance();
        for (Integer uid : sdk.getUsedSpaces(context)) {
            for (String pkg : sdk.getInstalledPackages(context, uid)) {
                if (!packages.contains(pkg)) {
                    packages.add(pkg);
                }
            }
        }
        return packages;
    }

    /** The packages a clean never stops: the app's own companions and the system's. */
    public static List<String> getExcludedPackages(Context context) {
        List<String> list = new ArrayList<>(Arrays.asList(ignoredPackages));
        list.addAll(Arrays.asList(systemPackages));
        return list;
    }

    private final List<Runnable> pendingUntilLoaded = new ArrayList<>();

    /** Runs r once the platform (the cloning engine) is loaded, at once when it already is. */
    public void runWhenLoaded(Context context, Runnable r) {
        if (r == null) {
            return;
        }
        if (isPtLoaded()) {
            r.run();
            return;
        }
        synchronized (pendingUntilLoaded) {
            pendingUntilLoaded.add(r);
        }
    }

    /** Loads the platform for this process and runs what waited for it once it is loaded. */
    public void loadPlatform(Context context) {
        init(context);
        com.mibelor.dualaid.process.VL.load(context);
        e("loadPlatform: loaded = " + isPtLoaded());
        if (!isPtLoaded()) {
            return;
        }
        List<Runnable> waiting;
        synchronized (pendingUntilLoaded) {
            waiting = new ArrayList<>(pendingUntilLoaded);
            pendingUntilLoaded.clear();
        }
        for (Runnable r : waiting) {
            r.run();
        }
    }

    // ---- the game plugin: an outside app (stored as "ext_app_info" pkg) that can run clones ----

    /** Whether the package pkg (the game plugin) is installed on the device. */
    public static boolean isPluginInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the apk at path is started through the game plugin: the plugin is installed and switched on. */
    public static boolean isPluginInstalled(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return getInstance().isPluginEnabled(getInstance().anyContext());
    }

    /** Whether the clone app is to start with the game plugin and the plugin is there for it. */
    public static boolean isPluginReady(Context context, com.mibelor.dualaid.shortcut.AppInfo app) {
        return app != null && app.withPlugin && isPluginInstalled(app.getPath());
    }

    /** Whether the package pkg starts through the game plugin (the value ShortCutActivity logs). */
    public boolean getPluginStatus(String pkg) {
        return isPluginInstalled(getLocalSavePath(pkg));
    }

    /** The outside package that starts the clone of pkg in space uid: the installed game plugin, else "". */
    public static String getLaunchPkgName(Context context, String pkg, int uid) {
        String extPkg = SpM.getString(context, "ext_app_info", "pkg", "");
        return isPluginInstalled(context, extPkg) ? extPkg : "";
    }

    /** Whether a process named processName (such as the plugin's ":platform.gameplugin") runs. */
    public boolean isPluginRunning(Context context, String processName) {
        return findPid(context, processName) > 0;
    }

    /** The pid of the engine's process (this app's ":platform" process), or 0 when it does not run. */
    public int getRpid() {
        Context context = anyContext();
        return context == null ? 0 : findPid(context, context.getPackageName() + ":platform");
    }

    private static int findPid(Context context, String processName) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                if (TextUtils.equals(info.processName, processName)) {
                    return info.pid;
                }
            }
        }
        return 0;
    }

    /** Forgets the plugin state read earlier, so that it is read again from "ext_app_info". */
    public void clearPluginState(Context context) {
        status = -1;
    }

    private java.lang.ref.WeakReference<Activity> attachedActivity;

    /** The shortcut screen that is starting a clone; the engine shows its windows over it. */
    public void attachActivity(Activity activity) {
        setContext(activity);
        attachedActivity = new java.lang.ref.WeakReference<>(activity);
    }

    public Activity getAttachedActivity() {
        return attachedActivity != null ? attachedActivity.get() : null;
    }

    /** Lets go of activity once it stops, if it is the one attached. */
    public static void releasePlugin(Activity activity) {
        GameUtil gameUtil = getInstance();
        if (gameUtil.attachedActivity != null && gameUtil.attachedActivity.get() == activity) {
            gameUtil.attachedActivity = null;
        }
    }

    /** Drops the cached icons of apps that are no longer installed. */
    public void checkCacheIcons(Context context) {
        PackageManager pm = context.getPackageManager();
        synchronized (iconCache) {
            for (String pkg : new ArrayList<>(iconCache.keySet())) {
                try {
                    pm.getPackageInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException ex) {
                    iconCache.remove(pkg);
                }
            }
        }
    }

    /** Reports the apps the user installed (the ones that are not system apps). */
    public void reportInstalledApps(Context context) {
        JSONArray apps = new JSONArray();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !context.getPackageName().equals(info.packageName)) {
                apps.put(info.packageName);
            }
        }
        e("reportInstalledApps: " + apps.length());
        com.mibelor.dualaid.shortcut.EventTracker.getInstance().newEvent()
                .setDescription("installed apps").setExtra(apps.toString()).sendNow(context);
    }

    /**
     * The helper (ext) apps whose broadcasts the app takes: the one stored under "ext_app_info"
     * and the app's own 64-bit companion package.
     */
    public static ArrayList<String> getExtAppPackages(Context context) {
        ArrayList<String> list = new ArrayList<>();
        String pkg = SpM.getString(context, "ext_app_info", "pkg", "");
        if (!TextUtils.isEmpty(pkg)) {
            list.add(pkg);
        }
        String companion = context.getPackageName() + ".b64";
        if (!list.contains(companion)) {
            list.add(companion);
        }
        return list;
    }

    /** The picture that flies onto the home screen when a copy's shortcut is made: the app's icon. */
    public static int getFlyIconRes(Context context) {
        return context.getApplicationInfo().icon;
    }

    /** A time the account server sends as text (seconds); 0 when it is empty or no number. */
    public static int parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return Integer.parseInt(time.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the game plugin is switched on and installed (apps then start through it). */
    public boolean isPluginEnabled(Context context) {
        if (context == null) {
            return false;
        }
        boolean enabled;
        try {
            enabled = SpM.getInt(context, "ext_app_info", "enabled", -1) == 1;
        } catch (ClassCastException e) {
            enabled = SpM.getBoolean(context, "ext_app_info", "enabled", false);
        }
        return enabled && isPluginInstalled(context, SpM.getString(context, "ext_app_info", "pkg", ""));
    }

    /**
     * Whether a launcher shortcut named name can be added or removed through the launcher's
     * broadcasts, which launchers take only before Android 8.
     */
    public static boolean canAddShortcut(Context context, String name) {
        return context != null && !TextUtils.isEmpty(name)
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O;
    }

    /** The list of cloned apps changed: the screens that show it read it again. */
    public static void updateAppCache(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_APP_STATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", VersionManager.TYPE_REFRESH);
        intent.putExtra("refreshtype", 2);
        context.sendBroadcast(intent);
    }

    // ---- what the long-press menu of the main grid uses ----

    /** The version code of the apk at apkPath, 0 when it can't be read. */
    public static int getApkVersion(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return 0;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** Whether pkg is installed on the device as split apks (a base apk and its splits). */
    public static boolean isMultiApk(Context context, String pkg) {
        try {
            String[] splits = context.getPackageManager().getApplicationInfo(pkg, 0).splitSourceDirs;
            return splits != null && splits.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Where the app keeps a downloaded apk of pkg (the app's own cache of apks). */
    public static String getCachedApkPath(Context context, String pkg) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        return versionManager.getCachePath() + "game_res/3rd/apk/" + pkg + ".apk";
    }

    /** The MD5 (hex) of the file at path, null when there is none. */
    public String getFileMd5(String path) {
        return TextUtils.isEmpty(path) ? null : com.mibelor.dualaid.shortcut.interstitial.Md5Util.getFileMd5(new File(path));
    }

    /** The bitmap of an icon chosen for an app. */
    public static Bitmap createIconBitmap(BitmapDrawable drawable) {
        return drawable == null ? null : drawableToBitmap(drawable);
    }

    /** The icon of the clone of pkg in space uid, drawn from drawable. */
    public static Bitmap loadAppIcon(Context context, BitmapDrawable drawable, String pkg, int uid) {
        return createIconBitmap(drawable);
    }

    /** icon with count drawn in a red dot at its top right corner. */
    public static Bitmap drawCountBadge(Bitmap icon, int count, Context context) {
        if (icon == null) {
            return null;
        }
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        float radius = result.getWidth() / 6f;
        float cx = result.getWidth() - radius;
        float cy = radius;
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.RED);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextSize(radius * 1.2f);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        String text = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        return result;
    }

    /** The icon of the installed app pkg, or null when it isn't installed. */
    public static Drawable getDrawableFromApk(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }

    /** The icon of the installed app pkg as a bitmap, or null when it isn't installed. */
    public static Bitmap getBitmapFromApk(Context context, String pkg) {
        Drawable drawable = getDrawableFromApk(context, pkg);
        return drawable == null ? null : drawableToBitmap(drawable);
    }

    /** The drawable behind the grid's app icons of the current skin; 0: the layout's own. */
    public static int getAppBgDrawable(Context context) {
        return 0;
    }

    /** Whether a launch may show an app's launch ad (whether it has one is the engine's answer). */
    public static boolean isAdEnabled() {
        return true;
    }

    /**
     * Whether the app tools' dialog hands out the collected log text instead of a copy of the
     * app's apk: while the debug trace is written to a file.
     */
    public static boolean isLogExportEnabled() {
        return com.mibelor.dualaid.uuu.ATFU.traceMode == com.mibelor.dualaid.uuu.ATFU.DebugTraceMode.FILE;
    }

    /** Whether the recommendation icons stop animating once the grid is gone. */
    public static boolean shouldStopRecAnim() {
        return true;
    }

    /**
     * Repairs the clone of app: stops it and installs it again into its space from the installed
     * app. False when that install fails.
     */
    public static boolean refreshApp(Context context, com.mibelor.dualaid.shortcut.AppInfo app) {
        if (context == null || app == null || TextUtils.isEmpty(app.getAppPackageName())) {
            return false;
        }
        PlatSdk.stopPackage(context, app.getAppPackageName(), app.getUid());
        return PlatSdk.getInstance().installPackage(context, null, app.getAppPackageName(), app.getUid());
    }

    /**
     * Puts a launcher shortcut for app (its name and icon) that starts it through ShortCutActivity,
     * with the extras that the shortcut screen reads.
     */
    public void saveAppInfo(Context context, com.mibelor.dualaid.shortcut.AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, "com.mibelor.dualaid.ShortCutActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gameid", app.getGameId());
        intent.putExtra("savePath", app.getPath());
        intent.putExtra("gamelib", app.getAppPackageName());
        intent.putExtra("flag", app.getFlag());
        intent.putExtra("user", app.getUid());
        String name = TextUtils.isEmpty(app.getAppName()) ? app.getAppPackageName() : app.getAppName();
        Bitmap icon = app.getAppIcon();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            android.content.pm.ShortcutManager manager = context.getSystemService(android.content.pm.ShortcutManager.class);
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return;
            }
            android.content.pm.ShortcutInfo.Builder builder = new android.content.pm.ShortcutInfo.Builder(context,
                    app.getAppPackageName() + "_" + app.getUid())
                    .setShortLabel(name)
                    .setIntent(intent);
            builder.setIcon(icon != null ? android.graphics.drawable.Icon.createWithBitmap(icon)
                    : android.graphics.drawable.Icon.createWithResource(context, context.getApplicationInfo().icon));
            // The launcher's answer to the pin request goes to ShortCutReceiver.
            Intent pinned = new Intent(context.getPackageName() + ".action_add_shortcut")
                    .setClassName(context, "com.galtenor.kxqp.receiver.ShortCutReceiver")
                    .putExtra("pkg", app.getAppPackageName())
                    .putExtra("uid", app.getUid())
                    .putExtra("shortcut_name", name);
            android.app.PendingIntent callback = android.app.PendingIntent.getBroadcast(context,
                    (app.getAppPackageName() + "_" + app.getUid()).hashCode(), pinned,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
            manager.requestPinShortcut(builder.build(), callback.getIntentSender());
        } else {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            if (icon != null) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
            context.sendBroadcast(shortcut);
        }
    }

    /** The name of the first space that holds a clone of pkg ("Space N"), or "" when none does. */
    public static String getSpaceName(String pkg) {
        Context context = GlobalConfig.getContext();
        if (context == null || TextUtils.isEmpty(pkg)) {
            return "";
        }
        for (int uid : PlatSdk.getInstance().getUsedSpaces(context)) {
            if (PlatSdk.getInstance().isInstalled(context, pkg, uid)) {
                return context.getString(R.string.core_space_number, uid + 1);
            }
        }
        return "";
    }

    /** Whether the package is installed on the device and enabled. */
    public static boolean isAppInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return info != null && info.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the package is on the device; with includeDisabled also a disabled one or one kept
     * with its data after an uninstall.
     */
    public static boolean isAppAvailable(Context context, String pkg, boolean includeDisabled) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        int flags = includeDisabled
                ? android.content.pm.PackageManager.MATCH_DISABLED_COMPONENTS | android.content.pm.PackageManager.MATCH_UNINSTALLED_PACKAGES
                : 0;
        try {
            for (android.content.pm.PackageInfo info : context.getPackageManager().getInstalledPackages(flags)) {
                if (pkg.equals(info.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Opens the QQ group that the key names in the QQ app; nothing happens when no app takes it. */
    public static void joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package name under which the engine keeps a copy: the engine here keeps each copy under
     * its source app's package name, the one the list stores.
     */
    public static String resolvePackageName(Context context, String pkg) {
        return pkg;
    }

    /** Whether the app's helper has been set up (init was called) so lists can be built. */
    public static boolean isReady() {
        return initialized;
    }

    /** Sets the helper up off the main thread, then runs the task (on that thread). */
    public void runWhenReady(android.app.Application application, Runnable task) {
        com.galtenor.kxqp.util.ThreadUtil.runInBackground(() -> {
            init(application);
            task.run();
        });
    }

    /** The icon of a resolved activity. */
    public static Drawable loadIcon(ResolveInfo info, PackageManager pm) {
        return info.loadIcon(pm);
    }

    /** The label of a resolved activity as text. */
    public static String loadLabel(ResolveInfo info, PackageManager pm) {
        CharSequence label = info.loadLabel(pm);
        return label == null ? null : label.toString();
    }

    /**
     * The icon as the share list shows it for space uid: the host's own entries (uid below 0) and
     * the copies alike keep their icon; the space number comes as its own badge
     * (createNumberBitmap).
     */
    public static Bitmap decorateIcon(Bitmap icon, int uid, Context context) {
        return icon;
    }

    /** A round badge, a quarter of the icon's width, that shows number. */
    public static Bitmap createNumberBitmap(Bitmap icon, int number, Context context) {
        int size = Math.max(icon == null ? 0 : icon.getWidth() / 4,
                (int) (16 * context.getResources().getDisplayMetrics().density));
        Bitmap badge = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(badge);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFF6A00);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(size * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(String.valueOf(number), size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
        return badge;
    }

    /**
     * The package of the first app of this type in the app's list (1: the messaging app); null
     * without one, and for a share that names no type (-1), which goes to any clone.
     */
    public static String getPackageByType(int type) {
        Context context = getInstance().anyContext();
        if (context == null || type < 0) {
            return null;
        }
        ArrayList<com.mibelor.dualaid.shortcut.AppInfo> apps = com.galtenor.kxqp.ui.InitialData.getInstance(context).getAppsByType(type);
        return apps == null || apps.isEmpty() ? null : apps.get(0).getAppPackageName();
    }

    /**
     * The space that the engine keeps pkg's own (independent) copy in, which the share center
     * starts at once; -1 when pkg has none, as the engine here keeps no app in a space of its own.
     */
    public static int getVuid(String pkg) {
        return -1;
    }

    /** Takes the context that the saved component versions (jars) are read with. */
    public void loadJarVersions(Context context) {
        init(context);
    }

    /** The saved version of the jar of that name ("wx": the messaging share jar) as text, "0" without one. */
    public String getJarVersion(String name) {
        return getVersionString(name);
    }

    /**
     * A switch of the server's app configuration: "1" or "true" is on, "0" or "false" off; the
     * default when the server sent none.
     */
    public static boolean getBooleanConfig(Context context, String key, boolean def) {
        if (context == null) {
            return def;
        }
        String value = AdConfigUtil2.getConfigString(context, key, null);
        if (value == null) {
            return def;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
