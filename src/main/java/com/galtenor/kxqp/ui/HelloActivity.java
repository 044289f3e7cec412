/*
 * Runs the app-picking screen and decides, on each launch, where the user goes next. onCreate
 * first checks free storage. init() then chooses one of four routes: the navigation guide, a
 * one-time payment screen, straight on to MainActivity, or a grid of recommended and installed
 * apps the user can tick. Ticked packages go to a background service as one semicolon-joined list,
 * and the service's broadcasts plus numbered messages on one Handler carry the flow on: close the
 * progress dialog, optionally animate out, then start the main screen. Usage-access and overlay
 * prompts are dialogs whose result is polled by delayed messages. Many flags are static and so
 * outlive one instance, and finishing waits through finishPending while buildCacheList writes its
 * cache file on a worker thread.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ColorUtil;
import com.galtenor.kxqp.swipe.AppInfo;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.theme.ThemeStyle;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RequestHelper;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.PinyinHelper;
import com.mibelor.dualaid.shortcut.CustomNoticeDialogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HelloActivity extends BaseActivity {
    /**
     * Set when onCreate registers finishReceiver and cleared by whichever instance unregisters it;
     * because it is static, every instance in the process shares one value.
     */
    private static boolean finishReceiverRegistered;
    /**
     * addRecommendApps tries these in array order and keeps the first installed entries that have
     * a label, an icon and no gameplugins PluginInfo file, up to maxRecommendCount. getAppType
     * maps any package listed here to type 0.
     */
    public static final String[] RECOMMEND_APPS = {"com.tencent.mm", "com.tencent.mobileqq", "com.ifreetalk.ftalk", "com.taobao.taobao", "com.eg.android.AlipayGphone", "com.sina.weibo", "com.tencent.karaoke", "com.smile.gifmaker", "com.immomo.momo", "com.xunmeng.pinduoduo", "com.tencent.tmgp.sgame", "com.qiyi.video", "com.tencent.tmgp.pubgmhd", "com.huawei.camera", "com.kugou.android", "com.jifen.qukan", "io.dcloud.H5CF44CB0", "com.HonourGame.game", "com.taobao.idlefish", "com.coloros.backuprestore", "com.jingdong.app.mall", "com.tencent.qqlite", "com.p1.mobile.putong", "com.ss.android.ugc.aweme", "com.baidu.searchbox", "com.tencent.tmgp.cf", "com.wuba.zhuanzhuan", "com.baidu.netdisk", "com.zenmen.palmchat", "com.ss.android.ugc.live", "com.sdu.didi.psnger", "com.zjwh.android_wh_physicalfitness", "com.tencent.tmgp.wec", "com.yy.huanju", "com.tencent.tmgp.speedmobile", "com.tencent.qqmusic", "com.xunmeng.merchant", "com.tencent.qqlive", "com.songheng.eastnews", "com.imxcc.H58AC810B", "com.sdu.didi.gsui", "com.baidu.BaiduMap", "com.cashtoutiao", "com.imaginer.yunji", "com.autonavi.minimap", "com.yiyou.ga", "com.soft.blued", "com.miui.screenrecorder", "com.snda.wifilocating", "com.tencent.mtt", "com.tencent.token", "com.example.intenttbps", "com.gbits.atm.leiting", "com.c2vl.kgamebox", "com.wodi.who", "com.whatsapp", "com.vartmall.android.paradox", "com.safeluck.schooltrainingorder.ningbo", "com.iacworldwide.mainapp", "com.z7game.dmglhj", "com.meizu.flyme.launcher", "com.ztgame.bob", "com.nearme.note", "com.kidswant.ss", "com.starnet.rainbow.cordova", "com.miui.gallery", "com.cdms.wysdp", "com.alibaba.android.rimet", "com.qinhe.ispeak", "com.duoyi.shenwu3", "com.taobao.qianniu", "com.ss.android.article.news", "com.android.contacts", "com.example.android.notepad", "com.chinatelecom.bestpayclient", "com.UCMobile", "com.coohua.xinwenzhuan", "com.wuba.bangjob", "com.facebook.orca", "sogou.mobile.explorer", "com.sankuai.meituan.meituanwaimaibusiness", "com.sankuai.meituan", "com.wuba", "com.ztgame.bigbang.app.hey", "com.tencent.minihd.qq", "com.baidu.appsearch", "com.paem", "com.jx.cmcc.ict.ibelieve", "com.tencent.tmgp.pubgm", "oppo.multimedia.soundrecorder", "com.baidu.homework", "com.greenpoint.android.mc10086.activity", "com.tencent.tmgp.qqx5", "com.sankuai.meituan.dispatch.homebrew", "com.tencent.tmgp.gbits.atm", "com.ss.android.article.interesting", "com.tencent.news", "com.anjuke.android.newbroker", "com.tencent.tmgp.supercell.clashofclans", "me.ele.napos", "com.qqgame.hlddz", "com.sinovatech.unicom.ui", "com.vivo.compass", "com.duowan.mobile", "com.tencent.tmgp.sgqyz", "com.qihoo.magic", "com.ss.android.article.lite", "com.tencent.qqpimsecure", "com.esky.echat", "com.taobao.trip", "com.chinamworld.main", "com.youku.phone", "com.pingan.lifeinsurance", "tv.yixia.bobo", "com.baidu.tieba", "com.happyelements.AndroidAnimal", "com.alibaba.wireless", "com.campmobile.snowcamera", "com.duowan.xunhuan", "com.anjuke.android.app", "org.zywx.wbpalmstar.widgetone.uex11364651", "com.facebook.katana", "me.ele", "com.sohu.inputmethod.sogou", "com.android.fmradio", "com.fuyuncc.jiuyaoddz", "com.ichinait.gbpassenger", "com.yt.vyunmei", "cn.longmaster.pengpeng", "com.tmall.wireless", "com.next.netcraft.m4399", "com.qzone", "com.ss.android.article.video", "com.android.email", "com.netease.cloudmusic", "com.tencent.now", "com.qmsh.hbq", "com.sankuai.meituan.takeoutnew", "com.netease.onmyoji", "me.ddkj.cp", "com.taobao.etao", "com.baidu.lbs.waimai.baidurider", "com.tap4fun.brutalage_test", "com.android.bbkcalculator", "com.meizu.net.pedometer", "com.iflytek.inputmethod", "com.game37.bayechuanqi", "com.sohu.infonews", "com.netease.dhxy", "com.chinaiol.game1.qpgame", "com.wuji.hunan.coin", "com.doubleopen.wxskzs", "com.vivo.easyshare", "com.sunrise.scmbhc", "com.huawei.appmarket", "com.tencent.androidqqmail", "tv.danmaku.bili", "com.android.bankabc", "cn.youth.news", "com.jianzhiku.zhongrenbang", "com.tvmining.yao8", "com.ulic.misp.asp", "com.tencent.gamehelper.smoba", "com.xhdw.jjhall", "com.inteplay.aimacau.gem.pro2", "com.dianping.v1", "com.tencent.reading", "com.qqgame.happymj", "com.yunjibuyer.yunji", "com.kascend.chushou", "com.tencent.tim", "com.lemon.faceu", "com.mibelor.mvoice", "com.oppo.weather", "com.jzzs.ParentsHelper", "com.oppo.usercenter", "com.mewe.wolf", "com.supercell.clashofclans.wdj", "com.camelgames.superking.cn", "com.netease.my", "com.suning.mobile.ebuy", "com.gionee.amisystem", "com.duowan.makefriends", "com.ydsol.sqddz", "com.famenao.game", "com.zuoyou.n1", "com.unionpay", "com.cleanmaster.mguard_cn", "com.videoapp.avgo", "im.uchain.mobile", "com.android.calculator2", "com.tencent.tmgp.supercell.clashroyale", "com.tencent.tmgp.ztj", "org.xianliao", "com.jd.jrapp", "com.moshi.ms", "com.bst.sync", "com.miui.fm", "c.l.a", "com.xike.yipai"};
    /**
     * getAppType returns 1 for these only when RECOMMEND_APPS does not hold the package, since
     * that array is checked first; com.whatsapp appears in both and so maps to 0.
     */
    public static final String[] COMM_APPS = {"com.whatsapp", "com.facebook.orca", "jp.naver.line.android", "com.viber.voip", "com.cmcm.whatscall", "org.telegram.messenger"};
    /**
     * getAppType returns 2 for these only after both earlier arrays miss; com.netease.dhxy is also
     * in RECOMMEND_APPS and so maps to 0.
     */
    public static final String[] GAME_APPS = {"com.netease.dhxy", "com.gbits.atm.leiting", "com.tencent.Mtown", "com.supercell.clashofclans", "com.supercell.clashroyale", "com.nianticlabs.pokemongo"};
    public static final String[] OTHER_APPS = {"com.taobao.taobao", "com.eg.android.AlipayGphone", "com.tencen2.mm", "com.keramidas.TitaniumBackup", "com.tencen3.mm", "com.taobao.fleamarket", "com.facebook.lite", "com.gbwhatsapp"};
    /**
     * isIgnored compares against these by exact equality. A match keeps the app out of the
     * installed-app fallback in initViews and out of the full list in loadAllApps.
     */
    public static final String[] IGNORED_PACKAGES = {"com.google.android.gms", "com.google.android.play.games", "com.android.vending", "com.qihoo360.mobilesafe", "com.tencent.android.qqdownloader"};
    /**
     * Both are set from defDisplayStyle in init: blue style when it equals 7, pay style for any
     * value other than 9. They are public and static, so they keep the last value init set.
     */
    public static boolean isBlueStyle = false;
    public static boolean isPayStyle = false;
    /**
     * True while the cache build runs. Any code that wants to finish checks this flag first and
     * sets finishPending instead, and the worker thread finishes the activity when it clears the
     * flag.
     */
    public static boolean buildingCacheList = false;
    static String TAG = "HelloActivity";
    /**
     * Cap on recommended tiles. recommendPackages and recommendChecked have 20 slots and are
     * indexed by recommendCount, so the cap must stay at 20 or below.
     */
    private static int maxRecommendCount = 3;
    private static boolean startMainClicked = false;
    /**
     * Records that a finish was asked for while a cache build ran. buildCacheList acts on it in
     * both early-return paths and again at the end of the worker.
     */
    private static boolean finishPending = false;
    /**
     * When true, initViews posts no message 0, so this screen starts neither the init service nor
     * the cache build.
     */
    private static boolean skipInit = false;
    /**
     * init sets this to the inverse of guideViewed. onDestroy unregisters addReceiver only when it
     * is true, which is the branch that registered it.
     */
    private static boolean showHello = false;
    /**
     * Becomes true once getForegroundPackage returns a package, or when a path decides to skip the
     * usage prompt. No code in this class sets it back to false.
     */
    private static boolean usageGranted = false;
    /**
     * 1 when checkFloatWindowOp finds the overlay op ignored, else 0. A 1 brings up
     * showFloatPermissionDialog in place of the usage prompt.
     */
    private static int floatWindowState = 0;
    /**
     * Picks the usage prompt. True uses the full-screen showPermSettingDialog; false uses
     * showStandDialog type 0. The choice also changes how messages 5 and 6 and onActivityResult
     * resume adding after settings.
     */
    private static boolean usePermSettingDialog = true;
    /**
     * Only initDisplayStyle reads these. As declared, both are false, which makes it pick style 5
     * on a first run.
     */
    private static boolean randomStyle = false;
    private static boolean freeStyle = false;
    private static int reservedStyle = -1;
    /**
     * defStyle and defBannerStyle gate the animated exit in message 1, in addSelectedApps and in
     * onResume: that path runs only when defStyle is not 0 and defBannerStyle is -1. Every init
     * branch that shows this screen or goes on sets them to 0 and 1.
     */
    private static int defStyle = -1;
    private static int defBannerStyle = -1;
    private static int defDisplayStyle = -1;
    /**
     * Fallback used when global_config has no defDisplayStyle2; the value is passed to
     * ThemeStyle.setDisplayStyle.
     */
    private static int defDisplayStyle2 = 7;
    /**
     * Saved as defSwitchDisplayState by initDisplayStyle only on the run that first picks a
     * display style.
     */
    private static int switchDisplayState = 1;
    /**
     * Views that showUsageNote adds straight to the window manager. The list is static, so another
     * instance's removeOverlays or createUsageNote clears it too, but views are only removed when
     * that instance has its own windowManager.
     */
    private static ArrayList<View> overlayViews = new ArrayList<>();
    private static boolean reservedFlag = false;
    /**
     * The non-nav path of init sets this after it starts the init service; message 0 does not
     * start the service again while it is true.
     */
    private static boolean initServiceStarted = false;
    /**
     * Set when the service broadcasts init.done. startMain adds FLAG_ACTIVITY_CLEAR_TASK only
     * while this is still false.
     */
    private static boolean initDone = false;
    /**
     * Fetched lazily in showUsageNote. removeOverlays and createUsageNote only remove views when
     * it is set.
     */
    private WindowManager windowManager;
    Context ctx;
    private TextView backView;
    private Dialog exitDialog;
    private Dialog noPermissionDialog;
    private PinyinHelper pinyinConverter;
    /**
     * True when isProcessRunning found a process named after the package at create time. It is
     * passed to MainActivity and to the payment screen as the startMode extra.
     */
    private boolean startMode;
    /**
     * Read from extractInfo in onCreate, default true. init uses its inverse as the default for
     * the nav preference.
     */
    private boolean gameCenterFirstStart;
    /**
     * Each flag is true while its add request is still open. addReceiver moves on only once both
     * are false, so the service's two done broadcasts can arrive in either order.
     */
    private boolean adding64;
    private boolean adding32;
    private Dialog lowMemoryDialog;
    private Dialog b64Dialog;
    private TextView okButton;
    private View okAfterView;
    /**
     * Non-null once message 1 has started the exit animation. The null check in message 1 keeps a
     * second message from starting it again.
     */
    private Animation exitAnimation;
    /**
     * Passed to AddAnimeActivity as isAdone. addSelectedApps sets it false when a package from
     * specialApps was picked.
     */
    private boolean isAddDone;
    /**
     * Scratch fields reused by many resource lookups. ItemHolder's constructor also overwrites
     * both, so read them right after they are set.
     */
    private int resId;
    private String pkgName;
    private View noteView;
    private View usageNoteView;
    private Dialog permissionDialog;
    private final int defaultFlag = 1;
    /**
     * Request code used to open usage-access settings; onActivityResult reacts only to this value.
     */
    private final int usageRequestCode = 314;
    /**
     * addRecommendApps joins the recommended packages here with commas. Message 4 sends the text
     * to the service, but only when it is not empty.
     */
    StringBuffer uploadNames = new StringBuffer();
    /**
     * Bit mask of the app types added; addRecommendApps sets the lowest bit (value 1) whenever it
     * adds a recommended app.
     */
    int addedTypes = 0;
    /**
     * Number of recommended tiles at the head of appItems. Positions below it are recommended and
     * tracked in recommendChecked; positions from it onward are extra apps with their own checked
     * flag.
     */
    int recommendCount = 0;
    boolean loaded = false;
    /**
     * Icon, label and description for the trailing add-more tile. It is drawn by the adapter but
     * is never put into appItems.
     */
    AppItem addMoreItem = new AppItem();
    /**
     * Backing list of the grid. Recommended items come first, followed by items from the add-more
     * list, the addgame broadcast or state restored from onStop.
     */
    ArrayList<AppItem> appItems = new ArrayList<>();
    /**
     * Packages of the recommended tiles now ticked. initViews pre-fills up to two, and getView
     * reads the list on each bind to set recommendChecked.
     */
    ArrayList<String> selectedPackages = new ArrayList<>();
    /**
     * Running total kept by AppItem.setChecked, clamped at 0 when it would go below.
     */
    int checkedCount = 0;
    /**
     * Ticks left for message 20; when it reaches 0 the handler calls init.
     */
    int countdown = 2;
    /**
     * Indexed by getAppType's result, 0 to 3; initViews fills each slot from a string resource
     * found by name.
     */
    private String[] descriptions = new String[4];
    private int[] pairValues = new int[2];
    private int[] tripleValues = new int[3];
    private int[] tripleValues2 = new int[3];
    private CheckBox[] checkBoxes = new CheckBox[20];
    /**
     * These run parallel to the first recommendCount entries of appItems: slot i holds that tile's
     * package and whether it is ticked. Slots past recommendCount stay null or false, and
     * getSelectedPackages and addSelectedApps skip null slots.
     */
    private String[] recommendPackages = new String[20];
    private boolean[] recommendChecked = new boolean[20];
    /**
     * True from onStop until onResume. Messages 5 and 6 resume adding only while the activity is
     * visible.
     */
    private boolean stopped = true;
    /**
     * Set when the user comes back from usage settings on the small-prompt path. Message 6 and
     * onResume clear it as they call addSelectedApps, so adding resumes only once.
     */
    private boolean returnedFromSettings = false;
    /**
     * Copy of the nav preference from hello prefs. onResume does nothing unless this is true and
     * the guide has not been viewed.
     */
    private boolean isNav = false;
    private boolean guideViewed = false;
    private Dialog progressDialog = null;
    private boolean reservedState = false;
    /**
     * Once a chosen package equals an entry in specialApps, hasSpecialApp stays true for the rest
     * of this instance, and isAddDone is false from then on.
     */
    private boolean hasSpecialApp = false;
    private String[] specialApps = new String[]{"com.tumblr"};
    /**
     * Set by onNewIntent. initViews restores the addgame list saved by onStop only when this is
     * true.
     */
    private boolean fromNewIntent = false;
    /**
     * Budget for message 11, cut by one on each tick. Starting from 30, the main screen starts by
     * the 30th one-second tick at the latest.
     */
    private int waitSeconds = 30;
    /**
     * Whether the adapter adds the add-more tile at the end. It is cleared when the tile is
     * tapped, which drops getCount by one.
     */
    private boolean showAddMore = true;
    /**
     * Starts the main screen without clearing the task, then finishes at once or leaves finishing
     * to the cache build.
     */
    private View.OnClickListener startMainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startMain(false);
            startMainClicked = true;
            if (!buildingCacheList) {
                finish();
            } else {
                finishPending = true;
            }
        }
    };
    private AlertDialog alertDialog = null;
    private AlertDialog confirmDialog = null;
    /**
     * Checked total seen on the last change. The OK button animates only when that total moves
     * from 0 to positive or from positive to 0.
     */
    private int lastCheckedCount = 0;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Counts item.checked over appItems. The click handlers update the item before the
            // box, so the count already includes the change that fired this call.
            int count = 0;
            for (AppItem item : appItems) {
                if (item.checked) {
                    count++;
                }
            }
            // Moving from 0 to positive: make the button visible and slide it in; okAfterView
            // appears only once the slide ends.
            if (lastCheckedCount == 0 && count > 0) {
                okButton.setVisibility(View.VISIBLE);
                int animId = getResources().getIdentifier("bottom_ok_in", "anim", ctx.getPackageName());
                Animation animation = AnimationUtils.loadAnimation(ctx, animId);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        okAfterView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                okButton.startAnimation(animation);
            } else if (lastCheckedCount > 0 && count == 0) {
                int animId = getResources().getIdentifier("bottom_ok_out", "anim", ctx.getPackageName());
                Animation animation = AnimationUtils.loadAnimation(ctx, animId);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        okButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        okAfterView.setVisibility(View.GONE);
                    }
                });
                okButton.startAnimation(animation);
            }
            // Saved after both branches, so the next call compares against this count.
            lastCheckedCount = count;
        }
    };
    private AppAdapter adapter = new AppAdapter();
    private boolean addReceiverRegistered = false;
    private BroadcastReceiver addReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The 32-bit list is done: clear its flag. Only if the 64-bit side is idle too,
            // dismiss the progress dialog (message 2) and go on (message 1). Removing queued
            // copies first keeps at most one of each message pending.
            if (intent.getAction().equals(context.getPackageName() + ".action.addList.done")) {
                adding32 = false;
                Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + adding32 + " isAdding_64=" + adding64);
                if (!adding64) {
                    handler.removeMessages(2);
                    Message msg = handler.obtainMessage(2);
                    handler.sendMessage(msg);
                    handler.removeMessages(1);
                    msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".b64.action.addList.done")) {
                adding64 = false;
                Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + adding32 + " isAdding_64=" + adding64);
                if (!adding32) {
                    handler.removeMessages(2);
                    Message msg = handler.obtainMessage(2);
                    handler.sendMessage(msg);
                    handler.removeMessages(1);
                    msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                }
            } else if (intent.getAction().equals(getPackageName() + "addgame")) {
                String pkgname = intent.getStringExtra("pkg");
                if (pkgname != null) {
                    String[] pgsarray = pkgname.split(":");
                    int lens = pgsarray.length;
                    for (int i = 0; i < lens; i++) {
                        AppItem appitem = new AppItem();
                        appitem.loadAppInfo(pgsarray[i]);
                        appitem.setChecked(true);
                        appitem.type = getAppType(pgsarray[i]);
                        appitem.desc = descriptions[appitem.type];
                        appItems.add(appitem);
                        adapter.notifyDataSetChanged();
                    }
                    // Slides the OK button in only when it is hidden, because the items just added
                    // are already ticked.
                    if (okButton.getVisibility() == View.GONE) {
                        okButton.setVisibility(View.VISIBLE);
                        int bottomid = getResources().getIdentifier("bottom_ok_in", "anim", ctx.getPackageName());
                        Animation ba = AnimationUtils.loadAnimation(ctx, bottomid);
                        ba.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                okAfterView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        okButton.startAnimation(ba);
                    }
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".action.init.done")) {
                initDone = true;
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0, posted 100 ms after initViews starts: start the init service unless
                // the nav path already did, then start the cache build or check on the one
                // running.
                case 0:
                    if (!initServiceStarted) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.init");
                        intent.setComponent(new ComponentName(ctx.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        ctx.startService(intent);
                    }
                    buildCacheList();
                    break;
                // Message 1 moves on from the grid; arg1 1 makes startMain clear the task. It acts
                // only while hello prefs do not yet mark the guide viewed and no exit animation
                // has started, so repeated sends do nothing.
                case 1: {
                    int arg1 = msg.arg1;
                    if (!getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                            .getBoolean("guide_viewed", false) && exitAnimation == null) {
                        // Animated path: fade the content out, schedule a finish after 320 ms with
                        // message 9, and when the fade ends open AddAnimeActivity with the chosen
                        // packages joined by semicolons.
                        if (defStyle != 0 && defBannerStyle == -1) {
                            handler.sendEmptyMessageDelayed(9, 320L);
                            exitAnimation = ResourceUtil.loadAnimation(ctx, "addanim_out");
                            findViewById(android.R.id.content).startAnimation(exitAnimation);
                            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Intent intent = new Intent();
                                    intent.setClassName(ctx, "com.galtenor.kxqp.swipe.AddAnimeActivity");
                                    intent.setPackage(ctx.getPackageName());
                                    intent.putExtra("pkgs", getSelectedPackages());
                                    intent.putExtra("choices", true);
                                    intent.putExtra("isAdone", isAddDone);
                                    Log.v(TAG, getSelectedPackages());
                                    ctx.startActivity(intent);
                                    if (!buildingCacheList) {
                                        if (!isFinishing()) {
                                            finish();
                                        }
                                    } else {
                                        finishPending = true;
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                            });
                            // Leaves the switch so the plain path below does not also run.
                            break;
                        }
                        // Plain path: start the main screen, then finish at once or leave the
                        // finish to the cache worker.
                        Log.d(TAG, "startMain>>>3");
                        startMain(arg1 == 1);
                        if (!buildingCacheList) {
                            if (!isFinishing()) {
                                finish();
                            }
                            break;
                        }
                        finishPending = true;
                    }
                    break;
                }
                // Message 2 only closes the progress dialog; addReceiver and the fallbacks send it
                // just before message 1.
                case 2:
                    dismissProgressDialog();
                    break;
                // Message 4 sends the recommended names from addRecommendApps to the service,
                // along with the chosen display style.
                case 4:
                    if (uploadNames != null && !"".equals(uploadNames.toString()) && uploadNames.length() > 0) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.upload");
                        intent.setComponent(new ComponentName(ctx.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        Log.d(TAG, "upload: " + uploadNames.toString());
                        intent.putExtra("comApkNames", uploadNames.toString());
                        intent.putExtra("defDisplayStyle", defDisplayStyle);
                        ctx.startService(intent);
                    }
                    break;
                // Message 5 checks for usage access once a second until getForegroundPackage
                // returns a package. arg1 is copied into each re-post so that adding can resume
                // once the access shows up.
                case 5: {
                    int arg1 = msg.arg1;
                    if (!usageGranted) {
                        if (getForegroundPackage(ctx) != null) {
                            usageGranted = true;
                        }
                        if (!usageGranted) {
                            handler.removeMessages(5);
                            Message next = handler.obtainMessage(5);
                            next.arg1 = arg1;
                            handler.sendMessageDelayed(next, 1000L);
                        }
                    }
                    // Small-prompt path: arg1 1 means the user came back from settings, so once
                    // access is granted and the screen is visible, adding resumes here.
                    if (!usePermSettingDialog) {
                        if (usageGranted && arg1 == 1 && !stopped) {
                            returnedFromSettings = false;
                            addSelectedApps();
                        }
                        break;
                    }
                    // Full-screen path: once access is granted, close the prompts. Closing
                    // noPermissionDialog also sends message 8 with arg1 1 to check the overlay
                    // permission next.
                    if (usageGranted && !stopped) {
                        if (noPermissionDialog != null && noPermissionDialog.isShowing() && !isFinishing()) {
                            noPermissionDialog.dismiss();
                            noPermissionDialog = null;
                            handler.removeMessages(8);
                            Message next = handler.obtainMessage(8);
                            next.arg1 = 1;
                            handler.sendMessage(next);
                        }
                        if (permissionDialog != null && permissionDialog.isShowing() && !isFinishing()) {
                            permissionDialog.dismiss();
                            permissionDialog = null;
                        }
                    }
                    break;
                }
                // Message 6 resumes adding once after a return from settings, and only while the
                // activity is visible.
                case 6:
                    if (!stopped && returnedFromSettings) {
                        returnedFromSettings = false;
                        addSelectedApps();
                    }
                    break;
                // Message 7 with arg1 1 shows the usage note overlay and schedules message 7 with
                // arg1 0, which removes it 3.5 s later.
                case 7:
                    if (msg.arg1 == 1) {
                        createUsageNote();
                        showUsageNote();
                        Message next = handler.obtainMessage(7);
                        next.arg1 = 0;
                        handler.sendMessageDelayed(next, 3500L);
                        break;
                    }
                    removeOverlays();
                    break;
                // Message 8 shows the overlay permission dialog only when arg1 is 1.
                case 8:
                    if (msg.arg1 == 1) {
                        showFloatPermissionDialog();
                    }
                    break;
                // Message 9 is the delayed finish for the animated exit, and it also waits for the
                // cache build.
                case 9:
                    if (!buildingCacheList) {
                        if (!isFinishing()) {
                            finish();
                        }
                        break;
                    }
                    finishPending = true;
                    break;
                // Message 10, first posted 20 s after an add request: look for the service among
                // up to 400 running services. While the service runs, check again every 20 s; once
                // it is gone, addSelectedApps runs again.
                case 10: {
                    boolean running = false;
                    List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) ctx.getSystemService("activity"))
                            .getRunningServices(400);
                    if (services != null) {
                        int size = services.size();
                        Log.d(TAG, "serviceList size = " + size);
                        for (int i = 0; i < size; i++) {
                            ComponentName service = services.get(i).service;
                            Log.d(TAG, "serviceList[" + i + "] = " + service.getClassName());
                            if ("com.galtenor.kxqp.SmtServService".equals(service.getClassName())
                                    && ctx.getPackageName().equals(service.getPackageName())) {
                                running = true;
                                break;
                            }
                        }
                    }
                    if (!running) {
                        addSelectedApps();
                        break;
                    }
                    handler.removeMessages(10);
                    Message next = handler.obtainMessage(10);
                    handler.sendMessageDelayed(next, 20000L);
                    break;
                }
                // Message 11 waits while new_main_version stays positive, ticking once a second.
                // When the value drops or waitSeconds hits 0, the main screen starts. From 30, the
                // 30th tick takes waitSeconds to 0 and ends the wait.
                case 11: {
                    int newMainVersion = getSharedPreferences("platform",
                            Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getInt("new_main_version", -1);
                    waitSeconds--;
                    if (newMainVersion > 0 && waitSeconds > 0) {
                        handler.removeMessages(11);
                        handler.sendEmptyMessageDelayed(11, 1000L);
                        break;
                    }
                    Log.d(TAG, "startMain>>>4");
                    startMain(false);
                    if (!buildingCacheList) {
                        if (!isFinishing()) {
                            finish();
                        }
                        break;
                    }
                    finishPending = true;
                    break;
                }
                // Message 12 opens LoginActivity with from=hello and a slide-left transition, then
                // closes the progress dialog that the login link opened.
                case 12: {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.user.LoginActivity"));
                    intent.setPackage(getPackageName());
                    intent.putExtra("from", "hello");
                    startActivity(intent);
                    int enterAnim = ctx.getResources().getIdentifier("slide_left_in", "anim", ctx.getPackageName());
                    int exitAnim = ctx.getResources().getIdentifier("slide_left_out", "anim", ctx.getPackageName());
                    overridePendingTransition(enterAnim, exitAnim);
                    dismissProgressDialog();
                    break;
                }
                // Message 20 counts down one tick per second. With the default 2, the first tick
                // leaves 1 and re-posts, and the second reaches 0 and runs init.
                case 20:
                    countdown--;
                    if (countdown <= 0) {
                        handler.removeMessages(20);
                        init();
                        break;
                    }
                    handler.sendEmptyMessageDelayed(20, 1000L);
                    break;
                default:
                    break;
            }
        }
    };
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The expected action is the package name followed by action.finish.hello, with no dot
            // between them; matching stops once the activity is finishing.
            if (intent.getAction().equals(context.getPackageName() + "action.finish.hello") && !isFinishing()) {
                finish();
            }
        }
    };
    /**
     * 50 MiB, that is 50 × 1024 × 1024 = 52428800 bytes; isLowStorage compares against the same
     * number written out.
     */
    private final long minFreeSpace = 52428800L;

    /**
     * Adds usageNoteView as a system-alert overlay covering the screen below the status bar, and
     * records it in overlayViews so removeOverlays can take it down. createUsageNote must run
     * first to inflate the view. On a 1920-pixel-high display with a 72-pixel status bar, y is 72
     * and height is 1848.
     */
    private void showUsageNote() {
        overlayViews.add(usageNoteView);
        if (windowManager == null) {
            windowManager = (WindowManager) getApplicationContext().getSystemService("window");
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the note still reach the windows
        // beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int statusBarHeight = Resources.getSystem()
                .getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        params.x = 0;
        params.y = statusBarHeight;
        params.width = metrics.widthPixels;
        params.height = heightPixels - statusBarHeight;
        params.gravity = Gravity.CENTER;
        windowManager.addView(usageNoteView, params);
    }

    /**
     * Measures free bytes on /data with StatFs and reports true below 50 MiB. If measuring throws,
     * the result is false, so onCreate carries on as normal.
     */
    private static boolean isLowStorage() {
        boolean result = false;
        try {
            StatFs sf = new StatFs("/data");
            sf.restat("/data");

            long ava;
            // The long getters came in API 18. The older branch casts to long before multiplying,
            // so the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= 18) {
                ava = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
            } else {
                ava = (long) sf.getAvailableBlocks() * sf.getBlockSize();
            }

            Log.d(TAG, "Memory:" + (ava / 1024 / 1024) + "M");

            if (ava < 52428800L) {
                result = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "checkMemory", e);
        }

        return result;
    }

    // Directory of the shared game resource config; falls back to the app data dir without external storage.
    private String getConfigDir() {
        String path = null;
        // The suffix is joined from six fragments in order, and the same suffix is used under
        // external storage and under the app's data directory.
        String[] parts = {"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};
        String suffix = "";
        for (int i = 0; i < 6; i++) {
            suffix = suffix + parts[i];
        }
        if ("mounted".equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().toString() + suffix;
        }
        // path is still null when external storage is not mounted, so the data-directory form is
        // returned.
        return TextUtils.isEmpty(path) ? "/data/data/" + ctx.getPackageName() + suffix : path;
    }

    /**
     * Writes use_ignored = 1 to hello prefs with a synchronous commit. It is called whenever the
     * user opens usage settings or picks "later" on the small prompt.
     */
    private void saveUseIgnored() {
        SharedPreferences.Editor editor = getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
        editor.putInt("use_ignored", 1);
        editor.commit();
    }

    /**
     * Fills the grid after the add-more tile is tapped. It keeps launchable, non-system,
     * non-blacklisted, non-ignored apps that are not this app and not already in appItems, that
     * have a label and an icon, and that have no PluginInfo under gameplugins. Apps whose name
     * contains a KEYWORDS entry come first in the order found; the rest are sorted by initial.
     */
    private void loadAllApps() {
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> packages = null;
        try {
            AppListHelper.init(this);
            packages = AppListHelper.getInstalledApps(ctx);
        } catch (Exception e) {
        }
        ArrayList<AppItem> priorityItems = new ArrayList<>();
        ArrayList<AppItem> otherItems = new ArrayList<>();
        // A null or empty list gives count 0, so appItems is left unchanged and only the refresh
        // runs.
        int count = packages != null && packages.size() > 0 ? packages.size() : 0;
        for (int i = 0; i < count; i++) {
            ApplicationInfo info = packages.get(i);
            if (info == null || !isIgnored(info.packageName)) {
                PackageInfo packageInfo = null;
                Intent launchIntent;
                try {
                    packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                    launchIntent = packageManager.getLaunchIntentForPackage(info.packageName);
                    // Apps with no launcher entry are skipped outright; if the lookup throws,
                    // launchIntent is null and the check below rejects the app.
                    if (launchIntent == null) {
                        continue;
                    }
                } catch (Exception e) {
                    launchIntent = null;
                }
                if (packageInfo != null && launchIntent != null
                        && !AppListHelper.isBlacklisted(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String packageName = info.packageName;
                    boolean added = false;
                    // Checks the whole appItems list for each installed app, so an app already
                    // shown, for example as a recommended tile, is never added twice.
                    for (AppItem item : appItems) {
                        added = item.packageName.equals(packageName) || added;
                    }
                    if (!added && !ctx.getPackageName().equals(packageName)) {
                        String appLabel = null;
                        Drawable appIcon;
                        try {
                            appLabel = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
                            appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                        } catch (Exception e) {
                            appIcon = null;
                        }
                        try {
                            appIcon = packageManager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(packageManager);
                        } catch (Exception e) {
                        }
                        // An existing gameplugins/<package>/PluginInfo file keeps the app out of
                        // the list.
                        if (appLabel != null && appIcon != null && !new File("/data/data/" + ctx.getPackageName()
                                + "/gameplugins/" + packageName + "/PluginInfo").exists()) {
                            AppItem item = new AppItem();
                            item.loadAppInfo(packageName);
                            if (isPriorityApp(packageName)) {
                                priorityItems.add(item);
                            } else {
                                otherItems.add(item);
                            }
                        }
                    }
                }
            }
        }
        InitialComparator comparator = new InitialComparator();
        // Pairs with the AppListHelper.init call at the top; the helper is released once the list
        // has been read.
        AppListHelper.release();
        // Only the non-priority group is sorted; priority items keep the order AppListHelper
        // returned.
        Collections.sort(otherItems, comparator);
        appItems.addAll(priorityItems);
        appItems.addAll(otherItems);
        adapter.notifyDataSetChanged();
    }

    /** Confirming the 64-bit notice (HelloActionListener) opens the helper package's download. */
    static void onNoticeConfirmed(HelloActivity activity) {
        activity.openB64Download();
    }

    /**
     * Opens the in-app web view with the download address as click_url and returns true. The
     * empty-address branch logs and returns false without starting anything.
     */
    private boolean openB64Download() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx.getPackageName(), "com.galtenor.kxqp.ui.AliWebViewActivity"));
        Log.d(TAG, "accessToAliWebViewActivity url=http://cdn.example/twoeleven/app_64.apk");
        boolean started;
        if (!TextUtils.isEmpty("http://cdn.example/twoeleven/app_64.apk")) {
            intent.putExtra("click_url", "http://cdn.example/twoeleven/app_64.apk");
            ctx.startActivity(intent);
            started = true;
        } else {
            Log.d(TAG, "activity icon url is empty");
            started = false;
        }
        return started;
    }

    /**
     * Returns the first matching category, checked in the order recommended (0), communication
     * (1), game (2), otherwise 3; the result indexes descriptions. A package found in none of the
     * arrays, or a null name, gives 3.
     */
    private static int getAppType(String packageName) {
        for (int i = 0; i < RECOMMEND_APPS.length; i++) {
            if (RECOMMEND_APPS[i].equals(packageName)) {
                return 0;
            }
        }
        for (int i = 0; i < COMM_APPS.length; i++) {
            if (COMM_APPS[i].equals(packageName)) {
                return 1;
            }
        }
        for (int i = 0; i < GAME_APPS.length; i++) {
            if (GAME_APPS[i].equals(packageName)) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Finds the layout by name at run time and inflates it without a parent. Returns null when no
     * layout of that name exists.
     */
    private static View inflateLayout(Context context, String name) {
        int layoutId = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        return layoutId != 0 ? LayoutInflater.from(context).inflate(layoutId, null) : null;
    }

    /**
     * Returns the package that most recently came to the foreground, or null. Below API 21 it
     * reads the top running task. From API 21 it scans the usage events of the last 10 seconds and
     * keeps the last MOVE_TO_FOREGROUND. Callers treat any non-null result as proof that usage
     * access is granted.
     */
    public static String getForegroundPackage(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity"))
                    .getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                return runningTasks.get(0).topActivity.getPackageName();
            }
        } else {
            // The 10-second window means a null result can also come from no foreground move in
            // that time, not only from missing access.
            long now = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents events = usageStatsManager.queryEvents(now - 10000L, now);
            String packageName = "";
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * Walks pkgNames in order and adds up to maxRecommendCount recommended items. Each added
     * package goes to recommendPackages at index recommendCount and to the end of appItems, which
     * keeps the two aligned for the first recommendCount positions. A package already in
     * recommendPackages, one with no label or icon, or one with a gameplugins PluginInfo file is
     * skipped.
     */
    private void addRecommendApps(PackageManager packageManager, String[] pkgNames) {
        Log.v(TAG, "start add appType：0");
        // Both the loop condition and the break below stop at the cap; with a cap of 3, a fourth
        // match is never looked at.
        for (int i = 0; i < pkgNames.length && recommendCount < maxRecommendCount; i++) {
            String pkgName = pkgNames[i];
            boolean changeFlag = false;
            for (int j = 0; j < recommendPackages.length; j++) {
                if (recommendPackages[j] != null && pkgName != null && recommendPackages[j].equals(pkgName)) {
                    changeFlag = true;
                    break;
                }
            }
            if (!changeFlag) {
                String appLabel = null;
                Drawable appIcon;
                // A missing package throws at getApplicationInfo, which leaves appLabel null, so
                // the item is rejected below. The icon actually used comes from the second block,
                // which loads it through getPackageInfo.
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);
                    appLabel = appInfo.loadLabel(packageManager).toString();
                    PackageInfo packageInfo = null;
                    appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                } catch (Exception e) {
                    appIcon = null;
                }
                try {
                    PackageInfo pi = packageManager.getPackageInfo(pkgName, 0);
                    appIcon = pi.applicationInfo.loadIcon(packageManager);
                } catch (Exception e) {
                }

                if (appLabel != null && appIcon != null && !new File("/data/data/" + ctx.getPackageName() + "/gameplugins/" + pkgName + "/PluginInfo").exists()) {
                    recommendPackages[recommendCount] = pkgName;
                    AppItem appItem = new AppItem();
                    appItem.loadAppInfo(pkgName);
                    appItem.desc = descriptions[0];
                    appItem.type = 0;
                    appItems.add(appItem);
                    recommendCount += 1;

                    // The first name gets no leading comma, so adding a, b and c in turn gives
                    // "a,b,c".
                    if (recommendCount == 1)
                        uploadNames.append(pkgName);
                    else
                        uploadNames.append("," + pkgName);

                    // Sets the lowest bit of the mask: at least one recommended app was added.
                    this.addedTypes |= 1;

                    if (recommendCount >= maxRecommendCount) {
                        break;
                    }
                }
            }
        }
        Log.v(TAG, "end add appType：0");
    }

    /**
     * Writes the bitmap as a PNG to path, making parent folders first. A null bitmap or a null or
     * empty path returns at once. I/O errors are swallowed, so a missing file afterwards is the
     * only sign of failure. PNG is lossless, so the quality of 100 has no effect.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);

        if (!file.exists() || !file.isDirectory()) {
            file.getParentFile().mkdirs();
        }

        OutputStream stream;
        try {
            stream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * API 16 renamed setBackgroundDrawable to setBackground; both branches set the same drawable.
     */
    private static void setBackground(View view, int drawableId, Resources resources) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(resources.getDrawable(drawableId));
        } else {
            view.setBackgroundDrawable(resources.getDrawable(drawableId));
        }
    }

    /**
     * Deletes every file below dir, recursing into folders. The folders themselves are not
     * deleted, so the tree stays. When listFiles returns null, for a path that is missing or
     * unreadable, that branch just stops.
     */
    private void deleteFiles(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFiles(f);
                }
            }
        }
    }

    /**
     * Looks up a string by resource name. Returns null when no such string exists, and the
     * matching description is then left empty.
     */
    private static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getResources().getString(id) : null;
    }

    /**
     * Handles both the OK button (jump false) and the jump link (jump true). Without usage access
     * on API 21 or above, it shows one of the two usage prompts and stops there. Otherwise, jump
     * shows the progress dialog and sends message 1 with arg1 1, and OK goes straight to
     * addSelectedApps.
     */
    private void onStartClick(boolean jump) {
        if (!usageGranted && getForegroundPackage(ctx) != null) {
            usageGranted = true;
        }
        // Below API 21, getForegroundPackage reads the running tasks instead, so no prompt is
        // shown there.
        if (!usageGranted && Build.VERSION.SDK_INT >= 21) {
            String packageName = ctx.getPackageName();
            int id = ctx.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
            int appNameId = ctx.getResources().getIdentifier("app_name", "string", packageName);
            String appName = ctx.getString(appNameId);
            String content = ctx.getResources().getString(id, appName);
            id = ctx.getResources().getIdentifier("grant", "string", packageName);
            String textYes = ctx.getResources().getString(id);
            id = ctx.getResources().getIdentifier("set_later", "string", packageName);
            String textNo = ctx.getResources().getString(id);
            if (!usePermSettingDialog) {
                showStandDialog(0, true, content, textYes, textNo);
            } else {
                showPermSettingDialog();
            }
        } else if (jump) {
            showProgressDialog(jump);
            Message msg = handler.obtainMessage(1);
            msg.arg1 = jump ? 1 : 0;
            handler.sendMessage(msg);
        } else {
            addSelectedApps();
        }
    }

    /**
     * Starts MainActivity in a new task with the startMode extra, and cancels the service check
     * (message 10) first so it cannot run addSelectedApps after leaving.
     */
    private void startMain(boolean clearTask) {
        getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getBoolean("AllorHalf", true);
        handler.removeMessages(10);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The task is cleared only when the caller asks and the init.done broadcast has not come
        // yet.
        if (clearTask && !initDone) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("startMode", startMode);
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
        startActivity(intent);
    }

    /**
     * Substring match: true when the package name contains any AppListHelper.KEYWORDS entry. A
     * null name never matches.
     */
    private static boolean isPriorityApp(String packageName) {
        if (packageName != null) {
            for (int i = 0; i < AppListHelper.KEYWORDS.length; i++) {
                if (packageName.contains(AppListHelper.KEYWORDS[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when the package manager can find the package. The exception for an unknown package is
     * caught and gives false.
     */
    private static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * A null name counts as ignored; otherwise only an exact match in IGNORED_PACKAGES does.
     */
    private static boolean isIgnored(String currentPkg) {
        if (currentPkg != null) {
            for (int i = 0; i < IGNORED_PACKAGES.length; i++) {
                if (currentPkg.equals(IGNORED_PACKAGES[i])) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    private static void onJumpClicked() {
    }

    /**
     * Builds the semicolon-joined list for AddAnimeActivity: first the ticked recommended slots in
     * slot order, then, while fewer than recommendCount names have been collected, ticked extra
     * items from position recommendCount onward. With recommendCount 3, slots 0 and 2 ticked and
     * the extra item at 3 ticked, the result is "p0;p2;p3". The list never holds more than
     * recommendCount names.
     */
    private String getSelectedPackages() {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 0; i < recommendChecked.length; i++) {
            if (recommendChecked[i] && recommendPackages[i] != null) {
                if (count > 0) {
                    builder.append(";").append(recommendPackages[i]);
                } else {
                    builder.append(recommendPackages[i]);
                }
                count++;
            }
        }
        // The top-up from extra items runs only when fewer recommended slots are ticked than there
        // are tiles.
        if (count < recommendCount) {
            for (int i = recommendCount; i < appItems.size() && count < recommendCount; i++) {
                if (appItems.get(i).checked) {
                    if (count > 0) {
                        builder.append(";").append(appItems.get(i).packageName);
                    } else {
                        builder.append(appItems.get(i).packageName);
                    }
                    count++;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Decides where this launch goes, and returns false only when the grid was built. Without the
     * nav flag, it starts NavActivity2 and the init service and finishes. With it, an unseen
     * payment offer takes over once. Otherwise, a change of platform type resets saved guide
     * state; a viewed guide leads to startMain, maybe after message 11 waits, and an unviewed one
     * builds the grid, registers addReceiver and wires the data-move link.
     */
    private boolean init() {
        boolean result = true;
        // Read here and again in onResume, where a value of 1 brings up the overlay permission
        // dialog.
        floatWindowState = checkFloatWindowOp();

        SharedPreferences sp = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // The nav flag defaults to the inverse of gameCenterFirstStart, so a first start after
        // install takes the non-nav branch unless a value was saved before.
        isNav = sp.getBoolean("nav", !gameCenterFirstStart);
        Log.d(TAG, "mIsNav = " + isNav);
        if (!isNav) {
            // Clears the files under the config folder before showing the guide; deleteFiles
            // leaves the folders in place.
            String pluginPath = getConfigDir();
            if (pluginPath != null) {
                if (new File(pluginPath).exists()) {
                    deleteFiles(new File(pluginPath));
                }
            }
            guideViewed = sp.getBoolean("guide_viewed", false);
            // First time only: stamp the new-user flag and times, pick a display style and set up
            // RequestHelper.
            if (!guideViewed) {
                sp.edit().putBoolean("new_usr", true).commit();
                sp.edit().putLong("new_usr_time", System.currentTimeMillis()).commit();
                sp.edit().putLong("recomm_new_usr_time", System.currentTimeMillis()).commit();

                initDisplayStyle();
                RequestHelper.init(ctx);
            }
            isBlueStyle = defDisplayStyle == 7;
            isPayStyle = defDisplayStyle != 9;

            // The same values as the grid branch, so message 1 and onResume take their
            // non-animated paths.
            defBannerStyle = 1;
            defStyle = 0;
            Intent intent = new Intent();
            intent.setClassName(this, "com.galtenor.kxqp.swipe.NavActivity2");
            intent.setPackage(getPackageName());
            intent.putExtra("defDisplayStyle", defDisplayStyle);
            Log.d(TAG, "enter Nav2");
            startActivity(intent);

            String appRootDir = GUB.getAppRootDir(this);
            File advCfgFile = new File(appRootDir, "game_res/adverinfo.cfg");
            if (advCfgFile.exists() && advCfgFile.isFile()) {
                advCfgFile.delete();
            }

            initServiceStarted = true;
            intent = new Intent("com.galtenor.kxqp.action.init");
            intent.setComponent(new ComponentName(ctx.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("defDisplayStyle", defDisplayStyle);
            ctx.startService(intent);

            // This instance is done; NavActivity2 has been started in front of it.
            finish();
        } else {
            guideViewed = sp.getBoolean("guide_viewed", false);
            boolean paySdkFlag = sp.getBoolean("pronav", false);
            boolean payEnabled = isPayEnabled();
            boolean flag = defDisplayStyle == 9;
            // The payment screen is offered at most once: pronav is set before it starts, so the
            // next launch takes the else branch. Its extras say where to go afterwards: back here
            // while the guide is unseen, otherwise MainActivity with startMode.
            if (!paySdkFlag && payEnabled && !flag) {
                Intent businessIntent = new Intent();
                ComponentName componentName = new ComponentName(getPackageName(), "com.galtenor.kxqp.pay.ali.PayMoreCountsActivity");
                businessIntent.setComponent(componentName);
                if (!guideViewed) {
                    businessIntent.putExtra("targetActivity", "com.galtenor.kxqp.ui.HelloActivity");
                } else {
                    businessIntent.putExtra("activity", "com.galtenor.kxqp.ui.MainActivity");
                    businessIntent.putExtra("startMode", startMode);
                }
                businessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sp.edit().putBoolean("pronav", true).commit();
                ctx.startActivity(businessIntent);
                finish();
            } else {
                appItems.clear();

                GUB.getIntance();
                int ptype = GUB.getPlatformType();

                SharedPreferences spExtract = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11
                        ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                SharedPreferences spPlatform = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11
                        ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                int spPtype = spPlatform.getInt("ptype", -1);

                boolean firstStartGameCenterAfterInstall = spExtract.getBoolean("gameCenterFirstStart", true);

                // Reset rule: no stored type, or a positive stored type that differs from the
                // current one, clears guide_viewed, the first-start flag and the saved app lists.
                // Stored -1 resets; stored 0 with current 2 does not reset, but is updated to 2
                // below.
                if (spPtype == -1 || (spPtype > 0 && ptype != spPtype)) {
                    guideViewed = false;
                    sp.edit().remove("guide_viewed").commit();
                    spExtract.edit().remove("gameCenterFirstStart").commit();
                    SharedPreferences spApps = getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11
                            ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    spApps.edit().remove("app_list").commit();
                    spApps.edit().remove("rminfo").commit();
                }
                // Saves the current type when none was stored or the stored one differs.
                if (spPtype < 0 || ptype != spPtype) {
                    spPlatform.edit().putInt("ptype", ptype).commit();
                }

                // Without guide_viewed, any plugin folder other than the listed framework entries
                // counts as earlier use. That counts only when extractInfo's first-start flag is
                // already false; on a first start, guideViewed goes back to false.
                if (!guideViewed && new File("/data/data/" + getPackageName() + "/gameplugins").exists()) {
                    File dir = new File("/data/data/" + getPackageName() + "/gameplugins");
                    File[] listFiles = dir.listFiles();
                    if (listFiles != null) {
                        for (File plugin : listFiles) {
                            if (plugin != null) {
                                String pluginName = plugin.getName();
                                if (pluginName != null && !pluginName.endsWith("com.google.android.gsf")
                                        && !pluginName.endsWith("com.google.android.gsf.login")
                                        && !pluginName.endsWith("com.google.android.gms")
                                        && !pluginName.endsWith("lb_packages")) {
                                    guideViewed = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (guideViewed) {
                        guideViewed = !firstStartGameCenterAfterInstall;
                    }
                }
                // showHello also tells onDestroy whether addReceiver was registered.
                showHello = !guideViewed;
                if (guideViewed) {
                    SharedPreferences spConfig = getSharedPreferences("global_config",
                            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    defStyle = spConfig.getInt("defStyle", -1);
                    defBannerStyle = spConfig.getInt("defBannerStyle", -1);
                    // The stored banner style is read and then replaced by 1, so on this path
                    // defBannerStyle is 1 whatever was saved.
                    defBannerStyle = 1;
                    defDisplayStyle = spConfig.getInt("defDisplayStyle", -1);

                    defDisplayStyle2 = spConfig.getInt("defDisplayStyle2", defDisplayStyle2);
                    ThemeStyle.setDisplayStyle(defDisplayStyle2);
                    defStyle = 0;
                    SharedPreferences sp2 = getSharedPreferences("platform",
                            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    // With a positive new_main_version and a running process named after the
                    // package, the window gets the adv_bg background and message 11 waits, reading
                    // the value every second. Otherwise the main screen starts at once and this
                    // screen finishes.
                    boolean change = sp2.getInt("new_main_version", -1) > 0;

                    if (change) {
                        boolean multiprocess = isProcessRunning();

                        if (multiprocess) {
                            try {
                                String packageName = ctx.getPackageName();
                                int photoRes = getResources().getIdentifier("adv_bg", "drawable", packageName);
                                getWindow().getDecorView().setBackgroundResource(photoRes);
                            } catch (Exception e) {
                            }
                            handler.removeMessages(11);
                            handler.sendEmptyMessageDelayed(11, 1000L);
                        } else {
                            Log.d(TAG, "startMain>>>1");
                            startMain(false);
                            finish();
                        }
                    } else {
                        Log.d(TAG, "startMain>>>2");
                        startMain(false);
                        finish();
                    }
                } else {
                    initDisplayStyle();

                    defStyle = 0;
                    defBannerStyle = 1;

                    isPayStyle = defDisplayStyle != 9;
                    Context appContext = getApplicationContext();
                    Log.d(TAG, "requestShowOneKeyLoginConfig: ");
                    // Posts this install's identifiers (package, channel ids, versions, Android
                    // ID, IMEI) to the server's onekeyswitch.php. The callback saves data.onekey
                    // as oneKeyLoginConfig in global_config; a response with no data leaves the
                    // saved value as it was.
                    final JSONObject json = new JSONObject();
                    GUB gameUtil = GUB.getIntance();
                    try {
                        PackageInfo info = appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
                        json.put("pkg", getPackageName());
                        json.put("mainCh", GUB.getMainChId(appContext));
                        json.put("subCh", GUB.getSubChId(appContext));
                        json.put("mainVer", gameUtil.getMainVersion());
                        json.put("compVer", gameUtil.getCompVersion());
                        json.put("verCode", info.versionCode);
                        json.put("verName", info.versionName);
                        json.put("androidId", gameUtil.getAndroidId(appContext));
                        json.put("imei", gameUtil.getIMEI(appContext));
                        RequestHelper.post(CommonData.SERVER + "onekeyswitch.php", json.toString(), new RequestHelper.Callback<JSONObject>() {
                            @Override
                            public void runOnMainThread(JSONObject response) {
                                try {
                                    if (response != null && response.has("data")) {
                                        JSONObject data = response.getJSONObject("data");
                                        int oneKeyConfig = data.getInt("onekey");
                                        getSharedPreferences("global_config",
                                                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                                                .edit().putInt("oneKeyLoginConfig", oneKeyConfig).apply();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // Building the JSON or reading this package's own info can fail; then no
                        // request is sent, and the screen is still built below.
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // initViews sets the content view and fills appItems. The add-more tile, the
                    // status bar tint and the receivers are set up after it.
                    initViews();

                    pkgName = getPackageName();
                    // The add-more tile takes its icon, label and description from resources named
                    // add_more and add_more_desc.
                    resId = getResources().getIdentifier("add_more", "drawable", pkgName);
                    Drawable ico = getResources().getDrawable(resId);

                    addMoreItem.icon = ico;
                    resId = getResources().getIdentifier("add_more", "string", getPackageName());
                    addMoreItem.label = getResources().getString(resId);
                    resId = getResources().getIdentifier("add_more_desc", "string", getPackageName());
                    addMoreItem.desc = getResources().getString(resId);

                    isBlueStyle = defDisplayStyle == 7;

                    // The status bar is tinted only when a color named add_title_bg exists.
                    int colorId = ResourceUtil.getColorId(this, "add_title_bg");
                    if (colorId != 0) {
                        tintStatusBar(this, colorId);
                    }

                    // The same receiver is registered twice: once for the three service
                    // broadcasts, and once for the addgame action, which on API 33 and above is
                    // registered as not exported. One unregisterReceiver call in onDestroy removes
                    // both filters.
                    IntentFilter localIntentFilter = new IntentFilter();
                    localIntentFilter.addAction(getPackageName() + ".action.init.done");
                    localIntentFilter.addAction(getPackageName() + ".action.addList.done");
                    localIntentFilter.addAction(getPackageName() + ".b64.action.addList.done");
                    registerReceiver(addReceiver, localIntentFilter);
                    IntentFilter localPackageIntentFilter = new IntentFilter();
                    localPackageIntentFilter.addAction(getPackageName() + "addgame");
                    addReceiverRegistered = true;
                    if (Build.VERSION.SDK_INT >= 33) {
                        registerReceiver(addReceiver, localPackageIntentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(addReceiver, localPackageIntentFilter);
                    }

                    resId = getResources().getIdentifier("lv_apps", "id", getPackageName());
                    if (resId != 0) {
                        GridView listview = ((GridView) findViewById(resId));

                        // Pre-ticks up to the first two recommended tiles (indices 0 and 1,
                        // bounded by recommendCount). getView turns this into ticked boxes and
                        // recommendChecked entries when the grid first binds.
                        selectedPackages.clear();
                        for (int i = 0; i < recommendCount && i <= 1; i++) {
                            selectedPackages.add(appItems.get(i).packageName);
                        }
                        listview.setAdapter(adapter);
                    }
                    resId = getResources().getIdentifier("ll_data_move", "id", getPackageName());
                    if (resId != 0) {
                        ((LinearLayout) findViewById(resId)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Data-move link: start MainActivity with from=hello, then two
                                // seconds later close the progress dialog and finish this screen.
                                showProgressDialog(true);

                                Intent in = new Intent();
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                in.putExtra("from", "hello");
                                in.putExtra("startMode", startMode);
                                in.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
                                startActivity(in);
                                onJumpClicked();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        finish();
                                    }
                                }, 2000L);
                            }
                        });
                    }
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Cancels the progress dialog and drops the reference. If the dialog is not showing, or the
     * activity is finishing, the reference is kept and showProgressDialog reuses that dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * True when the server flag in its prefs file is positive (default 1) and payment code is
     * there: either the PayTask class loads, or pay.dex exists under .platformcache. With neither,
     * it returns false early without reading prefs.
     */
    private boolean isPayEnabled() {
        boolean isShow = false;
        String payDexPath = "/data/data/" + getPackageName() + File.separatorChar
                + ".platformcache" + File.separatorChar
                + "pay" + File.separatorChar + "pay.dex";
        // Class.forName with initialize set to false only checks that the class can be loaded; it
        // runs none of its static code.
        try {
            Class.forName("com.alipay.sdk.app.PayTask", false, getApplicationContext().getClassLoader());
        } catch (ClassNotFoundException e) {
            if (!new File(payDexPath).exists()) {
                return isShow;
            }
            Log.d(TAG, "no pay dex...");
        }
        SharedPreferences sp = getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int serverFlag = sp.getInt("server_flag", 1);
        sp.getInt("status", 0);
        if (serverFlag > 0) {
            isShow = true;
        }
        return isShow;
    }

    // Returns 1 when app op 24 (system alert window) is ignored for this app.
    private int checkFloatWindowOp() {
        int state = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Object object = getSystemService("appops");
                if (object != null) {
                    // AppOpsManager.checkOp is called through reflection. Any failure, or an API
                    // level below 19, leaves the state at 0, which callers treat as allowed.
                    Method checkOp = object.getClass().getMethod("checkOp", int.class, int.class, String.class);
                    if (checkOp != null) {
                        Integer mode = (Integer) checkOp.invoke(object, Integer.valueOf(24),
                                Integer.valueOf(Binder.getCallingUid()), getPackageName());
                        state = mode.intValue() == AppOpsManager.MODE_IGNORED ? 1 : 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Builds the grid. It schedules message 0, sets the layout, loads the category descriptions,
     * and fills up to maxRecommendCount recommended items, first from RECOMMEND_APPS and then from
     * installed apps. It restores items saved by onStop when relaunched through onNewIntent, and
     * wires the OK, jump, login and note-close views. Views are found by resource name, so a
     * missing id just skips that view.
     */
    private void initViews() {
        if (!skipInit) {
            // Removing any queued copy first keeps at most one message 0 pending, even when init
            // runs again from onNewIntent.
            handler.removeMessages(0);
            Message msgX = handler.obtainMessage(0);
            handler.sendMessageDelayed(msgX, 100L);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        final String pkgname = ctx.getPackageName();
        setContentView(getResources().getIdentifier("first_start_activity", "layout", pkgname));

        int firstTitleLayoutId = getResources().getIdentifier("first_title_layout", "id", pkgname);
        if (firstTitleLayoutId != 0) {
            View firstTitleLayout = findViewById(firstTitleLayoutId);
            if (firstTitleLayout != null) {
                String resName = isBlueStyle ? "add_title_bg" + "_blue" : "add_title_bg";
                int id = getResources().getIdentifier(resName, "color", pkgname);
                if (id != 0) {
                    ColorUtil.setBackgroundColor(id, firstTitleLayout, this);
                }
            }
        }

        backView = (TextView) findViewById(getResources().getIdentifier("first_tv_back", "id", pkgname));

        // Three-slot array used only by the installed-app fallback below, indexed by
        // recommendCount. If one recommended app was found, the first fallback item gets slot 1,
        // the communication text.
        String[] description = {getStringByName(this, "class_sns_desc"), getStringByName(this, "class_comm_desc"),
                getStringByName(this, "class_generic_desc")};

        descriptions[0] = getStringByName(this, "class_sns_desc");
        descriptions[1] = getStringByName(this, "class_comm_desc");
        descriptions[2] = getStringByName(this, "class_game_desc");
        descriptions[3] = getStringByName(this, "class_generic_desc");

        addedTypes = 0;
        recommendCount = 0;

        PackageManager packageManager = getPackageManager();

        // Clears the first maxRecommendCount slots and resets the counters, so a second call from
        // onNewIntent refills them from the start.
        for (int i = 0; i < maxRecommendCount; i++) {
            recommendPackages[i] = null;
        }

        addRecommendApps(packageManager, RECOMMEND_APPS);

        // Queued straight after the recommended pass, so message 4 sends only the names found
        // there.
        handler.sendEmptyMessage(4);

        // Fallback: top up to the cap from installed apps, in the order AppListHelper returns
        // them.
        if (recommendCount < maxRecommendCount) {
            List<ApplicationInfo> packages = null;
            try {
                packages = AppListHelper.getInstalledApps(ctx);
            } catch (Exception localException) {
            }

            int count = 0;
            if ((packages != null) && (packages.size() > 0)) {
                count = packages.size();
            }

            for (int i = 0; (i < count) && (recommendCount < maxRecommendCount); i++) {
                ApplicationInfo localApplicationInfo = packages.get(i);
                PackageInfo packageInfo = null;

                if (localApplicationInfo == null || !isIgnored(localApplicationInfo.packageName)) {
                    Intent launchIntent = null;
                    try {
                        packageInfo = packageManager.getPackageInfo(localApplicationInfo.packageName, 0);
                        launchIntent = packageManager.getLaunchIntentForPackage(localApplicationInfo.packageName);
                        if (launchIntent == null) {
                            continue;
                        }
                    } catch (Exception localException1) {
                    }
                    // Accepts an app that has a launcher entry unless it is both blacklisted and a
                    // system app.
                    if (packageInfo != null && launchIntent != null
                            && (!AppListHelper.isBlacklisted(localApplicationInfo.packageName) || (localApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                        String appPkgName = localApplicationInfo.packageName;
                        boolean installed = false;
                        for (AppItem localAppItem : appItems) {
                            installed = localAppItem.packageName.equals(appPkgName) || installed;
                        }

                        if (!installed && !ctx.getPackageName().equals(appPkgName)) {
                            String appLabel = null;
                            Drawable appIcon = null;
                            try {
                                ApplicationInfo appInfo = packageManager.getApplicationInfo(appPkgName, 0);
                                appLabel = appInfo.loadLabel(packageManager).toString();
                                appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                            } catch (Exception e) {
                            }
                            try {
                                PackageInfo pi = packageManager.getPackageInfo(appPkgName, 0);
                                appIcon = pi.applicationInfo.loadIcon(packageManager);
                            } catch (Exception e) {
                            }
                            // Accepted apps also go into recommendPackages at recommendCount, so
                            // they behave exactly like recommended tiles.
                            if ((appLabel != null) && (appIcon != null)
                                    && !new File("/data/data/" + ctx.getPackageName() + "/gameplugins/" + appPkgName + "/PluginInfo").exists()) {
                                recommendPackages[recommendCount] = appPkgName;
                                AppItem app = new AppItem();
                                app.loadAppInfo(appPkgName);
                                app.desc = description[recommendCount];
                                appItems.add(app);
                                recommendCount += 1;
                            }
                        }
                    }
                }
            }
        }

        // onStop saves each extra item as its package plus a trailing 1 or 0, joined by colons.
        // "com.a.b1:com.c.d0" restores com.a.b ticked and com.c.d unticked. Entries of two
        // characters or fewer are skipped, and every restored item gets the generic description.
        String addgames = sharedPreferences.getString("addgame", null);
        if (addgames != null && fromNewIntent) {
            String[] pgsarray = addgames.split(":");
            for (String pkg : pgsarray) {
                if (pkg != null && pkg != "" && pkg.length() > 2) {
                    AppItem appitem = new AppItem();
                    appitem.loadAppInfo(pkg.substring(0, pkg.length() - 1));
                    String isCheck = pkg.substring(pkg.length() - 1).trim();
                    if ("1".equals(isCheck)) {
                        appitem.checked = true;
                    }
                    int res = getResources().getIdentifier("class_generic_desc", "string", getPackageName());
                    appitem.desc = getResources().getString(res);
                    appItems.add(appitem);
                }
            }
        }

        // The OK button starts hidden; checkedChangeListener and addReceiver slide it in once
        // something is ticked.
        int resid = getResources().getIdentifier("first_start_ok", "id", pkgname);
        if (resid != 0) {
            okButton = (TextView) findViewById(resid);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStartClick(false);
                }
            });

            okButton.setVisibility(View.GONE);
            okAfterView = findViewById(getResources().getIdentifier("first_start_ok_after", "id", pkgname));
        }

        // The jump link goes to onStartClick(true), which skips the add step and goes on through
        // message 1.
        resid = getResources().getIdentifier("jump_to", "id", pkgname);
        if (resid != 0) {
            ((TextView) findViewById(resid)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onStartClick(true);
                }
            });
        }

        // Login link: show the progress dialog, then open LoginActivity one second later through
        // message 12.
        resid = getResources().getIdentifier("tv_login_in", "id", pkgname);
        if (resid != 0) {
            ((TextView) findViewById(resid)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showProgressDialog(true);
                    Message lMsg = handler.obtainMessage(12);
                    handler.sendMessageDelayed(lMsg, 1000L);
                    onJumpClicked();
                }
            });
        }

        // The note panel can be hidden with its close icon; nothing here shows it again.
        resid = getResources().getIdentifier("rl_note", "id", pkgname);
        if (resid != 0) {
            noteView = findViewById(resid);
        }

        resid = getResources().getIdentifier("iv_close", "id", pkgname);
        if (resid != 0) {
            View view = findViewById(resid);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (noteView != null) {
                            noteView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    // Checks whether this app's main process is already running.
    private boolean isProcessRunning() {
        ActivityManager am = (ActivityManager) getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        // A null or empty process list counts as not running. A match needs a process name exactly
        // equal to the package name.
        if (lists == null || lists.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            if (appProcess != null) {
                if (appProcess.processName.equals(getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes every recorded overlay off the window manager and empties the list. Without a
     * windowManager on this instance, the list is emptied but the views are not removed.
     */
    final void removeOverlays() {
        if (windowManager != null) {
            for (View item : overlayViews) {
                windowManager.removeView(item);
            }
        }
        overlayViews.clear();
    }

    /**
     * Shows the exit dialog (type 1) with the overlay-permission text, formatted with the app
     * name. It has only an exit button, which finishes the activity, and touching outside does not
     * close it.
     */
    private void showFloatPermissionDialog() {
        String packageName = ctx.getPackageName();
        int id = ctx.getResources().getIdentifier("float_window_permission_grant", "string", packageName);
        int appName = ctx.getResources().getIdentifier("app_name", "string", packageName);
        String content = String.format(ctx.getResources().getString(id), ctx.getResources().getString(appName));
        id = ctx.getResources().getIdentifier("exit_now", "string", packageName);
        showStandDialog(1, false, content, ctx.getResources().getString(id), null);
    }

    /**
     * Builds the full-screen usage prompt once, then shows it when hidden. Its button opens
     * usage-access settings, records use_ignored, starts polling with message 5 and tells the
     * service. If settings cannot open, the progress dialog closes and the flow goes on: with this
     * prompt in use usageGranted is forced true, otherwise message 1 is sent. Back finishes the
     * activity.
     */
    private void showPermSettingDialog() {
        if (permissionDialog == null) {
            String packageName = getPackageName();
            int layoutId = getResources().getIdentifier("ly_perm_setting", "layout", packageName);
            ViewGroup dialogView = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, null);
            dialogView.findViewById(getResources().getIdentifier("perm_setting_content", "id", packageName));
            TextView txMessage = (TextView) dialogView.findViewById(getResources()
                    .getIdentifier("tv_perm_setting_desc", "id", packageName));
            if (txMessage != null) {
                txMessage.setText(String.format(ResourceUtil.getString(this, "usage_pemission_required"),
                        ResourceUtil.getString(this, "app_name")));
            }
            View imgView = dialogView.findViewById(getResources().getIdentifier("perm_setting_img", "id", packageName));
            int rsid = getResources().getIdentifier("perm_setting_illustration", "drawable", packageName);
            if (rsid != 0) {
                setBackground(imgView, rsid, getResources());
            }

            int residSure = getResources().getIdentifier("tv_perm_setting_set", "id", packageName);
            if (residSure != 0) {
                View view = dialogView.findViewById(residSure);
                view.setVisibility(View.VISIBLE);
                int btBgId = getResources().getIdentifier("perm_setting_bg", "drawable", pkgName);
                if (btBgId != 0) {
                    Drawable btBg = getResources().getDrawable(btBgId);
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(btBg);
                    } else {
                        view.setBackgroundDrawable(btBg);
                    }
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // CLEAR_TOP with a request code; onActivityResult picks up the return.
                            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // usageRequestCode is matched in onActivityResult. Message 5 starts
                            // polling for the grant 1 s later.
                            startActivityForResult(intent, usageRequestCode);
                            saveUseIgnored();
                            handler.removeMessages(5);
                            Message msg = handler.obtainMessage(5);
                            handler.sendMessageDelayed(msg, 1000L);

                            Intent serviceIntent = new Intent("com.galtenor.kxqp.action.t490");
                            serviceIntent.putExtra("PermSetting", true);
                            serviceIntent.setComponent(new ComponentName(ctx.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                            ctx.startService(serviceIntent);
                        } catch (Exception e) {
                            Log.d(TAG, "spd ex");
                            Message msg2 = handler.obtainMessage(2);
                            handler.sendMessage(msg2);
                            // On the small-prompt path, failing to open settings goes straight on
                            // to the main screen; on the full-screen path, marking access granted
                            // lets onResume close the prompt.
                            if (!usePermSettingDialog) {
                                handler.removeMessages(1);
                                msg2 = handler.obtainMessage(1);
                                handler.sendMessage(msg2);
                            } else {
                                usageGranted = true;
                            }
                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                permissionDialog.dismiss();
                                permissionDialog = null;
                            }
                        }
                    }
                });
            }

            // A No_title dialog whose window is then stretched to the full display size below.
            int styleId = getResources().getIdentifier("No_title", "style", packageName);
            permissionDialog = new Dialog(this, styleId);

            permissionDialog.setContentView(dialogView);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            finish();
                            return true;
                        default:
                            return false;
                    }
                }
            });
            Window window = permissionDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            WindowManager manager = (WindowManager) dialogView.getContext().getSystemService("window");
            // Display.getWidth and getHeight give the full display size, so the prompt covers the
            // whole screen.
            int width = manager.getDefaultDisplay().getWidth();
            int height = manager.getDefaultDisplay().getHeight();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
        if (permissionDialog != null && !permissionDialog.isShowing() && ctx != null) {
            permissionDialog.show();
        }
    }

    // Writes the launchable app list to cache_list.config on a background thread.
    private synchronized void buildCacheList() {
        // A call during a running build only performs a finish that was put off. If the cache file
        // already exists the call ends at once, so the list is built only when the file is
        // missing.
        if (buildingCacheList) {
            if (finishPending && !isFinishing()) {
                finish();
            }
        } else {
            buildingCacheList = true;
            // The cache file always lives under the data directory, while the icons written below
            // go to external storage when it is mounted.
            String rootDir = "/data/data/" + getPackageName() + "/.dygameres.apps/";
            final String cachePath = rootDir + "game_res/3rd/config/cache_list.config";
            final File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                buildingCacheList = false;
                if (finishPending && !isFinishing()) {
                    finish();
                }
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        String appList = getSharedPreferences("appsConfig",
                                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("app_list", null);
                        Map<String, Boolean> configuredApps = new HashMap<>();
                        if (appList != null) {
                            String[] names = appList.split(";");
                            for (int i = 0; i < names.length; i++) {
                                if (names[i].length() > 0) {
                                    configuredApps.put(names[i], true);
                                }
                            }
                        }
                        // Makes the config folder before any work, so the .tmp file below can be
                        // created.
                        cacheFile.getParentFile().mkdirs();
                        PackageManager packageManager = getPackageManager();
                        AppListHelper.init(HelloActivity.this);
                        List<ApplicationInfo> list = AppListHelper.getInstalledApps(ctx);
                        int count = list != null ? list.size() : 0;
                        ArrayList<AppInfo> appInfos = new ArrayList<>();
                        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
                        boolean hasApps = false;
                        for (int i = 0; i < count; i++) {
                            try {
                                ApplicationInfo info;
                                if (list != null && list.size() > 0) {
                                    info = list.get(i);
                                } else {
                                    info = null;
                                }
                                // Drops an app only when it is both blacklisted and a system app.
                                // A null list entry throws here and the catch skips it.
                                if (AppListHelper.isBlacklisted(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    continue;
                                }
                                if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                                    PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                                    String packageName = packageInfo.packageName;
                                    String versionName = packageInfo.versionName;
                                    int versionCode = packageInfo.versionCode;
                                    String label = info.loadLabel(packageManager).toString();
                                    Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                                    String baseDir = null;
                                    String ownPackage = getPackageName();
                                    // Icons go to the external .dygameres.apps folder when storage
                                    // is mounted, otherwise to the app's data directory; the full
                                    // icon path is recorded in the file.
                                    if (Environment.getExternalStorageState().equals("mounted")) {
                                        baseDir = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
                                    }
                                    if (baseDir == null) {
                                        baseDir = "/data/data/" + ownPackage + "/";
                                    }
                                    String iconPath = baseDir + "game_res/3rd/icon/" + packageName + ".png";
                                    Bitmap bitmap = AppListHelper.drawableToBitmap(icon);
                                    // An app is listed only if its icon turns into a bitmap and it
                                    // has a label. If none pass, hasApps stays false and no file
                                    // is written.
                                    if (bitmap != null && label != null) {
                                        saveBitmap(bitmap, iconPath);
                                        appInfos.add(new AppInfo(packageName, label, versionCode, versionName, iconPath, info.flags));
                                        hasApps = true;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // AppListHelper.sortApps sets the order of the entries in the file.
                        ArrayList<AppInfo> sortedInfos = AppListHelper.sortApps(HelloActivity.this, appInfos);
                        for (int i = 0; i < sortedInfos.size(); i++) {
                            AppInfo item = sortedInfos.get(i);
                            StringBuffer buffer = new StringBuffer();
                            // One glist element per app. Only the label is HTML-encoded; package
                            // name, version, icon path and flags are written as they are.
                            buffer.append("<glist glib=\"" + item.packageName + "\" ").append("gver=\"" + item.versionCode + "\" ")
                                    .append("gvname=\"" + item.versionName + "\" ")
                                    .append(new StringBuilder("gname=\"")
                                            .append(TextUtils.htmlEncode(item.label))
                                            .append("\" ").toString()).append("ppath=\"" + item.iconPath + "\" ")
                                    .append("flag=\"" + item.flags + "\" ").append("/>");
                            builder.append(buffer);
                        }
                        builder.append("</listpack>");
                        if (hasApps) {
                            // The text goes into a .tmp sibling that is renamed onto the final
                            // name only after the writer closes. The final path therefore never
                            // holds half a file, and an existing file there stops the next build.
                            File file = new File(cachePath + ".tmp");
                            try {
                                if (!file.exists()) {
                                    file.getParentFile().mkdirs();
                                } else {
                                    file.delete();
                                }
                                file.createNewFile();
                                OutputStreamWriter streamWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                                BufferedWriter writer = new BufferedWriter(streamWriter);
                                int length = builder.length();
                                int offset = 0;
                                int remaining = length;
                                // Writes in slices of 4096 characters; 10000 characters go out as
                                // 4096, 4096, then the last 1808.
                                while (offset < length && remaining > 0) {
                                    if (remaining > 4096) {
                                        writer.write(builder.substring(offset, offset + 4096));
                                        remaining -= 4096;
                                        offset += 4096;
                                        continue;
                                    }
                                    writer.write(builder.substring(offset));
                                    remaining = 0;
                                }
                                writer.close();
                                new File(cachePath + ".tmp").renameTo(new File(cachePath));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Cleared even when writing failed, so a later call can try again. A
                        // finish that was put off is carried out here.
                        buildingCacheList = false;
                        AppListHelper.release();
                        if (finishPending && !isFinishing()) {
                            finish();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Collects the ticked packages and asks the service to add them. Extra items are read from the
     * end back to recommendCount, then ticked recommended slots from the highest index down, so
     * the list comes out reversed. With nothing ticked, message 1 with arg1 1 is sent at once.
     * Otherwise the 32-bit list goes to the service, a progress dialog or timed messages follow,
     * and message 10 starts checking the service 20 s later.
     */
    private void addSelectedApps() {
        ArrayList<String> addList32 = new ArrayList<String>();
        ArrayList<String> addList64 = new ArrayList<String>();

        // Extra items carry their own checked flag; recommended ones are handled below through
        // recommendChecked.
        for (int i = appItems.size() - 1; i >= recommendCount; i--) {
            if (appItems.get(i).checked) {
                addList32.add(appItems.get(i).packageName);
                for (int k = 0; k < specialApps.length && !hasSpecialApp; k++) {
                    if (specialApps[k].equals(appItems.get(i).packageName)) {
                        hasSpecialApp = true;
                        break;
                    }
                }
            }
        }

        for (int i = recommendChecked.length - 1; i >= 0; i--) {
            if (recommendChecked[i] && recommendPackages[i] != null) {
                // Recommended slot i matches appItems index i, so the package is read from
                // appItems.
                addList32.add(appItems.get(i).packageName);
                for (int k = 0; k < specialApps.length && !hasSpecialApp; k++) {
                    if (specialApps[k].equals(recommendPackages[i])) {
                        hasSpecialApp = true;
                        break;
                    }
                }
            }
        }

        if (addList64.size() > 0) {
            String pkg = ctx.getPackageName();
            String b64PkgName = !pkg.endsWith(".b64") ? pkg + ".b64" : pkg;
            if (!isInstalled(ctx, b64PkgName)) {
                Context context = ctx;
                Log.d(TAG, "showB64Dialog");
                dismissB64Dialog();
                Resources res = context.getResources();
                String content = res.getString(res.getIdentifier("b64_hint1", "string", pkgName));
                String leftText = res.getString(res.getIdentifier("b64_cancel", "string", pkgName));
                String rightText = res.getString(res.getIdentifier("b64_download", "string", pkgName));
                final CustomNoticeDialogUtil.DialogOnClickListener listener = new CustomNoticeDialogUtil.DialogOnClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        openB64Download();
                    }
                };
                Dialog dialog;
                if (context == null) {
                    Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
                    dialog = null;
                } else if (TextUtils.isEmpty(content)) {
                    Log.d("CustomNoticeDialogUtil", "content is empty");
                    dialog = null;
                } else {
                    View view = ResourceUtil.inflateLayout(context, "dialog_custom_ly");
                    if (view == null) {
                        dialog = null;
                    } else {
                        int themeId = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
                        dialog = new Dialog(context, themeId);
                        if (((Activity) context).isFinishing()) {
                            Log.d("CustomNoticeDialogUtil", "activity is finish");
                            dialog = null;
                        } else {
                            final Dialog noticeDialog = dialog;
                            noticeDialog.setContentView(view);
                            LinearLayout checkBoxLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
                            if (checkBoxLayout != null) {
                                checkBoxLayout.setVisibility(View.GONE);
                            }
                            Window window = noticeDialog.getWindow();
                            window.setBackgroundDrawableResource(context.getResources()
                                    .getIdentifier("dialog_bg_color", "color", context.getPackageName()));
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            attributes.gravity = Gravity.CENTER;
                            window.setAttributes(attributes);
                            int contentId = ResourceUtil.getViewId(context, "fl_content");
                            if (contentId != 0) {
                                FrameLayout contentLayout = (FrameLayout) view.findViewById(contentId);
                                if (contentLayout != null && !TextUtils.isEmpty(content)) {
                                    TextView tvMessage = new TextView(context);
                                    tvMessage.setText(content);
                                    tvMessage.setTextColor(ResourceUtil.getColor(context, "dialog_content_color"));
                                    tvMessage.setTextSize(16.0F);
                                    tvMessage.setLineSpacing(15.0F, 1.0F);
                                    tvMessage.setGravity(Gravity.CENTER);
                                    tvMessage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    RelativeLayout rl = new RelativeLayout(context);
                                    rl.setLayoutParams(params);
                                    rl.addView(tvMessage);
                                    if (contentLayout.getChildCount() > 0) {
                                        contentLayout.removeAllViews();
                                    }
                                    contentLayout.addView(rl);
                                }
                            }
                            int leftId = ResourceUtil.getViewId(context, "tv_left");
                            TextView tvLeft = null;
                            if (leftId != 0) {
                                tvLeft = (TextView) view.findViewById(leftId);
                                tvLeft.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(leftText)) {
                                    tvLeft.setText(leftText);
                                }
                            }
                            if (tvLeft != null) {
                                tvLeft.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onLeftClick(noticeDialog);
                                    }
                                });
                            }
                            int rightId = ResourceUtil.getViewId(context, "tv_right");
                            TextView tvRight = null;
                            if (rightId != 0) {
                                tvRight = (TextView) view.findViewById(rightId);
                                if (!TextUtils.isEmpty(rightText)) {
                                    tvRight.setText(rightText);
                                }
                            }
                            if (tvRight != null) {
                                tvRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onRightClick(noticeDialog);
                                    }
                                });
                            }
                        }
                    }
                }
                b64Dialog = dialog;
                if (b64Dialog != null && !b64Dialog.isShowing()) {
                    b64Dialog.show();
                }
                return;
            }
        }

        // Nothing ticked: show the progress dialog and go on at once with a task-clearing start.
        if (addList32.size() == 0 && addList64.size() == 0) {
            showProgressDialog(true);

            Message msg = handler.obtainMessage(1);
            msg.arg1 = 1;
            handler.sendMessage(msg);
        } else {
            // recommendCount never goes below 0, so this comes down to: no package from
            // specialApps was picked.
            isAddDone = recommendCount >= 0 && !hasSpecialApp;

            if (addList32.size() > 0 || addList64.size() > 0) {
                if (addList32.size() > 0) {
                    adding32 = true;
                    Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
                    intent.setComponent(new ComponentName(ctx.getPackageName(), "com.galtenor.kxqp.SmtServService"));

                    // Joined with semicolons and no trailing separator, so [a, b, c] becomes
                    // "a;b;c".
                    int len = addList32.size();
                    StringBuilder sb32 = new StringBuilder();
                    for (int i = 0; i < len; i++) {
                        if (i == len - 1) {
                            sb32.append(addList32.get(i));
                        } else {
                            sb32.append(addList32.get(i) + ";");
                        }
                    }
                    Log.d(TAG, "addApps(): 32位=" + sb32.toString());
                    intent.putExtra("pkgs", sb32.toString());
                    ctx.startService(intent);
                } else {
                    adding32 = false;
                }
                if (addList64.size() > 0) {
                    adding64 = true;
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(ctx.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
                    intent.setPackage(ctx.getPackageName() + ".b64");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int len = addList64.size();
                    StringBuilder sb64 = new StringBuilder();
                    for (int i = 0; i < len; i++) {
                        if (i == len - 1) {
                            sb64.append(addList64.get(i));
                        } else {
                            sb64.append(addList64.get(i) + ";");
                        }
                    }
                    Log.d(TAG, "addApps(): 64位=" + sb64.toString());
                    intent.putExtra("pkgs", sb64.toString());
                    intent.putExtra("action", "com.galtenor.kxqp.action.addApps");
                    ctx.startActivity(intent);
                } else {
                    adding64 = false;
                }

                // Animated path: close the progress dialog after 1.2 s and go on after 1 s without
                // waiting for the done broadcasts. Otherwise the progress dialog stays up until
                // addReceiver sees both lists finish.
                if (defStyle != 0 && defBannerStyle == -1) {
                    handler.removeMessages(2);
                    Message msg = handler.obtainMessage(2);
                    handler.sendMessageDelayed(msg, 1200L);
                    handler.removeMessages(1);
                    msg = handler.obtainMessage(1);
                    handler.sendMessageDelayed(msg, 1000L);
                } else {
                    showProgressDialog(false);
                }

                // Message 10 checks the service again in 20 s and keeps checking while it still
                // runs.
                handler.removeMessages(10);
                Message msg2 = handler.obtainMessage(10);
                handler.sendMessageDelayed(msg2, 20000L);
            }
        }
    }

    /**
     * Loads the display styles from global_config. Only when none is stored does it pick one and
     * save it with the banner state, so the pick is fixed after the first run. It always passes
     * defDisplayStyle2 to ThemeStyle.
     */
    private void initDisplayStyle() {
        SharedPreferences sharedPreferences = getSharedPreferences("global_config",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        defDisplayStyle = sharedPreferences.getInt("defDisplayStyle", -1);
        defDisplayStyle2 = sharedPreferences.getInt("defDisplayStyle2", defDisplayStyle2);

        if (defDisplayStyle == -1) {
            if (freeStyle) {
                defDisplayStyle = 9;
            } else if (!randomStyle) {
                defDisplayStyle = 5;
            } else {
                getSharedPreferences("alipay",
                        Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                // Picks 24 to 27 from the remainder mod 4 of a number in [0, 1200). Since 1200 is
                // a multiple of 4, each is equally likely; 602 % 4 = 2 gives 26.
                int tmp = new Random().nextInt(1200);
                if (tmp % 4 == 0) {
                    defDisplayStyle = 24;
                } else if (tmp % 4 == 1) {
                    defDisplayStyle = 25;
                } else if (tmp % 4 == 2) {
                    defDisplayStyle = 26;
                } else if (tmp % 4 == 3) {
                    defDisplayStyle = 27;
                }
            }
            Log.d(TAG, "defDisplayStyle:" + defDisplayStyle);
            // Three separate commits; each writes one key synchronously.
            sharedPreferences.edit().putInt("defDisplayStyle", defDisplayStyle).commit();
            sharedPreferences.edit().putInt("defDisplayStyle2", defDisplayStyle2).commit();
            sharedPreferences.edit().putInt("defSwitchDisplayState", switchDisplayState).commit();
        }
        ThemeStyle.setDisplayStyle(defDisplayStyle2);
    }

    /**
     * Removes any overlays still up, then inflates the usage note with the app icon and the note
     * text formatted with the app name. A tap on the note goes to RemoveFloatViewsClickListener
     * with this activity.
     */
    private void createUsageNote() {
        new WindowManager.LayoutParams();
        if (windowManager != null) {
            for (View view : overlayViews) {
                windowManager.removeView(view);
            }
        }
        overlayViews.clear();
        int layoutId = ctx.getResources().getIdentifier("usage_note", "layout", ctx.getPackageName());
        usageNoteView = LayoutInflater.from(ctx).inflate(layoutId, null);
        usageNoteView.setOnClickListener(new RemoveFloatViewsClickListener(this));
        int iconViewId = getResources().getIdentifier("iv_usage_note_app_icon", "id", pkgName);
        ImageView iconView = (ImageView) usageNoteView.findViewById(iconViewId);
        int iconId = getResources().getIdentifier("icon", "drawable", pkgName);
        iconView.setImageDrawable(getResources().getDrawable(iconId));
        int noteId = getResources().getIdentifier("tv_usage_note", "id", pkgName);
        TextView noteText = (TextView) usageNoteView.findViewById(noteId);
        int noteStringId = getResources().getIdentifier("usage_pemission_note", "string", pkgName);
        int appNameId = getResources().getIdentifier("app_name", "string", pkgName);
        noteText.setText(String.format(ctx.getResources().getString(noteStringId),
                ctx.getResources().getString(appNameId)));
    }

    public final void dismissB64Dialog() {
        try {
            if (b64Dialog != null && b64Dialog.isShowing()) {
                b64Dialog.dismiss();
                b64Dialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
            b64Dialog = null;
        }
    }

    /**
     * Shared builder for three dialogs chosen by type: 0 is the usage prompt in permissionDialog,
     * 1 the exit dialog, 2 the no-permission prompt. Each is built only while its field is null,
     * so later calls show the existing one and ignore new texts. A null textYes or textNo hides
     * that button. Each fills the display, and back finishes the activity, except for type 0 when
     * cancelable.
     */
    public final void showStandDialog(final int type, boolean cancelable, String textMessage, String textYes, String textNo) {
        if (type == 0 && permissionDialog == null || type == 1 && exitDialog == null || type == 2 && noPermissionDialog == null) {
            String packageName = getPackageName();
            int layoutId = getResources().getIdentifier("ly_stand_dialog", "layout", packageName);
            ViewGroup dialogView = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, null);
            View rootLayout = dialogView.findViewById(getResources().getIdentifier("std_ll_dialog", "id", packageName));
            int borderId = getResources().getIdentifier("dr_border_dialog", "drawable", packageName);
            if (borderId != 0) {
                setBackground(rootLayout, borderId, getResources());
            }
            ((TextView) dialogView.findViewById(getResources().getIdentifier("std_tx_message", "id", packageName)))
                    .setText(textMessage);
            int residSure = getResources().getIdentifier("std_bt_sure", "id", packageName);
            if (residSure != 0) {
                View view = dialogView.findViewById(residSure);
                if (textYes != null) {
                    view.setVisibility(View.VISIBLE);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(textYes);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (type) {
                                // Positive button on the usage prompts: open usage settings, show
                                // the overlay note after 0.5 s, record use_ignored and poll for
                                // access each second. If settings cannot open, type 0 goes on
                                // through messages 2 and 1.
                                case 0:
                                    try {
                                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, usageRequestCode);
                                        handler.removeMessages(7);
                                        Message msg = handler.obtainMessage(7);
                                        msg.arg1 = 1;
                                        handler.sendMessageDelayed(msg, 500L);
                                        saveUseIgnored();
                                        handler.removeMessages(5);
                                        msg = handler.obtainMessage(5);
                                        handler.sendMessageDelayed(msg, 1000L);
                                    } catch (Exception e) {
                                        Message msg = handler.obtainMessage(2);
                                        handler.sendMessage(msg);
                                        handler.removeMessages(1);
                                        msg = handler.obtainMessage(1);
                                        handler.sendMessage(msg);
                                    }
                                    if (permissionDialog != null && permissionDialog.isShowing()) {
                                        permissionDialog.dismiss();
                                        permissionDialog = null;
                                    }
                                    break;
                                // Exit dialog: finish first, then close the dialog if it is still
                                // showing.
                                case 1:
                                    finish();
                                    if (exitDialog != null && exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                        exitDialog = null;
                                    }
                                    break;
                                case 2:
                                    try {
                                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(intent, usageRequestCode);
                                        handler.removeMessages(7);
                                        Message msg = handler.obtainMessage(7);
                                        msg.arg1 = 1;
                                        handler.sendMessageDelayed(msg, 500L);
                                        saveUseIgnored();
                                        handler.removeMessages(5);
                                        msg = handler.obtainMessage(5);
                                        handler.sendMessageDelayed(msg, 1000L);
                                    } catch (Exception e) {
                                        Message msg = handler.obtainMessage(2);
                                        handler.sendMessage(msg);
                                        handler.removeMessages(5);
                                        if (floatWindowState != 1) {
                                            handler.removeMessages(1);
                                            msg = handler.obtainMessage(1);
                                            handler.sendMessage(msg);
                                        } else {
                                            handler.removeMessages(8);
                                            msg = handler.obtainMessage(8);
                                            msg.arg1 = 1;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                    if (noPermissionDialog != null && noPermissionDialog.isShowing()) {
                                        noPermissionDialog.dismiss();
                                        noPermissionDialog = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            int residCancel = getResources().getIdentifier("std_bt_cancel", "id", packageName);
            if (residCancel != 0) {
                View view = dialogView.findViewById(residCancel);
                if (textNo != null) {
                    view.setVisibility(View.VISIBLE);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(textNo);
                    }
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (type) {
                                // Negative on the usage prompt ("later"): close it, go on adding
                                // without usage access, and remember the choice.
                                case 0:
                                    if (permissionDialog != null && permissionDialog.isShowing()) {
                                        permissionDialog.dismiss();
                                        permissionDialog = null;
                                    }
                                    addSelectedApps();
                                    saveUseIgnored();
                                    break;
                                case 1:
                                    if (exitDialog != null && exitDialog.isShowing()) {
                                        exitDialog.dismiss();
                                        exitDialog = null;
                                    }
                                    break;
                                // Negative on the no-permission prompt finishes the activity.
                                case 2:
                                    finish();
                                    if (noPermissionDialog != null && noPermissionDialog.isShowing()) {
                                        noPermissionDialog.dismiss();
                                        noPermissionDialog = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            int residFoldBg = getResources().getIdentifier("dr_fold_dialog_bg", "drawable", packageName);
            if (residFoldBg != 0) {
                setBackground(dialogView, residFoldBg, getResources());
            }
            int styleId = getResources().getIdentifier("custom_dialog_theme", "style", packageName);
            Window window = null;
            if (type == 0) {
                permissionDialog = new Dialog(this, styleId);
                permissionDialog.setContentView(dialogView);
                permissionDialog.setCanceledOnTouchOutside(cancelable);
                if (!cancelable) {
                    permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    finish();
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                }
                window = permissionDialog.getWindow();
            } else if (type == 1) {
                exitDialog = new Dialog(this, styleId);
                exitDialog.setContentView(dialogView);
                exitDialog.setCanceledOnTouchOutside(cancelable);
                exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                finish();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                window = exitDialog.getWindow();
            } else if (type == 2) {
                noPermissionDialog = new Dialog(this, styleId);
                noPermissionDialog.setContentView(dialogView);
                noPermissionDialog.setCanceledOnTouchOutside(cancelable);
                noPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                finish();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                window = noPermissionDialog.getWindow();
            }
            // window is set here, because the outer condition only lets types 0, 1 and 2 reach
            // this point, and each of them assigns it.
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            WindowManager manager = (WindowManager) dialogView.getContext().getSystemService("window");
            int width = manager.getDefaultDisplay().getWidth();
            int height = manager.getDefaultDisplay().getHeight();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
        // Shows the dialog for this type unless it is already showing.
        switch (type) {
            case 0:
                if (permissionDialog != null && !permissionDialog.isShowing() && ctx != null) {
                    permissionDialog.show();
                }
                break;
            case 1:
                if (exitDialog != null && !exitDialog.isShowing() && ctx != null) {
                    exitDialog.show();
                }
                break;
            case 2:
                if (noPermissionDialog != null && !noPermissionDialog.isShowing() && ctx != null) {
                    noPermissionDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the spinner dialog once. The jump flag chooses its text only on that first build, so
     * later calls keep the first message. Back is swallowed and outside touches do not close it,
     * so only dismissProgressDialog or onDestroy remove it.
     */
    public final void showProgressDialog(boolean jump) {
        if (progressDialog == null) {
            View layout = LayoutInflater.from(this).inflate(
                    getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null, false);
            getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
            ImageView imgSpinner = (ImageView) layout.findViewById(
                    getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
            int spinnerId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            imgSpinner.setImageDrawable(getResources().getDrawable(spinnerId));
            imgSpinner.startAnimation(AnimationUtils.loadAnimation(this,
                    getResources().getIdentifier("progress_animator", "anim", getPackageName())));

            TextView tvProgressNote = (TextView) layout.findViewById(
                    getResources().getIdentifier("progress_note", "id", getPackageName()));
            // Passes a string resource id, so setText(int) looks the text up.
            tvProgressNote.setText(jump ? getResources().getIdentifier("hello_jump_initial", "string", getPackageName())
                    : getResources().getIdentifier("adding", "string", getPackageName()));

            int styleId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            progressDialog = new Dialog(this, styleId);
            int bgId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(bgId));

            progressDialog.setContentView(layout);
            progressDialog.setCanceledOnTouchOutside(false);
            // Swallowing back keeps the user from closing the dialog while a start or add is under
            // way.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    switch (i) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                        default:
                            return false;
                    }
                }
            });
            layout.findViewById(getResources().getIdentifier("ll_more_info", "id", getPackageName()));
            layout.findViewById(getResources().getIdentifier("iv_more_info", "id", getPackageName()));
        }

        // Not shown while finishing, which avoids showing a window for a closing activity.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Runs when the usage settings screen returns. If access is now granted, the small-prompt path
     * marks the return and message 6 resumes adding. If not, message 5 polls again after 1 s,
     * carrying arg1 1 on the small-prompt path so adding resumes once access shows up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == usageRequestCode) {
            if (!usageGranted && getForegroundPackage(ctx) != null) {
                usageGranted = true;
            }
            if (usageGranted) {
                if (!usePermSettingDialog) {
                    returnedFromSettings = true;
                    handler.removeMessages(6);
                    handler.sendEmptyMessage(6);
                }
            } else {
                handler.removeMessages(5);
                Message msg = handler.obtainMessage(5);
                if (!usePermSettingDialog) {
                    returnedFromSettings = true;
                    msg.arg1 = 1;
                }
                handler.sendMessageDelayed(msg, 1000L);
            }
        }
    }

    /**
     * With low storage, only the notice dialog is shown and init never runs. Otherwise it records
     * whether a splash is needed, registers finishReceiver and runs init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.slideAnimEnabled = false;
        super.onCreate(savedInstanceState);
        ctx = this;

        String memoryTxt = ResourceUtil.getString(ctx, "low_memory");
        String btnTxt = ResourceUtil.getString(ctx, "dialog_i_know");
        if (isLowStorage()) {
            // A notice dialog whose right button, labelled from dialog_i_know, only closes it;
            // setCancelable(false) stops back from closing it.
            if (lowMemoryDialog == null || !lowMemoryDialog.isShowing()) {
                Context context = ctx;
                final CustomNoticeDialogUtil.DialogOnClickListener listener = new CustomNoticeDialogUtil.DialogOnClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };
                Dialog dialog;
                if (context == null) {
                    Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
                    dialog = null;
                } else if (TextUtils.isEmpty(memoryTxt)) {
                    Log.d("CustomNoticeDialogUtil", "content is empty");
                    dialog = null;
                } else {
                    View view = ResourceUtil.inflateLayout(context, "dialog_custom_ly");
                    if (view == null) {
                        dialog = null;
                    } else {
                        int themeId = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
                        dialog = new Dialog(context, themeId);
                        if (((Activity) context).isFinishing()) {
                            Log.d("CustomNoticeDialogUtil", "activity is finish");
                            dialog = null;
                        } else {
                            final Dialog noticeDialog = dialog;
                            noticeDialog.setContentView(view);
                            LinearLayout checkBoxLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context, "ll_checkbox"));
                            if (checkBoxLayout != null) {
                                checkBoxLayout.setVisibility(View.GONE);
                            }
                            Window window = noticeDialog.getWindow();
                            window.setBackgroundDrawableResource(context.getResources()
                                    .getIdentifier("dialog_bg_color", "color", context.getPackageName()));
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            attributes.gravity = Gravity.CENTER;
                            window.setAttributes(attributes);
                            int contentId = ResourceUtil.getViewId(context, "fl_content");
                            if (contentId != 0) {
                                FrameLayout contentLayout = (FrameLayout) view.findViewById(contentId);
                                if (contentLayout != null && !TextUtils.isEmpty(memoryTxt)) {
                                    TextView tvMemory = new TextView(context);
                                    tvMemory.setText(memoryTxt);
                                    tvMemory.setTextColor(ResourceUtil.getColor(context, "dialog_content_color"));
                                    tvMemory.setTextSize(16.0F);
                                    tvMemory.setLineSpacing(15.0F, 1.0F);
                                    tvMemory.setGravity(Gravity.CENTER);
                                    tvMemory.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    RelativeLayout rl = new RelativeLayout(context);
                                    rl.setLayoutParams(params);
                                    rl.addView(tvMemory);
                                    if (contentLayout.getChildCount() > 0) {
                                        contentLayout.removeAllViews();
                                    }
                                    contentLayout.addView(rl);
                                }
                            }
                            int leftId = ResourceUtil.getViewId(context, "tv_left");
                            TextView tvLeft = null;
                            if (leftId != 0) {
                                tvLeft = (TextView) view.findViewById(leftId);
                                // The left button is hidden, leaving the right button as the only
                                // action.
                                tvLeft.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty("")) {
                                    tvLeft.setText("");
                                }
                            }
                            if (tvLeft != null) {
                                tvLeft.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onLeftClick(noticeDialog);
                                    }
                                });
                            }
                            int rightId = ResourceUtil.getViewId(context, "tv_right");
                            TextView tvRight = null;
                            if (rightId != 0) {
                                tvRight = (TextView) view.findViewById(rightId);
                                if (!TextUtils.isEmpty(btnTxt)) {
                                    tvRight.setText(btnTxt);
                                }
                            }
                            if (tvRight != null) {
                                tvRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onRightClick(noticeDialog);
                                    }
                                });
                            }
                        }
                    }
                }
                // Stays null when the text is empty, the layout is missing or the activity is
                // finishing, and then nothing is shown.
                lowMemoryDialog = dialog;
                if (lowMemoryDialog != null) {
                    lowMemoryDialog.setCancelable(false);
                }
                if (lowMemoryDialog != null && !lowMemoryDialog.isShowing()) {
                    lowMemoryDialog.show();
                }
            }
        } else {
            gameCenterFirstStart = getSharedPreferences("extractInfo",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getBoolean("gameCenterFirstStart", true);
            Log.d(TAG, "onCreate: " + gameCenterFirstStart);
            pinyinConverter = PinyinHelper.getInstance();

            // needSplash is true when no process named after the package was found at create time.
            startMode = isProcessRunning();
            if (!startMode) {
                Log.d(TAG, "is code boot");
                getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit()
                        .putBoolean("needSplash", true)
                        .apply();
            } else {
                getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit()
                        .putBoolean("needSplash", false)
                        .apply();
            }

            // The action is the package name plus action.finish.hello, with no dot, matching the
            // check in finishReceiver.
            IntentFilter filterFinish = new IntentFilter();
            filterFinish.addAction(ctx.getPackageName() + "action.finish.hello");
            ctx.registerReceiver(finishReceiver, filterFinish);

            finishReceiverRegistered = true;

            init();
        }
    }

    /**
     * Clears the saved addgame list, so restoring works only through onNewIntent on a live
     * instance. Then it unregisters the receivers and closes the dialogs and pending messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences sp = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Empties the list that onStop saved, so a fresh launch starts with no restored extras.
        sp.edit().putString("addgame", "").commit();

        // The try guards against unregisterReceiver throwing for a receiver that is not
        // registered.
        if (showHello && addReceiverRegistered) {
            try {
                unregisterReceiver(addReceiver);
            } catch (Exception e) {
            }
            addReceiverRegistered = false;
        }

        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        handler.removeMessages(5);
        handler.removeMessages(20);
        if (finishReceiver != null && finishReceiverRegistered) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception e) {
            }
            finishReceiverRegistered = false;
        }
    }

    /**
     * A relaunch onto this instance runs init again with fromNewIntent set, so initViews restores
     * the ticked extras that onStop saved.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fromNewIntent = true;
        init();
    }

    /**
     * Only acts on the grid screen, when nav is set and the guide is unseen. Depending on defStyle
     * and defBannerStyle, it checks usage access and the overlay op again, shows or closes the
     * permission dialogs, and resumes adding after a trip to settings. With defStyle 0, it only
     * marks access granted and turns the prompts off.
     */
    @Override
    protected void onResume() {
        super.onResume();

        stopped = false;

        if (isNav && !guideViewed) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Both styles at -1: full permission check, which also removes any usage-note overlay
            // left up.
            if (defStyle == -1 && defBannerStyle == -1) {
                if (!usageGranted && getForegroundPackage(ctx) != null) {
                    usageGranted = true;
                }
                floatWindowState = checkFloatWindowOp();
                if (floatWindowState == 1) {
                    showFloatPermissionDialog();
                } else {
                    if (exitDialog != null && exitDialog.isShowing() && !isFinishing()) {
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                    if (noPermissionDialog != null && noPermissionDialog.isShowing() && !isFinishing()) {
                        noPermissionDialog.dismiss();
                        noPermissionDialog = null;
                    }
                }

                if (usePermSettingDialog) {
                    if (floatWindowState != 1 && !usageGranted && Build.VERSION.SDK_INT >= 21) {
                        String packageName = ctx.getPackageName();
                        int id = ctx.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
                        int appNameId = ctx.getResources().getIdentifier("app_name", "string", packageName);
                        String appName = ctx.getString(appNameId);
                        ctx.getResources().getString(id, appName);
                        id = ctx.getResources().getIdentifier("grant", "string", packageName);
                        ctx.getResources().getString(id);
                        showPermSettingDialog();
                    }
                } else if (usageGranted && returnedFromSettings) {
                    handler.removeMessages(6);
                    handler.sendEmptyMessage(6);
                }

                if (usageGranted && permissionDialog != null && permissionDialog.isShowing() && !isFinishing()) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                removeOverlays();
            } else if (defStyle != 0 && defBannerStyle == -1) {
                if (defStyle == 1) {
                    if (!usageGranted && getForegroundPackage(ctx) != null) {
                        usageGranted = true;
                    }
                } else {
                    usageGranted = true;
                    usePermSettingDialog = false;
                }
                floatWindowState = checkFloatWindowOp();
                if (floatWindowState == 1) {
                    showFloatPermissionDialog();
                } else {
                    if (exitDialog != null && exitDialog.isShowing() && !isFinishing()) {
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                    if (noPermissionDialog != null && noPermissionDialog.isShowing() && !isFinishing()) {
                        noPermissionDialog.dismiss();
                        noPermissionDialog = null;
                    }
                }

                if (usePermSettingDialog) {
                    if (floatWindowState != 1 && !usageGranted && Build.VERSION.SDK_INT >= 21) {
                        String packageName = ctx.getPackageName();
                        int id = ctx.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
                        int appNameId = ctx.getResources().getIdentifier("app_name", "string", packageName);
                        String appName = ctx.getString(appNameId);
                        ctx.getResources().getString(id, appName);
                        id = ctx.getResources().getIdentifier("grant", "string", packageName);
                        ctx.getResources().getString(id);
                        showPermSettingDialog();
                    }
                } else if (usageGranted && returnedFromSettings) {
                    handler.removeMessages(6);
                    handler.sendEmptyMessage(6);
                }

                if (usageGranted && permissionDialog != null && permissionDialog.isShowing() && !isFinishing()) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
            } else {
                // No permission prompts on this path; later taps go straight to adding.
                usageGranted = true;
                usePermSettingDialog = false;
                floatWindowState = 0;
            }
        }
    }

    /**
     * Saves the extra items with their tick state under addgame, in the "pkg1:pkg0" form that
     * initViews parses after onNewIntent. With no extra items, nothing is written and the old
     * value stays.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;

        SharedPreferences sp = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        StringBuffer addgamelist = null;
        // Starts at recommendCount, so recommended tiles are never saved; they are rebuilt from
        // RECOMMEND_APPS.
        for (int i = this.recommendCount; i < appItems.size(); i++) {
            AppItem item = appItems.get(i);
            if (addgamelist == null) {
                addgamelist = new StringBuffer(item.packageName + (item.checked ? 1 : 0));
            } else {
                addgamelist.append(":" + item.packageName + (item.checked ? 1 : 0));
            }
        }
        if (addgamelist != null) {
            sp.edit().putString("addgame", "").commit();
            sp.edit().putString("addgame", addgamelist.toString()).commit();
        }
    }

    /**
     * Runs on every focus change. A missing launch intent finishes the screen. A non-empty hello
     * extra sends a broadcast whose action is the package name plus action.finish.self, with no
     * dot.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
        } else {
            String msg = null;
            try {
                msg = intent.getStringExtra("hello");
            } catch (Exception e) {
            }

            // Sent again on every focus change while the extra is present.
            if (!TextUtils.isEmpty(msg)) {
                Intent finishIntent = new Intent(ctx.getPackageName() + "action.finish.self");
                ctx.sendBroadcast(finishIntent);
            }
        }
    }

    /**
     * One grid entry. checked is the tick state for extra items; for recommended items it is
     * mirrored in recommendChecked.
     */
    private final class AppItem {
        String label;
        String desc;
        Drawable icon;
        String packageName;
        int type;
        String initial = "";
        boolean checked = false;

        /**
         * Fills in label, initial and icon for pkgName. The initial is the upper-case first letter
         * of the label's pinyin, or "#" when that letter is not A to Z; desc defaults to the
         * label. An unknown package leaves label and icon null and initial empty.
         */
        public final void loadAppInfo(String pkgName) {
            PackageManager packageManager = getPackageManager();
            packageName = pkgName;
            try {
                label = packageManager.getApplicationInfo(pkgName, 0).loadLabel(packageManager).toString();

                // A label whose pinyin starts with a digit or symbol gets "#", which
                // InitialComparator sorts last.
                String first = pinyinConverter.toPinyin(label).substring(0, 1).toUpperCase();
                if (first.matches("[A-Z]")) {
                    this.initial = first.toUpperCase();
                } else {
                    this.initial = "#";
                }
                desc = label;
                packageName = pkgName;
                PackageInfo packageInfo = null;
                icon = packageInfo.applicationInfo.loadIcon(packageManager);
            } catch (Exception e) {
            }

            try {
                icon = packageManager.getPackageInfo(pkgName, 0).applicationInfo.loadIcon(packageManager);
            } catch (Exception e) {
            }
        }

        /**
         * Keeps checkedCount as a running total: +1 for true, -1 for false, never below 0. From 0,
         * setChecked(false) would give -1 and is clamped back to 0.
         */
        final void setChecked(boolean checked) {
            this.checked = checked;
            checkedCount = checked ? checkedCount + 1 : checkedCount - 1;
            if (checkedCount < 0) {
                checkedCount = 0;
            }
        }
    }

    /**
     * Holds the views of one grid cell, inflated from ly_first_recomm_item.
     */
    public final class ItemHolder {
        public String packageName;
        public ViewGroup rootView;
        View mainLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public TextView marginView;
        public CheckBox checkBox;

        /**
         * The constructor also writes the activity's pkgName and resId fields, and starts with the
         * margin view hidden and the checkbox unticked.
         */
        public ItemHolder(Context context) {
            pkgName = context.getPackageName();
            rootView = (ViewGroup) inflateLayout(context, "ly_first_recomm_item");
            resId = getResources().getIdentifier("first_main_layout", "id", getPackageName());
            mainLayout = rootView.findViewById(resId);

            int bgId = getResources().getIdentifier("first_recomm_item_bg", "drawable", context.getPackageName());
            if (Build.VERSION.SDK_INT >= 16) {
                mainLayout.setBackground(getResources().getDrawable(bgId));
            } else {
                mainLayout.setBackgroundDrawable(getResources().getDrawable(bgId));
            }

            int viewId = getResources().getIdentifier("app_icon_01", "id", pkgName);
            iconView = (ImageView) rootView.findViewById(viewId);
            viewId = getResources().getIdentifier("app_name_01", "id", pkgName);
            nameView = (TextView) rootView.findViewById(viewId);
            viewId = getResources().getIdentifier("app_desc_01", "id", pkgName);
            descView = (TextView) rootView.findViewById(viewId);
            viewId = getResources().getIdentifier("margin_t", "id", pkgName);
            marginView = (TextView) rootView.findViewById(viewId);
            marginView.setVisibility(View.GONE);

            viewId = getResources().getIdentifier("check_box_01", "id", pkgName);
            if (viewId != 0) {
                checkBox = (CheckBox) rootView.findViewById(viewId);
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Sorts items with "#" last, and otherwise by initial. Two "#" items compare as equal.
     */
    public final class InitialComparator implements Comparator {

        @Override
        public final int compare(Object lhs, Object rhs) {
            AppItem a = (AppItem) lhs;
            AppItem b = (AppItem) rhs;
            if (b.initial.equals("#") && !a.initial.equals("#")) {
                return -1;
            }

            if (a.initial.equals("#") && !b.initial.equals("#")) {
                return 1;
            }

            // Otherwise plain string order of the initials, so "B" comes before "C". Equal
            // initials keep their list order, because Collections.sort is stable.
            return a.initial.compareTo(b.initial);
        }
    }

    /**
     * Adapter over appItems, plus one extra trailing cell for add-more while showAddMore is true.
     * getItem returns null, so code works with positions in appItems directly.
     */
    public final class AppAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            // One more than appItems while the add-more tile is shown, so the last position is
            // that tile.
            int size = appItems.size();
            return showAddMore ? size + 1 : size;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            if (pkgName == null) {
                pkgName = getPackageName();
            }
            View itemView;
            // The last position is the add-more tile: no checkbox, the margin view shown, and a
            // tap hides the tile and loads every other app into appItems.
            if (showAddMore && position == getCount() - 1) {
                ItemHolder holder;
                if (convertView != null && convertView.getTag() instanceof ItemHolder) {
                    holder = (ItemHolder) convertView.getTag();
                } else {
                    holder = new ItemHolder(HelloActivity.this);
                }
                itemView = holder.rootView;
                holder.checkBox.setVisibility(View.GONE);
                holder.iconView.setImageDrawable(addMoreItem.icon);
                holder.descView.setText(addMoreItem.desc);
                holder.nameView.setText(addMoreItem.label);
                holder.marginView.setVisibility(View.VISIBLE);
                final ItemHolder addMoreHolder = holder;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addMoreHolder.mainLayout.setVisibility(View.GONE);
                        addMoreHolder.marginView.setVisibility(View.GONE);
                        // Clearing the flag first means the refresh at the end of loadAllApps
                        // counts no add-more cell.
                        showAddMore = false;
                        loadAllApps();
                    }
                });
            } else {
                ItemHolder holder;
                if (convertView != null && convertView.getTag() instanceof ItemHolder) {
                    holder = (ItemHolder) convertView.getTag();
                } else {
                    holder = new ItemHolder(HelloActivity.this);
                }
                itemView = holder.rootView;
                // The tag lets convertView be reused and lets the click handler below find this
                // holder.
                itemView.setTag(holder);
                itemView.setClickable(false);
                holder.checkBox.setTag(appItems.get(position));
                holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
                holder.packageName = appItems.get(position).packageName;
                // On every bind, recommended rows are ticked from selectedPackages, other
                // recommended rows are shown unticked, and extra rows then take item.checked.
                if (position < recommendCount && selectedPackages.contains(holder.packageName)) {
                    recommendChecked[position] = true;
                    appItems.get(position).setChecked(true);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                if (position >= recommendCount) {
                    holder.checkBox.setChecked(appItems.get(position).checked);
                }
                final ItemHolder currentHolder = holder;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() instanceof ItemHolder) {
                            ItemHolder clicked = (ItemHolder) view.getTag();
                            if (clicked.checkBox != null) {
                                // Recommended rows toggle through selectedPackages: ticking adds
                                // the package and sets the slot true, unticking removes it and
                                // clears the slot. The item is updated before the checkbox so
                                // checkedChangeListener counts correctly.
                                if (position < recommendCount) {
                                    if (!clicked.checkBox.isChecked() && !selectedPackages.contains(clicked.packageName)) {
                                        selectedPackages.add(clicked.packageName);
                                        recommendChecked[position] = true;
                                        appItems.get(position).setChecked(true);
                                        clicked.checkBox.setChecked(true);
                                    } else if (clicked.checkBox.isChecked() && selectedPackages.contains(clicked.packageName)) {
                                        selectedPackages.remove(currentHolder.packageName);
                                        recommendChecked[position] = false;
                                        appItems.get(position).setChecked(false);
                                        clicked.checkBox.setChecked(false);
                                    }
                                }
                                // Extra rows just flip item.checked and copy it to the box.
                                if (position >= recommendCount) {
                                    AppItem item = appItems.get(position);
                                    item.setChecked(!item.checked);
                                    clicked.checkBox.setChecked(item.checked);
                                }
                            }
                        }
                    }
                });
                AppItem item = appItems.get(position);
                holder.iconView.setImageDrawable(item.icon);
                holder.nameView.setText(item.label);
                holder.descView.setText(item.desc);
                // The box itself ignores taps; the whole row handles the toggle.
                holder.checkBox.setClickable(false);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.marginView.setVisibility(View.GONE);
            }
            return itemView;
        }
    }
}
