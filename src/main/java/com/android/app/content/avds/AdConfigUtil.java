package com.android.app.content.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.bean.AdPubConfig;
import com.galtenor.kxqp.model.AdToNoAdBean;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.NewUserConfig;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.mibelor.dualaid.swipe.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 广告配置：服务器下发的公共配置（adService/ad/pubConfig：摇一摇、关闭按钮区域、黑名单、竞败回传地址...）
 * 和广告id配置的本地保存与读取，以及应用启动次数的统计。
 */
public class AdConfigUtil {

    private static final String TAG = "AdConfigUtil";
    private static final String SP_NAME = "ad_config";
    private static final String KEY_PUB_CONFIG = "pub_config";
    private static final String KEY_PULL_TIME = "pub_config_time";
    private static final String KEY_SUPPORT_PLAT = "support_plat";
    private static final String KEY_WX_LOGIN = "wx_login_success";
    private static final String KEY_HISTORY_LAUNCH = "launch_count_history";
    private static final String KEY_DAY_LAUNCH = "launch_count_day_";
    private static final String KEY_OTHER_LAUNCH = "launch_count_other";
    private static final String KEY_MM_LAUNCH = "launch_count_mm";
    /** 摇一摇配置在公共配置中的名字 */
    public static final String KEY_SHAKE = "shake";
    /** 插屏关闭按钮区域配置的名字 */
    public static final String KEY_INSERT_CLOSE_CLICK_AREA = "insert_close_click_area";
    /** 公共配置的刷新间隔 */
    private static final long PULL_INTERVAL = 60 * 60 * 1000L;
    /** 参与竞价的平台 */
    private static final int[] BIDDING_PLATS = {17, 31, 70};

    /**
     * This must stay volatile for the double-checked locking in getInstance. Without it, another
     * thread could see a partly built instance.
     */
    private static volatile AdConfigUtil instance;

    public static AdConfigUtil getInstance() {
        if (instance == null) {
            synchronized (AdConfigUtil.class) {
                if (instance == null) {
                    instance = new AdConfigUtil();
                }
            }
        }
        return instance;
    }

    /** 最近一次调用带来的应用 context，供不带 context 的 {@link #checkShakeForNewUser} 读取配置 */
    private static Context appContext;

    /**
     * Every read or write through here also stores the application context. checkShakeForNewUser
     * can only work after at least one such call.
     */
    private static SharedPreferences sp(Context context) {
        appContext = context.getApplicationContext();
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存服务器下发的各平台广告id
     */
    public void handleAdIdSetting(Context context, String data) {
        boolean saved = AvdIdManager.saveIds(context, data);
        Log.d(TAG, "handleAdIdSetting: saved = " + saved);
    }

    /**
     * 查询广告开关：超过刷新间隔（或 force）时在后台重新拉取公共配置
     */
    public void queryAdSwitcherNew(Context context, boolean force) {
        // The default of 0 means a fresh install always pulls on its first call.
        long last = sp(context).getLong(KEY_PULL_TIME, 0);
        // Because of Math.abs, a stored time more than an hour in the future, after the clock was
        // set back, also triggers a pull instead of blocking it.
        if (!force && Math.abs(System.currentTimeMillis() - last) < PULL_INTERVAL) {
            return;
        }
        // The pull runs off the caller's thread. The pull time only moves on a successful save, so
        // a failed pull retries on the next call.
        ThreadUtil.runInBackground(() -> pullAdPubConfig(context));
    }

    /**
     * 拉取广告公共配置（在调用线程上请求），成功时保存
     */
    public static boolean pullAdPubConfig(Context context) {
        // This request blocks the calling thread, so do not call it on the main thread.
        HttpURLConnection conn = null;
        try {
            // The path is appended directly to the host prefix, so the prefix must end with '/'.
            conn = (HttpURLConnection) new URL(CommonData.userIconServerHostUrlSsl + "adService/ad/pubConfig").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop stops when read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Only the "data" object is kept. A response without it counts as a failure and leaves
            // the old config and pull time in place.
            JSONObject data = new JSONObject(out.toString("UTF-8")).optJSONObject("data");
            if (data == null) {
                return false;
            }
            // The config and its pull time are written in one edit, so the refresh interval always
            // counts from a successful save.
            sp(context).edit().putString(KEY_PUB_CONFIG, data.toString())
                    .putLong(KEY_PULL_TIME, System.currentTimeMillis()).apply();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "pullAdPubConfig: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns null for a null context, nothing stored, or JSON that does not parse. Every reader
     * treats null as "no config".
     */
    private static JSONObject pubConfigJson(Context context) {
        if (context == null) {
            return null;
        }
        String json = sp(context).getString(KEY_PUB_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static AdPubConfig getAdPubConfig(Context context) {
        JSONObject json = pubConfigJson(context);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json.toString(), AdPubConfig.class);
    }

    /**
     * 摇一摇配置，按平台号分组
     */
    public static Map<Integer, List<ShakeBean>> getShakeBeanMap(Context context) {
        return getShakeBeanMap(context, KEY_SHAKE);
    }

    /**
     * 公共配置中名为 key 的 ShakeBean 列表，按平台号（con）分组
     */
    public static Map<Integer, List<ShakeBean>> getShakeBeanMap(Context context, String key) {
        // Never returns null. A missing config or missing key gives an empty map.
        Map<Integer, List<ShakeBean>> map = new HashMap<>();
        JSONObject json = pubConfigJson(context);
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return map;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Beans with the same con share one list in array order. findShakeBean returns the
            // first match, so earlier entries take priority.
            ShakeBean bean = gson.fromJson(item.toString(), ShakeBean.class);
            List<ShakeBean> list = map.get(bean.getCon());
            if (list == null) {
                list = new ArrayList<>();
                map.put(bean.getCon(), list);
            }
            list.add(bean);
        }
        return map;
    }

    /**
     * 该广告在该位置适用的配置：平台相同，位置在 pos 中（pos 为空时不限），广告id在 ids 中（ids 为空时不限）
     */
    static ShakeBean findShakeBean(ParallelAdBean bean, int position, Map<Integer, List<ShakeBean>> shakeBeanMap) {
        if (bean == null || shakeBeanMap == null) {
            return null;
        }
        // The map is keyed by the ad's platform number, which has to equal the con value in the
        // config.
        List<ShakeBean> list = shakeBeanMap.get(bean.getAdPlat());
        if (list == null) {
            return null;
        }
        for (ShakeBean shakeBean : list) {
            List<Integer> pos = shakeBean.getPos();
            // A null or empty pos matches every position. The id check is left to checkShakeId.
            if ((pos == null || pos.isEmpty() || pos.contains(position)) && shakeBean.checkShakeId(bean.getAdId())) {
                return shakeBean;
            }
        }
        return null;
    }

    /**
     * Splash uses sk_v2 when it is set and otherwise sk. If neither is set, shake_range is not
     * written, so any earlier value in the map stays.
     */
    private static void putShake(ShakeBean shakeBean, Map<String, Object> map, boolean splash) {
        map.put("hot", shakeBean.getHot());
        map.put("show_shake", shakeBean.getShowShake());
        map.put("only_shake", shakeBean.getOnlyShake());
        int[] range = splash && shakeBean.getSk_v2() != null ? shakeBean.getSk_v2() : shakeBean.getSk();
        if (range != null) {
            map.put("shake_range", range);
        }
    }

    /**
     * 开屏广告的摇一摇设置放入展示参数
     */
    public static void scheduleSplashAdMapWithShakeBean(ParallelAdBean bean, int position,
                                                        Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> map) {
        ShakeBean shakeBean = findShakeBean(bean, position, shakeBeanMap);
        // With no matching config or no map, the map is left untouched.
        if (shakeBean != null && map != null) {
            putShake(shakeBean, map, true);
        }
    }

    /**
     * 插屏广告的摇一摇设置放入展示参数
     */
    public static void scheduleInsertAdMapWithShakeBean(ParallelAdBean bean, int position,
                                                        Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> map) {
        ShakeBean shakeBean = findShakeBean(bean, position, shakeBeanMap);
        if (shakeBean != null && map != null) {
            putShake(shakeBean, map, false);
        }
    }

    /**
     * 插屏关闭按钮的响应区域和消失时间放入展示参数（见 ObtainData.dealCloseClickArea）
     */
    public static void scheduleInsertAdMapWithBtnSize(ParallelAdBean bean, int position,
                                                      Map<Integer, List<ShakeBean>> btnSizeMap, Map<String, Object> map) {
        // This uses the same matching as the shake settings, but over the close-button config map.
        ShakeBean shakeBean = findShakeBean(bean, position, btnSizeMap);
        if (shakeBean != null && map != null) {
            map.put(ObtainData.KEY_BTN_SIZE, shakeBean.getBtnSize());
            map.put(ObtainData.KEY_BTN_TIME, shakeBean.getBtnTime());
        }
    }

    /**
     * 摇一摇是否对该用户生效：new_flag 1 只对新用户（安装当天），2 只对老用户，3 都生效
     */
    public static boolean checkShakeForNewUser(ShakeBean shakeBean) {
        // Returns false until some call through sp() has stored the app context.
        if (appContext == null || shakeBean == null) {
            return false;
        }
        long installTime = com.galtenor.kxqp.info.DualaidApkInfoUser.getFirstInstallTime(appContext);
        // "New" means within a rolling 24 hours (86,400,000 ms) of first install. An install late
        // one evening still counts as new until the same time the next evening.
        boolean newUser = Math.abs(System.currentTimeMillis() - installTime) < 24 * 60 * 60 * 1000L;
        switch (shakeBean.getNewFlag()) {
            case 1:
                return newUser;
            case 2:
                return !newUser;
            // Any other flag, including 3 or 0, applies to every user.
            default:
                return true;
        }
    }

    /**
     * 插屏的本地位置对应的服务器位置
     */
    public static int getServerInsertPosition(int position) {
        return position;
    }

    /**
     * 应用（pkg）在该位置、该类型的广告黑名单中：配置 black_list 为 {"位置_类型": ["包名", ...]}
     */
    public static boolean inBlackList(Context context, String pkg, int position, int type) {
        JSONObject json = pubConfigJson(context);
        JSONObject blackList = json == null ? null : json.optJSONObject("black_list");
        // The key is position and type joined by '_'. For example, position 2 and type 5 read
        // "2_5".
        JSONArray pkgs = blackList == null ? null : blackList.optJSONArray(position + "_" + type);
        if (pkgs == null || pkg == null) {
            return false;
        }
        for (int i = 0; i < pkgs.length(); i++) {
            if (pkg.equals(pkgs.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该广告位的新用户配置：公共配置 new_user 为 {"位置": {...}}，没有时返回 null
     */
    public static NewUserConfig getAdNewUserConfig(Context context, int position) {
        JSONObject json = pubConfigJson(context);
        JSONObject newUser = json == null ? null : json.optJSONObject("new_user");
        JSONObject item = newUser == null ? null : newUser.optJSONObject(String.valueOf(position));
        if (item == null) {
            return null;
        }
        return new Gson().fromJson(item.toString(), NewUserConfig.class);
    }

    /**
     * 广告转去广告的配置：公共配置 ad_to_no_ad，没有时返回 null
     */
    public static AdToNoAdBean getAdToNoAdBean(Context context) {
        JSONObject json = pubConfigJson(context);
        JSONObject item = json == null ? null : json.optJSONObject("ad_to_no_ad");
        if (item == null) {
            return null;
        }
        return new Gson().fromJson(item.toString(), AdToNoAdBean.class);
    }

    /**
     * 该位置广告上的去广告按钮：公共配置 no_ad_btn 为 {"位置": {...}}，没有时返回 null
     */
    public static ToNoAdBtnBean getNoAdBtnBean(int position) {
        // This reads through the global context instead of a parameter. If that context is null,
        // it returns null.
        JSONObject json = pubConfigJson(GlobalConfig.getContext());
        JSONObject btns = json == null ? null : json.optJSONObject("no_ad_btn");
        JSONObject item = btns == null ? null : btns.optJSONObject(String.valueOf(position));
        if (item == null) {
            return null;
        }
        return new Gson().fromJson(item.toString(), ToNoAdBtnBean.class);
    }

    /**
     * 竞败回传地址：广告数据中的 loss_url 列表
     */
    public static List<String> getBiddingLossUrl(ParallelAdBean bean) {
        // Never returns null. Missing and empty entries are dropped.
        List<String> urls = new ArrayList<>();
        JSONObject adData = bean == null ? null : bean.getAdData();
        JSONArray array = adData == null ? null : adData.optJSONArray("loss_url");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * 记录本机能创建工厂的广告平台
     */
    public static void initSupportAdPlat(Context context) {
        StringBuilder builder = new StringBuilder();
        // Only 17, 33 and 36 depend on their SDK class being present. The rest are always
        // recorded, in this order.
        for (int plat : new int[]{17, 33, 36, 31, 85, 70, 72, 119, 154}) {
            String name = plat == 17 || plat == 33 || plat == 36 ? "com.qq.e.ads.splash.SplashAD" : null;
            // With the class present, this gives "17,33,36,31,85,70,72,119,154". Without it, this
            // gives "31,85,70,72,119,154".
            if (name == null || classExists(name)) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(plat);
            }
        }
        sp(context).edit().putString(KEY_SUPPORT_PLAT, builder.toString()).apply();
    }

    private static boolean classExists(String name) {
        try {
            // Throwable is caught because a missing or broken SDK can raise linkage errors, not
            // only ClassNotFoundException.
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static String getSupportPlat(Context context) {
        // Returns an empty string until initSupportAdPlat has run.
        return sp(context).getString(KEY_SUPPORT_PLAT, "");
    }

    /**
     * Built from the fixed list: "17,31,70".
     */
    public static String getSupportBiddingPlat() {
        StringBuilder builder = new StringBuilder();
        for (int plat : BIDDING_PLATS) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(plat);
        }
        return builder.toString();
    }

    public static boolean checkWxHasLoginSuccess(Context context) {
        return sp(context).getBoolean(KEY_WX_LOGIN, false);
    }

    private static String dayKey(long time) {
        // The key is the prefix plus eight digits of the date in the device time zone. Locale.US
        // keeps the digits ASCII.
        return KEY_DAY_LAUNCH + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    /**
     * 记录一次分身应用启动：总次数和当天次数
     */
    public static void recordLaunchCount(Context context) {
        SharedPreferences sp = sp(context);
        String today = dayKey(System.currentTimeMillis());
        // The total and today's count are increased in the same edit.
        sp.edit().putInt(KEY_HISTORY_LAUNCH, sp.getInt(KEY_HISTORY_LAUNCH, 0) + 1)
                .putInt(today, sp.getInt(today, 0) + 1).apply();
    }

    public static int getHistoryAppLaunchCount(Context context) {
        return sp(context).getInt(KEY_HISTORY_LAUNCH, 0);
    }

    /**
     * 最近三天（含今天）的启动次数
     */
    public static int getLast3DaysAppLaunchCount(Context context) {
        SharedPreferences sp = sp(context);
        long now = System.currentTimeMillis();
        int count = 0;
        for (int i = 0; i < 3; i++) {
            // This steps back whole 24-hour spans: i = 0 is today, 1 is yesterday, 2 is the day
            // before. Days with no key count as 0.
            count += sp.getInt(dayKey(now - i * 24 * 3600 * 1000L), 0);
        }
        return count;
    }

    public static int getOtherAppLaunchCount(Context context) {
        return sp(context).getInt(KEY_OTHER_LAUNCH, 0);
    }

    public static int getMMAppLaunchCount(Context context) {
        return sp(context).getInt(KEY_MM_LAUNCH, 0);
    }
}
