/*
 * Hosts an in-app H5 page in a WebView and connects it to native features. onCreate reads the
 * target address from the click_url extra or the url query parameter, and records the source and
 * the ad tracking arrays. It then either hands an apk link to openLink, which downloads it or
 * passes it to a browser, or calls loadPage, which inflates the layout, builds the title bar for
 * the source, sets up the WebView and loads the page. The inner JsBridge, registered as the
 * android object, lets page scripts read login, VIP, device and version data and start login,
 * sharing, payment, reward video and settings screens. Flags shared between the bridge and the
 * lifecycle callbacks, such as handleStatus, pendingJumpUrl and checkPayResultOnResume, carry
 * state across a visit to another screen so onResume can reload or notify the page.
 */
package com.mibelor.dualaid.shortcut;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.AdNetClient;
import com.android.app.pay.ElveTixManagerActivity;
import com.android.app.permission.PermissionActivity;
import com.android.app.permission.AppPermissionCompat;
import com.android.app.util.resource.ResourceUtil;
import com.android.downloadmodule.FileDownloader;
import com.example.bytedancebi.PageNameProvider;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.ShareActivity;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.interstitial.OpenPageActivity;
import com.mibelor.dualaid.shortcut.interstitial.CameraCaptureHelper;
import com.mibelor.dualaid.interstitial.DownloadDirUtil;
import com.mibelor.dualaid.interstitial.NotificationUtil;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.navigation.UriParamParser;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.util.AppConfigChecker;
import com.galtenor.kxqp.util.AppDetailsIntents;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ResourceUtil3;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.WXShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面
 */
public class AliWebViewActivity extends StatusBarActivity implements PageNameProvider {
    private static final String TAG = "AliWebViewActivity";
    /**
     * Same object as the activity, assigned in onCreate; listeners and bridge methods use it as
     * their Context.
     */
    private Context context;

    private WebView webView;
    /**
     * Set true just before the page sends the user to another screen (login, share, startAppUI,
     * WXShare-style sharing); onResume sees it, reloads clickUrl or performs the pending jump,
     * then clears it so the refresh happens once per return.
     */
    private boolean handleStatus = false;
    /**
     * Set by useSystemBrowser or openLink when a link goes to an external browser; when true,
     * openLink finishes this activity after the handoff, and also when no app can take the link.
     */
    private boolean openInBrowser = false;
    /**
     * Taken from the check_version extra and only ever read back to the page through
     * HasNewVersion.
     */
    private Boolean hasNewVersion = false;

    /**
     * Comes from the click_url extra, or from the url query parameter of the data Uri when the
     * extra is empty; onCreate finishes the activity if it is not a valid URL.
     */
    private String clickUrl; //广告url
    /**
     * handleTenpayRedirect checks whether this starts with a fixed traffic host before adding a
     * Referer header, and then replaces it with the redirected URL.
     */
    private String lastLoadedUrl; //记录最后一次加载的Url
    private RelativeLayout topBarLayout; //当前界面顶部导航栏
    private TextView webTitleView; //标题栏

    /**
     * First order of the list most recently started by goToPay; it is saved through PU.saveOrder
     * only when a payment result reports success.
     */
    private PayOrder payOrder;

    /**
     * Chooses the title, the top bar buttons, the loading mode and the back behaviour. It is read
     * from the from extra or the from query parameter, and defaults to empty, so the equals calls
     * in onResume do not meet null once onCreate has passed that point.
     */
    private String fromSource = "";
    private ValueCallback<Uri> filePathCallback;
    /**
     * Callback the WebView hands to onShowFileChooser. It is answered with a Uri array or null by
     * onActivityResult or by the denial paths in onRequestPermissionsResult, and is then cleared.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private String fileAcceptType;

    private LinearLayout noNetLayout; //无网络的布局
    /**
     * When set, the hardware back key no longer walks WebView history, and loadPage shows the
     * complaint title.
     */
    private String complaintPkg; //投诉的包名

    /**
     * From the isRedPocketPage extra; makes loadPage show the red pocket header with its own back
     * and close buttons.
     */
    private boolean isRedPocket;

    /**
     * Static so that reportInstallTracks, which has no instance, can read it. It is set after a
     * downloaded apk is renamed into place and its install starts, reset in onCreate, and cleared
     * after reporting.
     */
    private static boolean pendingInstallReport;
    /**
     * Install tracking URLs, kept static next to pendingInstallReport. Each onCreate that gets
     * past the model check overwrites it, and it is nulled once reported.
     */
    private static String[] installSuccessTracks;
    /**
     * Tracking URLs reported once each, skipping empty entries, when a download finishes and its
     * temp file exists.
     */
    private String[] downloadSuccessTracks;

    /**
     * True when the type extra equals apk; sends onCreate to openLink instead of loadPage and
     * forces openInBrowser on the browser path.
     */
    private boolean isApkDownload;
    /**
     * Tip views shown while the storage or camera permission dialog is up;
     * onRequestPermissionsResult dismisses the one that matches request code 1 or 2.
     */
    private View storagePermissionView;
    private View cameraPermissionView;
    /**
     * Set just before capture starts with request code 1001; onActivityResult asks it for the
     * captured file.
     */
    private CameraCaptureHelper cameraCapture;
    private ImageView webBackButton;
    private TextView titleView;
    private Button completeButton;
    /**
     * Captured once in onCreate. It gates BI reporting, event tracking and the bridge calls that
     * return VIP state, user profile and device identifiers.
     */
    private boolean privacyAgreed;
    /**
     * Set when the payment dialog of type 4 closes. onResume then waits 1000 ms and sends
     * callBackPay(1,2) unless a type 2 result has arrived.
     */
    private boolean checkPayResultOnResume;
    /**
     * Set by onPayFinished for a type 2 result; stops the delayed fallback callback in onResume.
     */
    private boolean wxPayCallbackReceived;
    /**
     * Encoded sign page URL recorded by signJump when the current page contains it. Back handling
     * on that page then steps back two entries and clears it.
     */
    private String signCallbackUrl;
    /**
     * One-shot flag set before onResume reloads clickUrl. doUpdateVisitedHistory then clears the
     * history once, so the refreshed page becomes the first entry.
     */
    private boolean clearHistoryOnUpdate;
    /**
     * Jump target passed to toLoginUI. For the sign and mall sources, a non-empty value stops
     * onResume's plain reload and is handed to signJump, then reset to empty.
     */
    private String pendingJumpUrl;

    // 101: 打开下载链接, 102: 加载页面
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper because bridge calls arrive on a WebView background thread;
        // work they post here runs on the UI thread. onDestroy removes every pending message and
        // runnable.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what != 101) {
                if (what == 102) {
                    loadPage((String) message.obj);
                }
            } else {
                String link = (String) message.obj;
                openLink(link);
            }
        }
    };

    /**
     * 启动本Activity
     */
    public static void startSelf(Context context, JSONObject object) {
        // Only click_url is copied from the JSON, and a null object starts nothing. No NEW_TASK
        // flag is added, so the caller's context must be able to start an activity.
        if (object == null) {
            return;
        }
        String url = object.optString("click_url");
        Log.d(TAG, "startSelf: " + url);
        Intent intent = new Intent(context, AliWebViewActivity.class);
        intent.putExtra("click_url", url);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Read once, so every later check in this instance uses the consent state that held at
        // creation.
        privacyAgreed = PermissionUtil.hasUserAgreed(this);
        Intent intent = getIntent();
        //M6 Note 机型改用 WebActivity 打开
        if ("M6 Note".equals(Build.MODEL) && !(this instanceof WebActivity)) {
            // On that one model the same intent is re-targeted to WebActivity and this instance
            // closes; the instanceof test keeps a WebActivity from redirecting to itself.
            intent.setComponent(new ComponentName(this, WebActivity.class));
            startActivity(intent);
            finish();
            return;
        }

        //获取地址
        clickUrl = intent.getStringExtra("click_url");
        // The extra wins; the url query parameter of the data Uri is used only when the extra is
        // null or empty.
        if (TextUtils.isEmpty(clickUrl)) {
            //从 Uri 参数中读取
            Uri uri = intent.getData();
            clickUrl = UriParamParser.getQueryParameter(uri, "url");

        }
        String notification = intent.getStringExtra("notification");
        //是否有新版本
        hasNewVersion = intent.getBooleanExtra("check_version", false);
        Log.d(TAG, "onCreate : check_version : " + hasNewVersion);
        // When MJBManager reports that a sync is needed, the stored global config is applied again
        // before the rest of onCreate runs.
        if (MJBManager.needsConfigSync()) {
            GlobalConfig.a(GlobalConfig.p(context));
        }

        // The notification click is reported only after consent, and only with a non-empty
        // notification extra and an index above 0.
        int index = intent.getIntExtra("index", 0);
        if (privacyAgreed) {
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_ui_event_name", "onCreate")
                    .putKey("da_url", clickUrl)
                    .apply("da_ui_activity_event");
            if (!TextUtils.isEmpty(notification) && index > 0) {
                GameUtil.reportNotificationClick(context, notification, index);
            }
        }
        isRedPocket = intent.getBooleanExtra("isRedPocketPage", false);
        fromSource = intent.getStringExtra("from");
        if (TextUtils.isEmpty(fromSource)) {
            Uri fromUri = intent.getData();
            fromSource = UriParamParser.getQueryParameter(fromUri, "from");
            if (fromSource == null) {
                fromSource = "";
            }
        }

        String type = intent.getStringExtra("type");
        // The tracking arrays may be null; both openLink and reportInstallTracks check for that
        // before iterating.
        downloadSuccessTracks = intent.getStringArrayExtra("download_success");
        installSuccessTracks = intent.getStringArrayExtra("install_success");
        isApkDownload = "apk".equals(type);
        // Reset on each creation, so an install report armed by an earlier download is not sent
        // with the tracks loaded here.
        pendingInstallReport = false;
        Log.d(TAG, "onCreate: type = " + type + ", " + Arrays.toString(downloadSuccessTracks)
                + ", \n" + Arrays.toString(installSuccessTracks));
        // A miniProgram request never shows the WebView: it passes the id and path to WXShare when
        // one is available, and finishes in both cases.
        if (TextUtils.equals(type, "miniProgram")) {
            WXShare share = WXShare.getShare(context);
            String miniProgramId = intent.getStringExtra("miniProgramId");
            String miniProgramPath = intent.getStringExtra("path");
            LogUtil.debug(TAG, "onCreate: share=" + share);
            if (share != null) {
                share.startMiniProgram(context, miniProgramId, miniProgramPath);
            }
            finishSelf();
            return;
        }

        Log.d(TAG, "click_url : " + clickUrl + ", from = " + fromSource
                + ", isApk = " + isApkDownload + ", notification = " + notification
                + ", index = " + index + ", intent = " + intent);

        //url无效直接结束
        if (!URLUtil.isValidUrl(clickUrl)) {
            // URLUtil.isValidUrl returns false for null or empty input, so a missing address also
            // ends the activity here.
            finish();
            return;
        }
        complaintPkg = intent.getStringExtra("complaint_pkg");
        // Apk links skip loadPage entirely, so no layout is inflated and webView stays null on
        // this path; openLink's null checks rely on that.
        if (isApkDownload) {
            openLink(clickUrl);
        } else {
            // Any exception while building the page ends the activity instead of leaving a
            // half-built screen.
            try {
                loadPage(clickUrl);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public String getPageName() {
        return "H5页面";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks WebView history only when the source is not s2s and no complaint package is
        // set. Otherwise, or when there is no history, super handles the key and onBackPressed
        // decides what closes.
        boolean encourage = fromSource != null && fromSource.equals("s2s");
        LogUtil.debug(TAG, "onKeyDown: " + webView.canGoBack() + ", " + keyCode);
        if (!encourage && TextUtils.isEmpty(complaintPkg)) {
            if (webView != null && keyCode == KeyEvent.KEYCODE_BACK
                    && webView.canGoBack()) {
                //签到页回退两次
                if (!TextUtils.isEmpty(signCallbackUrl) &&
                        TextUtils.equals(encodeUrl(webView.getUrl()), encodeUrl(signCallbackUrl))) {
                    // Two entries are popped from the recorded sign page, skipping it. If only one
                    // entry existed, the code falls through to super, which leads to
                    // onBackPressed.
                    webView.goBack();
                    signCallbackUrl = null;
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                } else {
                    webView.goBack(); //goBack()表示返回webView的上一页面
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //签到H5页面汇报onResume统计
        if (TextUtils.equals(clickUrl, CommonData.LAZY_SIGN_H5_URL)) {
            // Position 4 is the same value onPause passes to reportPause, pairing the resume and
            // pause events for the sign page.
            LazySignReporter.markResume(4);
        }
        if (webView != null) {
            webView.onResume();
        }
        Log.d(TAG, "onResume handleStatus = " + handleStatus + ", webView = " + webView
                + ", clickUrl = " + clickUrl);
        // Runs only after the page has sent the user to another screen; the flag is cleared at the
        // end, so the reload happens once per return.
        if (handleStatus && webView != null) {
            Log.d(TAG, "refresh");
            lastLoadedUrl = clickUrl;
            // fromSource is non-null here because onCreate defaulted it. clickUrl is expected to
            // carry a query already: for rid 42 the loaded address is clickUrl followed by
            // &rid=42.
            if (fromSource.equals("encourage") && SpHelper.getInstance().hasLoggedIn(context)) {
                String rid = SpHelper.getInstance().getRid(context);
                String url = this.clickUrl + "&rid=" + rid;
                webView.loadUrl(url);
            } else {
                // A pending jump skips this reload because signJump loads its own target once the
                // token arrives.
                if (TextUtils.isEmpty(pendingJumpUrl)) {
                    clearHistoryOnUpdate = true;
                    webView.loadUrl(clickUrl);
                }

                //签到,跳转指定地址
                if (fromSource != null && (fromSource.equals("sign")
                        || fromSource.equals("mall")) && !TextUtils.isEmpty(pendingJumpUrl)) {
                    // The jump is used once; it is reset to empty so a later resume reloads
                    // normally.
                    signJump(pendingJumpUrl);
                    pendingJumpUrl = "";
                }
            }
            setHandleStatus(false);
        }
        Log.d(TAG, "onResume: needCheckResumePayResult = " + checkPayResultOnResume);
        // The check runs 1000 ms after resume, giving onPayFinished time to set
        // wxPayCallbackReceived. If no result came, the page receives callBackPay(1,2).
        if (checkPayResultOnResume) {
            checkPayResultOnResume = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "hasWxPayCallBack: " + wxPayCallbackReceived);
                    if (!wxPayCallbackReceived && webView != null) {
                        webView.loadUrl("javascript:callBackPay(1,2)");
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause: ");
        if (webView != null) {
            webView.onPause();
        }
        //签到H5页面汇报onPause统计
        if (TextUtils.equals(clickUrl, CommonData.LAZY_SIGN_H5_URL)) {
            LazySignReporter.reportPause(this, 4);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy: ");
        // Removing all callbacks stops delayed work such as the 2500 ms finish, the payment dialog
        // dismissals and the fallback payment callback from running after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // With true the WebView's disk cache is cleared too, so the next visit fetches the
            // page again.
            webView.clearCache(true);
        }
    }

    /**
     * Sends a link either to an external browser or to the app's own downloader. The browser path
     * tries the platform browser component first, then any ACTION_VIEW handler, and returns
     * without starting anything when there is none. The download path derives a file name from the
     * link, installs a finished file directly, or else downloads to a .tmp sibling and renames it
     * on success, then steps the WebView back or finishes.
     */
    private void openLink(String link) {
        Uri uri = Uri.parse(link);
        String path = uri.getPath();
        if (useSystemBrowser()) {
            // Apk links opened in a browser also finish this screen afterwards, since the download
            // continues outside the app.
            if (isApkDownload || (!TextUtils.isEmpty(path) && path.endsWith(".apk"))) {
                openInBrowser = true;
            }
            Log.v(TAG, "jump to browser " + openInBrowser);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Pinning the class targets the platform browser; the check below drops that pin when
            // it is not installed.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (!canHandleIntent(intent)) { // 系统浏览器查询不到能接受的该 intent
                Log.v(TAG, "deviceCanHandleIntent? >>> " + false);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                if (!canHandleIntent(intent)) { // 没有应用能接受该 intent
                    Log.v(TAG, "deviceCanHandleIntent1? >>> " + false);
                    if (openInBrowser) {
                        finish();
                    }
                    return;
                }
            }
            context.startActivity(intent);

            if (openInBrowser) {
                finish();
            }
        } else {
            String name;
            if (TextUtils.isEmpty(path)) {
                int andIndex = link.lastIndexOf("/");
                name = link.substring(andIndex + 1);
            } else {
                int index = path.lastIndexOf("/");
                name = index != -1 ? path.substring(index + 1) : path;
            }
            if (name.length() > 50) {
                name = name.substring(0, 51);
            }
            String dir = DownloadDirUtil.getDownloadDir(context);
            final File file = new File(dir.concat(File.separator).concat(name));
            // Downloading into a .tmp sibling means a file under the final name exists only after
            // a finished download, which the exists check below relies on.
            final File tempFile = new File(file.getAbsolutePath() + ".tmp");
            LogUtil.debug(TAG, "downLoadApk: " + dir
                    + ", " + path + ", " + tempFile.exists()
                    + ", " + file.exists() + ", " + file.getAbsolutePath());
            // An already downloaded apk goes straight to install, with no new download and no
            // tracking reports.
            if (file.exists()) {
                ApkInstaller.startInstall(context, file);
            } else if (!FileDownloader.isDownloading(link, dir, tempFile.getName())) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                FileDownloader.download(context, link, tempFile, new FileDownloader.Callback() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "onStart: ");
                        Toast.makeText(context, R.string.downloading, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        File tempF = new File(filePath);
                        LogUtil.debug(TAG, "onSuccess: filePath=" + filePath
                                + ", " + tempF.length() + ", " + tempF.exists());
                        if (tempF.exists()) {
                            // The rename moves the temp file to its final name. Download tracks
                            // are sent either way, but the install report is armed and the install
                            // started only when the rename succeeds.
                            boolean success = tempF.renameTo(file);
                            Log.d(TAG, "onSuccess: " + success);
                            ToastUtil.show(context, R.string.download_success);
                            if (downloadSuccessTracks != null) {
                                for (String track : downloadSuccessTracks) {
                                    if (!TextUtils.isEmpty(track)) {
                                        AdNetClient.getInstance().report(context, track, new AdNetClient.AdNetCallback() {
                                            @Override
                                            public void onSuccess(String track) {
                                                Log.d(TAG, "onSuccess: track" + track);
                                            }

                                            @Override
                                            public void onFailed(String track) {
                                                Log.d(TAG, "onFailed: track" + track);
                                            }
                                        });
                                    }
                                }
                            }

                            if ((success)) {
                                pendingInstallReport = true;
                                ApkInstaller.startInstall(context, file);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        LogUtil.debug(TAG, "onProgress: progress=" + progress);
                    }

                    @Override
                    public void onFailed(String filePath) {
                        // The partial temp file is deleted, so the next attempt starts from
                        // nothing.
                        Log.d(TAG, "onFailed: " + filePath + ", " + tempFile.delete());
                        ToastUtil.show(context, R.string.ds_error_dload_failed);
                    }
                }, true);
            }

            // Runs right after the download starts, not after it ends: the page returns to its
            // previous entry when it can, or else the activity closes unless it is already
            // finishing.
            if (isFinishing() || (webView != null && webView.canGoBack())) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    Log.d(TAG, "goBack");
                }
            } else {
                Log.d(TAG, "finish");
                finish();
            }
        }
    }

    /**
     * Takes no activity instance, which is why the tracks and the flag are static. Each non-empty
     * track is reported once; both are then reset, so a second call sends nothing until another
     * download arms them.
     */
    public static void reportInstallTracks(Context context) {
        Log.d(TAG, "reportAdAppInstallSuccess: " + pendingInstallReport);
        if (pendingInstallReport) {
            if (installSuccessTracks == null) {
                return;
            }

            for (String track : installSuccessTracks) {
                if (!TextUtils.isEmpty(track)) {
                    AdNetClient.getInstance().report(context, track, new AdNetClient.AdNetCallback() {
                        @Override
                        public void onSuccess(String track) {
                            Log.d(TAG, "onSuccess: installTrack" + track);
                        }

                        @Override
                        public void onFailed(String track) {
                            Log.d(TAG, "onFailed: installTrack" + track);
                        }
                    });
                }
            }
            pendingInstallReport = false;
            installSuccessTracks = null;
        }
    }

    /**
     * Asks the package manager for matching activities. Any exception counts as no handler, so
     * callers can avoid starting an intent that nothing would receive.
     */
    private boolean canHandleIntent(Intent intent) {
        try {
            PackageManager pm = getPackageManager();
            boolean empty = pm.queryIntentActivities(intent, 0).isEmpty();
            return !empty;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * browserType=system always picks the browser. On devices whose manufacturer name contains the
     * checked text, the browser is also always picked, and openInBrowser is set when any
     * browserType is given or clickUrl ends in .apk. Every other case uses the in-app downloader.
     */
    private boolean useSystemBrowser() {
        if ("system".equals(getIntent().getStringExtra("browserType"))) {
            openInBrowser = true;
            return true;
        }
        if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("browserType"))) {
                openInBrowser = true;
            }
            if (clickUrl != null && clickUrl.endsWith(".apk")) {
                openInBrowser = true;
            }
            return true;
        }

        return false;
    }

    /**
     * Inflates the page layout, then builds the title bar from fromSource; several branches can
     * apply in turn. It then finds the WebView, shows the no-network layout and stops when
     * offline, and otherwise sets up settings, clients and the JsBridge before loading. The url
     * argument is used only by the finish check and the mall post; the GET loads use clickUrl.
     */
    private void loadPage(String url) {
        //加载主页布局
        setContentView(R.layout.gn1);
        webTitleView = findViewById(R.id.web_title);
        //分享
        if ("share".equals(fromSource)) {
            initTopBar();
            if (webTitleView != null) {
                webTitleView.setText(ResourceUtil2.getString(context, R.string.share_rule));
            }
        }

        //检查更新
        if (fromSource != null && fromSource.equals("new_version")) {
            initTopBar();
            if (webTitleView != null) {
                webTitleView.setText(R.string.new_version_publish);
            }
        }

        //帮助与反馈
        if (fromSource != null && fromSource.equals("feedback")) {
            if (webTitleView != null) {
                webTitleView.setText(R.string.help_and_feedback);
            }
        }

        if (fromSource != null && fromSource.equals("encourage")) {
            initTopBar();
            if (webTitleView != null) {
                webTitleView.setText(R.string.free_get_vip);
            }
        }

        if (fromSource != null && fromSource.equals("sign")) {
            initTopBar();
            if (webTitleView != null) {
                webTitleView.setText(R.string.sign_webtitle);
            }
            // The complete button becomes an icon-only button sized to its drawable; its click
            // still runs the finishSelf action set by initTopBar.
            completeButton.setText("");
            completeButton.setBackgroundResource(R.drawable.me1);
            completeButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.rightMargin = ResourceUtil.dip2px(context, 12);
            completeButton.setPadding(0, 0, 0, 0);
            // Replaces the back listener set by initTopBar: the top back icon now walks history,
            // skips two entries from the recorded sign page, and closes only when nothing is left.
            webBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        //签到页回退两次
                        if (!TextUtils.isEmpty(signCallbackUrl) &&
                                TextUtils.equals(encodeUrl(webView.getUrl()), encodeUrl(signCallbackUrl))) {
                            webView.goBack();
                            signCallbackUrl = null;
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return;
                            }
                            AliWebViewActivity.this.finishSelf();
                            return;
                        }
                        webView.goBack();
                    } else {
                        AliWebViewActivity.this.finishSelf();
                    }
                }
            });

            // Page 160 exposure at position 4 is reported on each load; when the notifition extra
            // is true, a click at position 5 is reported as well.
            if (privacyAgreed) {
                EventTracker.getInstance().newEvent().pageId(160).position(4).exposure().report(context);
                if (getIntent().getBooleanExtra("notifition", false)) {
                    EventTracker.getInstance().newEvent().pageId(160).position(5).click().report(context);
                }
            }
        }

        if (fromSource != null && fromSource.equals("mall")) {
            initTopBar();
            if (webTitleView != null) {
                webTitleView.setText(R.string.user_center_mall);
            }
            completeButton.setText("");
            completeButton.setBackgroundResource(R.drawable.me1);
            completeButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.rightMargin = ResourceUtil.dip2px(context, 12);
            completeButton.setPadding(0, 0, 0, 0);
            // Same history walk as the sign source, including the two-step skip from the recorded
            // sign page.
            webBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        //签到页回退两次
                        if (!TextUtils.isEmpty(signCallbackUrl) &&
                                TextUtils.equals(encodeUrl(webView.getUrl()), encodeUrl(signCallbackUrl))) {
                            webView.goBack();
                            signCallbackUrl = null;
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return;
                            }
                            AliWebViewActivity.this.finishSelf();
                            return;
                        }
                        webView.goBack();
                    } else {
                        AliWebViewActivity.this.finishSelf();
                    }
                }
            });
        }

        // Consent is read again here instead of using privacyAgreed. The protocol and privacy
        // pages show the checkout button only to users who have agreed, since that button
        // withdraws agreement.
        boolean userAgree = PermissionUtil.hasUserAgreed(context);
        Log.d(TAG, "toWebView: userAgree = " + userAgree);
        if (userAgree) {
            //用户协议
            if (fromSource != null && fromSource.equals("protocol")) {
                showPrivacyCheckoutView();
                if (webTitleView != null) {
                    webTitleView.setText(R.string.service_protocol);
                }
            }
            //隐私政策
            if (fromSource != null && fromSource.equals("privacy")) {
                showPrivacyCheckoutView();
                if (webTitleView != null) {
                    webTitleView.setText(R.string.privacy_police);
                }
            }
        }
        if (!TextUtils.isEmpty(complaintPkg)) {
            initTopBar();
            if (webTitleView != null) {
                webTitleView.setText(ResourceUtil2.getString(context, R.string.app_complaint));
            }
        }
        // 二级红包页面
        if (isRedPocket) {
            showRedPocketHeader();
        }
        //根据名称动态获取相应的id
        int wvId = ObtainData.idOfId("wv_ali", this);
        Log.d(TAG, "wv_ali : " + wvId);
        // The id comes from a name lookup; when no such view exists, webView is null and the check
        // below finishes the activity.
        webView = (WebView) findViewById(wvId);
        //没有获取到url或获取不到id,退出当前页面
        if (TextUtils.isEmpty(url) || webView == null) {
            Log.d(TAG, "finish()");
            finish();
            return;
        }

        noNetLayout = findViewById(R.id.ll_no_net);
        //判断无网络，显示网络异常
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.VISIBLE);
            // While offline the method returns before any WebView setup or load, leaving only the
            // no-network layout visible.
            return;
        }
        noNetLayout.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        // The s2s source never gets the JsBridge, so its page can call none of the bridge methods.
        final boolean encourage = fromSource != null && fromSource.equals("s2s");
        if (!encourage) {
            // 仅在 API 17 以上注入 JS 接口
            if (Build.VERSION.SDK_INT > 17) {
                webView.addJavascriptInterface(new JsBridge(), "android");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources instead of
            // blocking all of them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //开启DOM
        webView.getSettings().setDomStorageEnabled(true);
        //设置缓存路径
        String appCacheDir = this.getFilesDir().getAbsolutePath() + "/webcache";
        webView.getSettings().setAppCachePath(appCacheDir);
        // The app cache setter exists only below API 33, so from 33 onward only the default cache
        // mode is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setAppCacheEnabled(true);
        }
        // These names are interfaces some system WebView builds inject; removing them leaves the
        // android bridge added above as the only object the page can reach.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //设置WebViewClient，在当前WebView内处理页面跳转
        webView.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from loading the URL itself. Non-http schemes are
            // handed to other apps, one payment host is reloaded with a Referer header, and
            // everything else loads in place through super, which returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.debug(TAG, "内部url：" + url);

                //获取本次点击事件
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // Hit type 0 is UNKNOWN_TYPE, so this block applies only to navigations that
                // follow a tap on a known element. A tapped non-http link is started directly; if
                // that throws, the scheme block below tries again.
                if (hitTestResult != null) {
                    //获取点击的类型
                    int type = hitTestResult.getType();
                    //获取点击区域的URL(有可能不准)
                    String regionUrl = hitTestResult.getExtra();
                    LogUtil.debug(TAG, "shouldOverrideUrlLoading: " + type + ", " + regionUrl);
                    if (type != 0 && !TextUtils.isEmpty(regionUrl) && !TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(pageIntent);
                                // The s2s page closes after the handoff, so returning does not
                                // show it again.
                                if (encourage) {
                                    finishSelf();
                                }
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "------ url = " + url);
                            if (handleTenpayRedirect(view, url)) {
                                return true;
                            }
                        }
                    }
                }

                //兼容H5 Scheme跳转
                if (!url.startsWith("http")) {
                    // Non-http URLs are always consumed, even when no app can take them, so the
                    // WebView never tries to render an unknown scheme.
                    try {
                        Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        boolean handleIntent = canHandleIntent(schemeIntent);
                        LogUtil.debug(TAG, "shouldOverrideUrlLoading: handleIntent=" + handleIntent
                                + ", " + encourage);
                        if (handleIntent) {
                            // NEW_TASK together with CLEAR_TASK starts the target in a fresh task
                            // instead of on top of this one.
                            schemeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(schemeIntent);
                            boolean miniProgramPay = TextUtils.equals(fromSource, "mini_program_pay");
                            if (encourage) {
                                finishSelf();
                            }
                            LogUtil.debug(TAG, "shouldOverrideUrlLoading: fromMiniProgram = "
                                    + miniProgramPay);
                            // For the mini_program_pay source the page closes 2500 ms after the
                            // handoff instead of at once; onDestroy drops the delayed finish if
                            // the page is already gone.
                            if (miniProgramPay) {
                                uiHandler.postDelayed(() -> finishSelf(), 2500);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                LogUtil.debug(TAG, "url = " + url);
                if (handleTenpayRedirect(view, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * 更新历史记录
             */
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                // Clearing runs after the new entry is recorded, so the reloaded page becomes the
                // history root and back does not return to pages from before the refresh.
                if (clearHistoryOnUpdate) {
                    clearHistoryOnUpdate = false;
                    view.clearHistory();
                }
            }
        });

        //监听加载进度
        final int pbId = ObtainData.idOfId("pg_bar", this);
        int tvId = ObtainData.idOfId("tv_show", this);
        // The progress display and the file chooser are wired only when both view ids resolve;
        // otherwise no WebChromeClient is set here and file inputs are not handled by this class.
        if (pbId != 0 && tvId != 0) {
            final ProgressBar progressbar = (ProgressBar) findViewById(pbId);
            final TextView progresstext = (TextView) findViewById(tvId);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    //进度加载完消失
                    if (newProgress == 100) {
                        progresstext.setText("");
                        progresstext.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                    } else {
                        // Example: at 30 the bar shows 30 with the loading text, at 70 the text
                        // hides while the bar keeps going, and at 100 both hide.
                        if (newProgress > 50) {
                            progresstext.setText("");
                            progresstext.setVisibility(View.GONE);
                        } else {
                            progresstext.setText("正在加载。。。");
                            progresstext.setVisibility(View.VISIBLE);
                        }
                        progressbar.setVisibility(View.VISIBLE);
                        //设置进度加载进度
                        progressbar.setProgress(newProgress);
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                        filePathCallback, FileChooserParams fileChooserParams) {
                    Log.d(TAG, "onShowFileChooser: fileChooserParams=, "
                            + fileChooserParams.isCaptureEnabled());
                    // The callback is stored first, so every later path, including a permission
                    // denial, can answer it.
                    filePathCallbacks = filePathCallback;
                    // A capture request goes to openCamera; anything else opens a content chooser
                    // for the first accept type.
                    if (fileChooserParams.isCaptureEnabled()) {
                        openCamera();
                    } else {
                        //文件类型
                        fileAcceptType = "*/*";
                        if (fileChooserParams != null) {
                            if (fileChooserParams.getAcceptTypes().length > 0) {
                                fileAcceptType = fileChooserParams.getAcceptTypes()[0];
                                if (TextUtils.isEmpty(fileAcceptType)) {
                                    fileAcceptType = "*/*";
                                }
                            }
                        }
                        AliWebViewActivity.this.openFileChooser(fileAcceptType);
                    }
                    // Returning true tells the WebView this class will answer the stored callback.
                    return true;
                }
            });
        }

        // Every download the page starts goes through onDownloadStart and then openLink, which
        // picks between a browser and the in-app downloader.
        webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength)
                -> onDownloadStart(url1, userAgent, contentDisposition, mimetype, contentLength));
        //长按链接复制地址
        webView.setOnLongClickListener(v -> onWebLongClick(v));

        // The mall page is posted to instead of fetched: the signed mall parameters are
        // Base64-encoded and sent as the request body to the url argument.
        if (fromSource != null && fromSource.equals("mall")) {
            try {
                String sign = RequestSigner.buildMallParams(context);
                Base64.encodeToString(sign.getBytes("utf-8"), Base64.DEFAULT);
                byte[] postData = Base64.encode(sign.getBytes("utf-8"), Base64.DEFAULT);
                webView.postUrl(url, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            //加载网站url
            lastLoadedUrl = clickUrl;
            // lastLoadedUrl now holds clickUrl without any rid suffix, which handleTenpayRedirect
            // compares against its traffic host.
            if (fromSource != null && fromSource.equals("encourage") && SpHelper.getInstance().hasLoggedIn(context)) {
                String rid = SpHelper.getInstance().getRid(context);
                String url2 = clickUrl + "&rid=" + rid;
                webView.loadUrl(url2);
            } else {
                webView.loadUrl(clickUrl);
            }
        }

        //跳转淘宝处理
        if (fromSource != null && fromSource.equals("taobao")) {
            //跳转淘宝
            Intent intentTaobao = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            // The link is also opened in the named package, but only when that package is
            // installed; the WebView load above still happens.
            if (AppUtil.isPackageInstalled(context, "com.taobao.taobao")) {
                intentTaobao.setPackage("com.taobao.taobao");
                context.startActivity(intentTaobao);
            }
        }
    }

    /**
     * userAgent, contentDisposition, mimetype and contentLength are ignored; only the URL is
     * passed on. Afterwards the WebView leaves the entry that started the download when it can.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition,
                                 String mimetype, long contentLength) {
        openLink(url);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Only anchor hits are handled: the link from getExtra goes to the clipboard and true consumes
     * the long press. Other hit types return false, so the default long-press behaviour stays.
     */
    private boolean onWebLongClick(View v) {
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            String picPath = hitTestResult.getExtra();
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", picPath);
            if (cmb != null) {
                cmb.setPrimaryClip(mClipData);
            }
            ToastUtil.show(context, getString(R.string.copy_to_clipboard));
            return true;
        }
        return false;
    }

    /**
     * When the storage check fails, a tip view is shown and this method returns; the callback's
     * onGranted re-enters with fileAcceptType, and onRequestPermissionsResult runs
     * PermissionHelper.pendingCallback on a grant. Request code 1000 matches the chooser branch in
     * onActivityResult.
     */
    private void openFileChooser(String type) {
        if (!PermissionHelper.checkPermission(context, 1, new AppConfigChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                openFileChooser(fileAcceptType);
            }

            @Override
            public void onDenied() {

            }
        })) {
            storagePermissionView = PermissionHelper.createTipView(context, R.array.write_external_storage);
            PermissionHelper.showTipView(context, storagePermissionView);
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        startActivityForResult(Intent.createChooser(i, "File Chooser"), 1000);
    }

    /**
     * Three gates in order: all-files access when the app targets Android R, then the storage
     * permission, then the camera permission with request code 2. Each unmet gate shows a dialog
     * or tip and returns; a grant re-enters openCamera, so every gate is checked again. Capture
     * starts with request code 1001 only when all pass.
     */
    private void openCamera() {
        Context context = this;
        if (AppPermissionCompat.targetsAndroidR(context)
                && !AppPermissionCompat.hasExternalStorageManager(context)) {
            String text = ResourceUtil2.getString(context, R.string.permission_for_main_sd_11);
            AliWebViewActivity activity = this;
            // Declining finishes the page; accepting opens the system access screen through
            // requestStorageAccess.
            PermissionHelper.showPermissionDialog(context, text, () -> activity.finishSelf(), () -> requestStorageAccess());
            return;
        }

        if (!PermissionHelper.checkPermission(context, 1, new AppConfigChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied() {

            }
        })) {
            storagePermissionView = PermissionHelper.createTipView(context, R.array.write_external_storage);
            PermissionHelper.showTipView(context, storagePermissionView);
            return;
        }
        // The camera tip view is built before the check, so onRequestPermissionsResult for request
        // 2 has a view to dismiss.
        cameraPermissionView = PermissionHelper.createTipView(context, R.array.camera);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            PermissionHelper.showTipView(context, cameraPermissionView);
            return;
        }
        // The helper instance is kept in cameraCapture because onActivityResult needs it to find
        // the captured file.
        cameraCapture = CameraCaptureHelper.getInstance();
        cameraCapture.startCapture(this, 1001);
    }

    private void requestStorageAccess() {
        Context context = this;
        PermissionActivity.startForExternalStorage(context, needRestart -> {
            onStorageAccessResult(needRestart);
        });
    }

    /**
     * A true result runs openCamera again, so the storage and camera gates are checked in turn;
     * false only shows a toast.
     */
    private void onStorageAccessResult(boolean needRestart) {
        Log.d(TAG, "startSelfForExternalStorageManager: result = " + needRestart);
        if (needRestart) {
            openCamera();
        } else {
            ToastUtil.show(context, R.string.not_agree_permission);
        }
    }

    /**
     * Shows the top bar and gives the complete button the withdrawal dialog instead of its default
     * finish action.
     */
    private void showPrivacyCheckoutView() {
        Log.d(TAG, "showPrivacyCheckoutView: ");
        initTopBar();
        if (completeButton != null) {
            completeButton.setVisibility(View.VISIBLE);
            completeButton.setText(R.string.privacy_checkout);
            completeButton.setOnClickListener(view -> onPrivacyButtonClick(view));
        }
    }

    private void onPrivacyButtonClick(View view) {
        showPrivacyDialog();
    }

    /**
     * 隐私政策和用户协议时的退出登录
     */
    private void showPrivacyDialog() {
        // The dialog names the service protocol for the protocol source and the privacy policy for
        // any other source.
        String protocol = context.getResources().getString(fromSource.equals("protocol")
                ? R.string.service_protocol : R.string.privacy_police);
        Dialog dialog = new com.mibelor.dualaid.shortcut.DialogHelper.Builder()
                .setContent(String.format(context.getResources()
                        .getString(R.string.privacy_checkout_dialog_content), protocol))
                .setCancelable(true)
                .setLeftText(context.getResources().getString(R.string.privacy_checkout_and_exit))
                .setRightText(context.getResources().getString(R.string.privacy_checkout_cancel))
                .setClickListener(new com.mibelor.dualaid.shortcut.DialogHelper.ClickListener() {
                    // Withdrawing clears the stored user info and the consent flag, then exits the
                    // app. When isPtLoaded is true, PlatformSdk.clear runs in the background and
                    // the exit follows on the UI thread; otherwise clearing starts in the
                    // background and the exit happens at once without waiting for it.
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        //清除登录记录
                        UserUtil.getInstance().clearLocalUserInfo(context.
                                getSharedPreferences("USERINFO", MODE_PRIVATE), context.getApplicationContext());
                        PermissionUtil.setUserAgreed(context.getApplicationContext(), false);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        boolean initSuccess = GameUtil.isPtLoaded();
                        Log.d(TAG, "onClickLeft: ptLoaded = " + initSuccess);
                        if (initSuccess) {
                            ThreadUtil.runInBackground(() -> clearPlatformAndFinish());
                        } else {
                            ThreadUtil.runInBackground(() -> clearPlatform());
                            finishSelf();
                            LifeCycleUtil.exitApp();
                        }
                    }

                    // Finishing and exiting wait until clear returns, so clearing is complete
                    // before exitApp is called.
                    private void clearPlatformAndFinish() {
                        PlatformSdk.clear(context.getApplicationContext());
                        ThreadUtil.runOnUiThread(() -> finishAndExit());
                    }

                    private void finishAndExit() {
                        finishSelf();
                        LifeCycleUtil.exitApp();
                    }

                    // Exceptions are caught and logged here because the exit does not wait for
                    // this call.
                    private void clearPlatform() {
                        try {
                            PlatformSdk.clear(context.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).build(context);
        // A null build result is skipped, and an already showing dialog is not shown twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Matches only when the target is on the fixed payment host and the last loaded page came from
     * the traffic host. The URL is then loaded with that host as Referer and becomes
     * lastLoadedUrl, so a later navigation from the payment page no longer matches.
     */
    private boolean handleTenpayRedirect(WebView view, String url) {
        //跳转微信支付，需增加Referer字段
        if (url.startsWith("https://wx.tenpay.com") &&
                !TextUtils.isEmpty(lastLoadedUrl) &&
                lastLoadedUrl.startsWith("http://traffic.kuyuad.com")) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", "http://traffic.kuyuad.com");
            view.loadUrl(url, extraHeaders);

            //记录url
            lastLoadedUrl = url;
            return true;
        }

        return false;
    }

    /**
     * 展示二级红包页面
     */
    private void showRedPocketHeader() {
        // Shows the header from the layout, colours it with the add_title_bg skin colour, and
        // wires back (history, then finish) and close (finish).
        View rlHeader = findViewById(R.id.rl_red_pocket);
        rlHeader.setVisibility(View.VISIBLE);
        //背景颜色
        ViewUtil.setBgColor(rlHeader, ResourceUtil3.getColorByName(context, "add_title_bg"),
                "rl_red_pocket");
        //返回及关闭按钮点击
        ImageView ivBack = findViewById(R.id.iv_red_pocket_back);
        ivBack.setOnClickListener((v) -> onBackButtonClick(v));
        ImageView ivClose = findViewById(R.id.iv_red_pocket_close);
        ivClose.setOnClickListener((v) -> onCloseButtonClick(v));
        //设置标题文字
        TextView tvTitle = null;
        // The title comes from the title_text extra; when it is absent, the layout's text and
        // colour stay unchanged.
        String titleText = getIntent().getStringExtra("title_text");
        if (!TextUtils.isEmpty(titleText)) {
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(titleText);
        }
        //设置icon及字体
        if (ivBack != null) {
            ivBack.setImageResource(R.drawable.button_back_normal_black);
        }
        if (ivClose != null) {
            ivClose.setImageResource(R.drawable.by8);
        }
        if (tvTitle != null) {
            tvTitle.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
        }
    }

    /**
     * 返回键
     *
     * @param view 响应view
     */
    private void onBackButtonClick(View view) {
        // Unlike the sign and mall listener, this back button never skips the recorded sign page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else { //直接退出当前二级页面
            finishSelf();
        }
    }

    /**
     * 关闭当前webView
     *
     * @param view 响应view
     */
    private void onCloseButtonClick(View view) {
        finishSelf();
    }

    /**
     * 初始化顶部导航栏
     */
    private void initTopBar() {
        // Must run before any code touches completeButton or webBackButton. It assigns both, gives
        // them finish actions and hides the complete button, so callers adjust visibility and
        // listeners after calling it.
        topBarLayout = (RelativeLayout) findViewById(R.id.top);
        topBarLayout.setVisibility(View.VISIBLE);
        webBackButton = (ImageView) findViewById(R.id.web_back);
        webBackButton.setOnClickListener(v -> onBackIconClick(v));
        completeButton = (Button) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(v -> onCompleteButtonClick(v));
        completeButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        // Light-styled variants get a dark back icon and dark text on the title, the web title and
        // the complete button, each only when present.
        if (MJBManager.isVestApp() || MJBManager.isWhiteStyleVest() || MJBManager.isLightStyleVest()
                || MJBManager.isPlainStyleVest()) {
            if (webBackButton != null) {
                webBackButton.setImageResource(R.drawable.button_back_normal_black);
            }
            int textColor = ResourceUtil2.getColor(context, R.color.color_333333);
            if (titleView != null) {
                titleView.setTextColor(textColor);
            }
            if (webTitleView != null) {
                webTitleView.setTextColor(textColor);
            }
            if (completeButton != null) {
                completeButton.setTextColor(textColor);
            }
        }
    }

    /**
     * 顶部导航返回键
     */
    private void onBackIconClick(View view) {
        finishSelf();
    }

    /**
     * 顶部导航完成按钮
     */
    private void onCompleteButtonClick(View view) {
        //关闭当前webView
        finishSelf();
    }

    /**
     * onResume reads and clears this flag, so each true value causes at most one refresh.
     */
    public void setHandleStatus(boolean handleStatus) {
        this.handleStatus = handleStatus;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Maps the sub-channel number to candidate store packages and opens the uri in the first one
     * that resolves. If none resolves, it opens this app's own market details page instead of the
     * given uri, and does nothing when that fails too.
     */
    private void openAppMarket(String uri) {
        int apkSubCh = DualaidApkInfoUser.getApkSubCh(this);
        Log.v(TAG, "apkSubCh>>>" + apkSubCh);
        List<String> list = new ArrayList<>();
        switch (apkSubCh) {
            case 3:
                list.add("com.tencent.android.qqdownloader");
                break;
            case 8:
            case 9:
                list.add("com.huawei.appmarket");
                break;
            case 24:
                list.add("com.oppo.market");
                break;
            case 52:
                list.add("com.bbk.appstore");
                break;
            case 25:
                list.add("com.meizu.mstore");
                break;
            case 27:
                list.add("com.xiaomi.market");
                break;
            case 26:
                list.add("com.lenovo.leos.appstore");
                break;
            case 21:
                list.add("com.baidu.appsearch");
                list.add("com.dragon.android.pandaspace");
                list.add("com.hiapk.marketpho");
                break;
            case 22:
                list.add("com.qihoo.appstore");
                break;
            case 14:
            case 15:
            case 16:
                list.add("com.sec.android.app.samsungapps");
                break;
            case 53:
                list.add("cn.goapk.market");
                break;
            // Case 13 adds three packages and then runs into default, which only breaks.
            case 13:
                list.add("com.wandoujia.phoenix2");
                list.add("com.pp.assistant");
                list.add("com.uc.appstore");
            default:

                break;
        }

        // Example: sub-channel 21 tries three packages in order, and the first whose query finds
        // an activity receives the intent; an unmapped channel leaves the list empty and goes
        // straight to the fallback.
        for (int i = 0; i < list.size(); i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(list.get(i));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (canHandleIntent(intent)) {
                startActivity(intent);
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canHandleIntent(intent)) {
            startActivity(intent);
        }
    }

    /**
     * Only a logged-in user is taken to MyTicketActivity, and this page closes with a slide
     * animation. Otherwise nothing happens and this page stays open.
     */
    private void openMyTicket() {
        try {
            if (SpHelper.getInstance().hasLoggedIn(this)) {
                Intent intent = new Intent(context, MyTicketActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
            } else {
                Log.d(TAG, "not login");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.equals(fromSource, "MyTicket")) {
            openMyTicket();
        } else {
            finishSelf();
        }
    }

    /**
     * Zero enter animation with a right slide-out for the closing page; used wherever the page
     * closes in response to the user.
     */
    private void finishSelf() {
        LogUtil.debug(TAG, "finishSelf: ");
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Request 1000 answers the content chooser and 1001 the camera; both clear the callback after
     * answering, so each request gets one answer. Every result is also passed to PayManager,
     * whatever its code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (filePathCallback != null) {
                //获取选择的文件
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    //获取返回的结果
                    String path = AvatarUtils.getPrivatePath(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallback.onReceiveValue(uri);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
            if (filePathCallbacks != null) {
                // A cancelled chooser or missing data answers null, which tells the page that no
                // file was chosen.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    //获取返回的结果
                    filePathCallbacks.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
            }
            //回调后清空
            filePathCallback = null;
            filePathCallbacks = null;
        } else if (requestCode == 1001) {
            // The camera writes to a file that cameraCapture knows about, so the result intent's
            // data is not read here.
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                File file = cameraCapture.getCapturedFile();
                if (file != null) {
                    //获取返回的结果
                    result = Uri.fromFile(file);
                }
            }
            Log.d(TAG, "onActivityResult: result=" + result);
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(result == null ? null : new Uri[]{result});
            }
            filePathCallbacks = null;
        }
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request 1 is storage and 2 is camera. A grant resumes the stored action, either the pending
     * callback or openCamera; a denial answers the chooser with null and may open app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            PermissionHelper.dismissTipView(storagePermissionView);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The pending callback is cleared after one use, so a later grant does not run it
                // again.
                if (PermissionHelper.pendingCallback != null) {
                    PermissionHelper.pendingCallback.onGranted();
                    PermissionHelper.pendingCallback = null;
                }
            } else {
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                }
                openSettingsIfDenied(permissions);
            }
        } else if (requestCode == 2) {
            PermissionHelper.dismissTipView(cameraPermissionView);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                }
                openSettingsIfDenied(permissions);
            }
        }
    }

    /**
     * If no permission in the list would show a rationale, the user has chosen not to be asked
     * again or the dialog won't appear, so the app details page opens. Example: after a first
     * plain denial the rationale check returns true and no settings page opens.
     */
    private void openSettingsIfDenied(String[] permissions) {
        //判断是否勾选禁止后不再询问
        boolean showRequestPermission = false;
        for (String permission : permissions) {
            showRequestPermission |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        }
        if (!showRequestPermission) {
            Intent intent = AppDetailsIntents.appDetails(context.getPackageName());
            startActivity(intent);
        }
    }

    /**
     * 登陆签到跳转H5
     */
    private void signJump(String url) {
        // Needs a logged-in user. The signed parameters with functions=token are Base64-encoded
        // and posted to the token endpoint, and only a reply with code 1 and a non-empty token
        // leads to a load.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //存在Account,则进行跳转
        if (SpHelper.getInstance().hasLoggedIn(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("functions", "token");
            String signParams = RequestSigner.buildParams(context, params);
            Log.d(TAG, "signJump: params:" + signParams);
            try {
                byte[] binary = signParams.getBytes("utf-8");
                String tokenParams = Base64.encodeToString(binary, Base64.DEFAULT);
                NetworkRequester.getInstance()
                        .postAsync(CommonData.LAZY_SIGN_TOKEN_URL, tokenParams, new NetworkRequester.Callback() {
                            @Override
                            public void onSuccess(String data) {
                                if (TextUtils.isEmpty(data)) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    int resCode = jsonObject.optInt("code");
                                    if (resCode == 1) {
                                        JSONObject tokenJson = jsonObject.optJSONObject("data");
                                        String token = tokenJson.optString("token");
                                        if (!TextUtils.isEmpty(token)) {
                                            // The token is appended to url as is: for url ending
                                            // in ?t= and token abc, the loaded address ends in
                                            // ?t=abc.
                                            String jumpUrl = url + token;
                                            // Both sides go through encodeUrl, so a raw current
                                            // URL and the encoded sign URL can be compared with
                                            // contains.
                                            String skipUrl = encodeUrl(CommonData.LAZY_SIGN_SIGN_URL);
                                            String curUrl = encodeUrl(webView.getUrl());
                                            //记录当前签到的Url
                                            if (!TextUtils.isEmpty(curUrl) && curUrl.contains(skipUrl)) {
                                                signCallbackUrl = skipUrl;
                                            }
                                            webView.loadUrl(jumpUrl);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(String message) {
                                Log.d(TAG, "signJump onFailed: " + message);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 观看奖励视频回调
     */
    private void rewardCallbackToWeb() {
        // Tells the page the reward step is over; showReward calls this through uiHandler so it
        // runs on the UI thread.
        Log.d(TAG, "rewardCallbackToWeb: ");
        webView.loadUrl("javascript:viewcallback()");
    }

    /**
     * 分享内容到微信
     */
    private void shareToWx(String contents) {
        // Shares text through a fixed share activity in the target package. If that package is
        // missing, getApplicationInfo throws, the catch leaves intent null, and nothing starts.
        Log.d(TAG, "toShareWx: " + contents);
        PackageManager pm = getPackageManager();
        Intent intent = null;
        try {
            if (pm.getApplicationInfo("com.tencent.mm", 0) == null) {
                ToastUtil.show(context, ResourceUtil2.getString(context, R.string.not_install_wechat));
                return;
            }

            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("image/*");
            sendIntent.removeExtra(Intent.EXTRA_TEXT);
            sendIntent.putExtra("self_pkg", context.getPackageName());
            sendIntent.putExtra("Kdescription", contents);
            sendIntent.setFlags(268435457);
            if (sendIntent.getComponent() != null) {
                sendIntent.setComponent(null);
            }

            // The text intent is copied from the image intent, then given text/plain, EXTRA_TEXT,
            // no stream, no component and new flags.
            intent = new Intent(sendIntent);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, contents);

            intent.removeExtra(Intent.EXTRA_STREAM);
            intent.setComponent(null);
            intent.setFlags(453509121);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent == null) {
            return;
        }

        // The component is set on a further copy, so the chooser-free launch goes straight to that
        // activity.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");

        Intent toFriend = new Intent(intent);
        toFriend.setComponent(comp);
        this.startActivity(toFriend);
    }

    public String encodeUrl(String url) {
        return !TextUtils.isEmpty(url) && !url.contains(URLEncoder.encode("//")) ? URLEncoder.encode(url) : url;
    }

    /**
     * Methods marked with JavascriptInterface can be called from page scripts as
     * android.name(...); they run on a WebView background thread, not the UI thread, which is why
     * several post their UI work to uiHandler. Overloads are told apart by argument count.
     */
    public class JsBridge {
        /**
         * 获取当前应用的targetSdkVersion
         */
        @JavascriptInterface
        public int getTargetSdkVersion() {
            int targetSdkVersion = 0;
            if (context != null) {
                targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            }
            return targetSdkVersion;
        }

        /**
         * 获取系统API版本
         */
        @JavascriptInterface
        public int getApiLevel() {
            // Returns the device SDK level, not the target SDK; the result is 0 only when context
            // is null.
            int targetSdkVersion = 0;
            if (context != null) {
                targetSdkVersion = Build.VERSION.SDK_INT;
            }
            return targetSdkVersion;
        }

        /**
         * 获取检查更新所需的信息
         */
        @JavascriptInterface
        public String getInfoForCheckApkUpdate() {
            // Returns whatever ApkUpdateInfo builds, unchanged, for the page's update check.
            String data = ApkUpdateInfo.getInstance(context).getCheckUpdateInfo();
            LogUtil.debug(TAG, "getInfoForCheckApkUpdate: " + data);
            return data;
        }

        /**
         * 跳转通知设置
         */
        @JavascriptInterface
        public void goToNotificationSettings() {
            NotificationUtil.openSystemNotificationSetting(context);
        }

        /**
         * 跳转到Android LoginUI登陆界面
         */
        @JavascriptInterface
        public String toAndroidUI() {
            return toAndroidUI(null);
        }

        @JavascriptInterface
        public String toAndroidUI(String from) {
            // Opens MyTicketActivity, passing from when it is non-empty, and closes this page; the
            // script receives the text success or failed.
            Log.d(TAG, "toAndroidUI");
            String result = "failed";
            try {
                Intent intent = new Intent(context, MyTicketActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(from)) {
                    intent.putExtra("from", from);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                result = "success";
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                result = "failed";
            }
            return result;
        }

        /**
         * 跳转到Android LoginUI登陆界面
         */
        @JavascriptInterface
        public String toLoginUI(String jumpUrl) {
            return toLoginUI(jumpUrl, null);
        }

        /**
         * 跳转到Android LoginUI登陆界面
         */
        @JavascriptInterface
        public String toLoginUI(String jumpUrl, String action) {
            return toLoginUI(jumpUrl, action, null);
        }

        /**
         * 跳转到Android LoginUI登陆界面
         */
        @JavascriptInterface
        public String toLoginUI(String jumpUrl, String action, String ticketId) {
            // Scripts may pass the text null, which is treated like empty. The jump target is
            // stored even for a user who is already logged in, who gets success without a login
            // screen. Otherwise handleStatus is set before login starts, so onResume reloads or
            // jumps on return; when isVestApp is true, this page finishes instead.
            Log.d(TAG, "toLoginUI: action = " + action + " ticketId = " + ticketId);
            //签到跳转H5增加跳转地址，针对跳转H5业务
            if (!TextUtils.isEmpty(jumpUrl) && !TextUtils.equals(jumpUrl, "null")) {
                pendingJumpUrl = jumpUrl;
            } else {
                pendingJumpUrl = "";
            }
            if (SpHelper.getInstance().hasLoggedIn(AliWebViewActivity.this)) {
                return "success";
            }
            String result = "success";
            try {
                Intent intent = new Intent(context, LoginActivity2.class);
                if (!TextUtils.isEmpty(action) && !"null".equals(action)) {
                    intent.putExtra("action", action);
                }
                if (!TextUtils.isEmpty(ticketId) && !"null".equals(ticketId)) {
                    intent.putExtra("ticketId", ticketId);
                }
                setHandleStatus(true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                if (MJBManager.isVestApp()) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "failed";
            }
            return result;
        }

        /**
         * 跳转到Android 登陆方式选择界面
         */
        @JavascriptInterface
        public String toLoginUI() {
            Log.d(TAG, "toLoginUI()");
            return toLoginUI(null, null);
        }

        /**
         * 跳转到Android 分享
         */
        @JavascriptInterface
        public void toShareUI(String url) {
            // handleStatus makes onResume reload the page after the share screen closes.
            Intent intent = new Intent(context, ShareActivity.class);
            setHandleStatus(true);
            intent.putExtra("from", "read_encourage");
            intent.putExtra("content", url);
            startActivity(intent);
        }

        /**
         * 自动登陆
         */
        @JavascriptInterface
        public void autoLogin(String token) {
            UserUtil.getInstance().autoLogin(context, token);
        }

        /**
         * 获取uid
         */
        @JavascriptInterface
        public String getUid() {
            // Returns the rid AES-encrypted and then URL-encoded, or an empty string when logged
            // out or when encoding fails.
            Log.d(TAG, "getUid");
            String uid = "";
            if (SpHelper.getInstance().hasLoggedIn(AliWebViewActivity.this)) {
                String rid = SpHelper.getInstance().getRid(AliWebViewActivity.this);
                String encrypted = AES.encryptString(rid);
                Log.d(TAG, "getUid = " + encrypted);

                try {
                    uid = URLEncoder.encode(encrypted, "utf-8");
                    Log.d(TAG, "decode = " + URLDecoder.decode(uid, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "encode = " + uid);
                return uid;
            }
            Log.d(TAG, "no uid");

            return uid;
        }

        /**
         * 会员判断
         */
        @JavascriptInterface
        public String isVip() {
            // Returns the text true or false and always false without consent; a VIP channel
            // counts as VIP whatever the user's own state.
            if (!privacyAgreed) {
                return "false";
            }
            boolean vipExpired = true;

            boolean vipChName = PU.isVipChannel(context);
            if (vipChName || VipChecker.isVip(context)) {
                vipExpired = false;
            }

            String result = vipExpired ? "false" : "true";
            Log.d(TAG, "result = " + result);
            return result;
        }

        /**
         * 超级会员判断
         */
        @JavascriptInterface
        public String isSuperVip() {
            if (!privacyAgreed) {
                return "false";
            }
            // As in isVip, a VIP channel is enough to report true, and consent is required first.
            boolean vipChName = PU.isVipChannel(context);
            boolean isSuperVip = vipChName || VipChecker.isSuperVip(context, false);

            String result = isSuperVip ? "true" : "false";
            Log.d(TAG, "result = " + result);
            return result;
        }

        /**
         * 获取登陆状态
         */
        @JavascriptInterface
        public String getLoginStatus() {
            Log.d(TAG, "getLoginStatus");

            if (SpHelper.getInstance().hasLoggedIn(AliWebViewActivity.this)) {
                return "true";
            }

            return "false";
        }

        /**
         * 获取本机的abi架构
         */
        @JavascriptInterface
        public String getLocalAbi() {
            String result = AbiChecker.checkIsAbi64() ? "64" : "32";
            Log.d(TAG, "getLocalAbi = " + result);
            return result;
        }

        /**
         * 获取用户信息
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Returns an empty string without consent, when logged out, or on any failure;
            // otherwise a JSON object of the stored profile after loadUserInfo fills it. icon is a
            // file path built from the user dir and the rid, not image data.
            if (!privacyAgreed) {
                return "";
            }
            if (!SpHelper.getInstance().hasLoggedIn(context)) {
                return "";
            }

            try {
                //填充用户信息
                GameUtil.getInstance().loadUserInfo(context);
                SharedPreferences preferences = context.getSharedPreferences("USERINFO", MODE_PRIVATE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", SpHelper.getInstance().getString(preferences, "USER_NAME"));
                jsonObject.put("nickname", SpHelper.getInstance().getString(preferences, CommonData.USER_NICKNAME));
                jsonObject.put("sex", SpHelper.getInstance().getInt(preferences, CommonData.USER_SEX));
                jsonObject.put("birthday", SpHelper.getInstance().getString(preferences, CommonData.USER_BIRTHDAY));
                jsonObject.put("city", SpHelper.getInstance().getString(preferences, CommonData.USER_CITY));
                jsonObject.put("job", SpHelper.getInstance().getString(preferences, CommonData.USER_JOB));
                jsonObject.put("icon", AvatarUtils.getUserDir(context)
                        + "usericon" + SpHelper.getInstance().getRid(context));
                jsonObject.put("phonenumber", SpHelper.getInstance().getString(preferences, CommonData.USER_PHONENUMBER));
                jsonObject.put("rid", SpHelper.getInstance().getInt(preferences, "USER_ID"));
                Log.d(TAG, "getUserInfo: jsonObject:" + jsonObject);
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * 获取手机信息
         */
        @JavascriptInterface
        public String getPhoneInfo() {
            // uid and aid are added only with consent; channel, version and build fields are
            // always sent. manufacturer is URL-encoded with + replaced by %20, so "Some Brand"
            // becomes Some%20Brand.
            try {
                JSONObject jsonObject = new JSONObject();
                if (privacyAgreed) {
                    //获取用户信息
                    VersionManager versionManager = VersionManager.getInstance();
                    versionManager.setContext(context);
                    String uid = versionManager.getCachedUserId();
                    uid = uid == null ? "" : uid;
                    jsonObject.put("uid", uid);
                    String aid = PhoneInfoUser.getAndroidId(context);
                    jsonObject.put("aid", aid);
                }

                jsonObject.put("chid", DualaidApkInfoUser.getApkMainCh(context));
                jsonObject.put("subchid", DualaidApkInfoUser.getApkSubCh(context));
                jsonObject.put("vercode", DualaidApkInfoUser.getApkVersion(context));
                jsonObject.put("vername", DualaidApkInfoUser.getApkVersionName(context));
                jsonObject.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
                jsonObject.put("model", Build.MODEL);
                jsonObject.put("product", Build.PRODUCT);
                jsonObject.put("api", Build.VERSION.SDK_INT);
                Log.d(TAG, "getDeviceInfo: " + jsonObject.toString());
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * 获取H5设置的皮肤状态
         */
        @JavascriptInterface
        public String getStyle() {
            // Returns 1 only when the skin suffix is exactly _purple, and 0 for every other skin.
            boolean isPurple = "_purple".equals(ResourceUtil3.getSkinSuffix());
            return isPurple ? "1" : "0";
        }

        /**
         * 退出当前页面
         */
        @JavascriptInterface
        public void backSelf() {
            // Same rule as onBackPressed, so a page script and the back key close the page the
            // same way.
            Log.d(TAG, "backSelf");
            if (TextUtils.equals(fromSource, "MyTicket")) {
                openMyTicket();
            } else {
                finishSelf();
            }
        }

        /**
         * 分享到微信
         */
        @JavascriptInterface
        public void shareToWeChat() {
            // The second argument picks a target activity suffix for ShareHelper; handleStatus
            // makes the page reload on return.
            Log.d(TAG, "shareToWeChat");
            setHandleStatus(true);
            ShareHelper.getInstance().prepare(AliWebViewActivity.this);
            ShareHelper.getInstance().share(AliWebViewActivity.this, ".ShareImgUI");
        }

        /**
         * 分享到手机QQ
         */
        @JavascriptInterface
        public void shareToMobileQQ() {
            Log.d(TAG, "shareToMobileQQ");
            setHandleStatus(true);
            ShareHelper.getInstance().prepare(AliWebViewActivity.this);
            ShareHelper.getInstance().share(AliWebViewActivity.this, ".JumpActivity");
        }

        /**
         * 跳转市场
         */
        @JavascriptInterface
        public void jumpToOutApp(String urlString) {
            // Links starting with market go through openAppMarket's store lookup; others open only
            // when some activity can handle them.
            Log.d(TAG, "jumpToOutApp >>> " + urlString);
            if (urlString.startsWith("market")) {
                openAppMarket(urlString);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                if (canHandleIntent(intent)) {
                    startActivity(intent);
                }
            }
        }

        /**
         * 跳转新年活动页面
         */
        @JavascriptInterface
        public void accessToNewYearActivity() {
            // Starts the statistics service, then, unless the source is TabContentActivity or
            // ImgShowActivity, opens the tab content activity. The page closes in every case
            // except when starting that activity throws.
            Log.d(TAG, "accessToNewYearActivity");
            try {
                Intent intent = new Intent("com.galtenor.kxqp.action.new_year.statistics");
                ComponentName componentName = new ComponentName(getPackageName(),
                        SmtServService.class.getName());
                intent.setComponent(componentName);
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //跳转后当前关闭
            if (!TextUtils.equals(fromSource, "TabContentActivity") &&
                    !TextUtils.equals(fromSource, "ImgShowActivity")) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.galtenor.kxqp.bitmap.ui.imp.TabContentActivityImp");
                    context.startActivity(intent);
                    finishSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                finishSelf();
            }
        }

        /**
         * 下载更新
         */
        @JavascriptInterface
        public void DownloadNewApk(String url) {
            // Posts message 101 so openLink runs on the main thread, since bridge calls arrive on
            // a background thread.
            uiHandler.obtainMessage(101, url).sendToTarget();
            Log.d(TAG, "DownloadNewApk url = " + url);
        }

        /**
         * 下载更新
         */
        @JavascriptInterface
        public void DownloadNewApk() {
            // Only logs; the download needs the overload that takes a URL.
            Log.d(TAG, "DownloadNewApk");
        }

        /**
         * 是否有新版本
         */
        @JavascriptInterface
        public boolean HasNewVersion() {
            Log.d(TAG, "HasNewVersion = " + String.valueOf(hasNewVersion));
            return hasNewVersion;
        }

        /**
         * 获取当前版本号
         */
        @JavascriptInterface
        public int localVersionCode() {
            return DualaidApkInfoUser.getApkVersion(context);
        }

        /**
         * 获取当前版本名称
         */
        @JavascriptInterface
        public String localVersionName() {

            return DualaidApkInfoUser.getApkVersionName(context);
        }

        /**
         * 获取当前包名
         */
        @JavascriptInterface
        public String localPkgName() {
            return context.getPackageName();
        }

        /**
         * 系统语言是否为中文
         *
         * @return 中文-true, 非中文-false
         */
        @JavascriptInterface
        public boolean SystemIsChinese() {
            // True only for the language code zh.
            String current_lan = Locale.getDefault().getLanguage();
            if (current_lan != null) {
                Log.d(TAG, "current_lan = " + current_lan);
                return current_lan.equals("zh");
            }
            return true;
        }

        /**
         * 支持的跳转app对应界面
         */
        @JavascriptInterface
        public String getSupportAppUI() {
            // Lists the ui values startAppUI handles, separated by semicolons; it must match that
            // switch.
            return "1;2;3;4;5";
        }

        /**
         * 跳转到app对应界面
         *
         * @param ui 特定值
         */
        @JavascriptInterface
        public void startAppUI(int ui) {
            startAppUI(ui, null);
        }

        /**
         * 跳转到app对应界面
         *
         * @param ui 特定值
         */
        @JavascriptInterface
        public void startAppUI(int ui, String ticketId) {
            Log.d(TAG, "startAppUI: ticketId = " + ticketId);
            // handleStatus is set for every value, unknown ones included, so the page reloads on
            // return. 1 is home, 2 user center, 3 VIP purchase, 4 OpenPageActivity and 5
            // AppPageActivity; only 3 also closes this page.
            setHandleStatus(true);
            switch (ui) {
                case 1: { //首页
                    Intent intent = new Intent(context, MainActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: { //个人中心
                    Intent intent = new Intent();
                    try {
                        intent.setComponent(new ComponentName(context,
                                "com.galtenor.kxqp.user.UserCenterActivity"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3: { //会员
                    Intent intent = new Intent();
                    // GlobalConfig picks between the new pay page, named by class string, and
                    // PayVipActivity; ticketId is passed unless it is empty or the text null.
                    if (GlobalConfig.useNewPayPage(context)) {
                        intent.setComponent(new ComponentName(context,
                                "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
                    } else {
                        intent.setComponent(new ComponentName(context, PayVipActivity.class));
                    }
                    if (!TextUtils.isEmpty(ticketId) && !"null".equals(ticketId)) {
                        intent.putExtra("ticketId", ticketId);
                    }
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    break;
                }
                case 4: { //链接页面
                    Intent intent = new Intent(context, OpenPageActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 5: { //通用页面
                    Intent intent = new Intent().setClassName(context, "com.mibelor.dualaid.shortcut.AppPageActivity");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        }

        /**
         * 调用支付
         */
        @JavascriptInterface
        public void goToPay() {
            // For sub-channel 52 a logged-out user is sent to login and no payment starts.
            // Otherwise a state listener reports results to the page through callBackPay(rid,
            // code). The order comes from the cached order info, or, when that is empty or an
            // empty JSON list, from a price query on the IO thread that is decrypted and parsed
            // before payment starts.
            Log.d(TAG, "goToPay: ");
            boolean xpgj = DualaidApkInfoUser.getSubChId(context) == 52;
            boolean hasLogin = SpHelper.getInstance().hasLoggedIn(AliWebViewActivity.this);
            if (xpgj && !hasLogin) {
                Intent loginIntent = new Intent(context, LoginActivity2.class);
                startActivity(loginIntent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                return;
            }
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.init(context);
            PayManager payManager = PayManager.getInstance();
            payManager.setStateListener(new PayManager.PayStateListener() {
                @Override
                public void onDialogDismiss(int payType) {
                    // After this dialog closes no result may arrive, so onResume checks after 1000
                    // ms and sends callBackPay(1,2) unless onPayFinished saw a type 2 result.
                    if (payType == 4) {
                        //微信支付点击弹窗关闭按钮,执行回调逻辑
                        checkPayResultOnResume = true;
                    }
                    // The loading dialog is dismissed 3000 ms later if it is still showing.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onPayDialogDismiss: " + payType
                                    + ", show = " + (loadingDialog != null ? loadingDialog.isShowing() : null));
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                    }, 3000);
                }

                @Override
                public void onPayStart() {
                    Log.d(TAG, "payStart: ");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.show(R.string.loading);
                        }
                    });

                    // A fallback dismissal after 30000 ms keeps the loading dialog from staying up
                    // when no result arrives.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, 30000);
                }

                @Override
                public void onPayFinished(Map<String, Object> data) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Log.d(TAG, "payFinish: " + String.valueOf(data));
                            try {
                                if (data == null) {
                                    return;
                                }

                                // A missing type makes the cast throw; the catch below logs it and
                                // the page gets no callback.
                                int type = (Integer) data.get("type");
                                Object result = data.get("result");
                                Log.d(TAG, "payFinish: type = " + type + ", result = " + result);
                                // The page receives callBackPay(rid, code), where code names the
                                // channel: 1, 2 and 3 for types 1, 2 and 4, and 0 for type 3.
                                // Examples: type 1 with 9000 gives (1,1), type 1 with 6001 gives
                                // (2,1), type 2 with 1 gives (0,2), and type 2 with 2 gives (2,2).
                                int resultCallbackCode = 0;
                                int resultCallbackRId = 0;
                                if (type == 1) {
                                    if (TextUtils.equals(String.valueOf(result), "6001")) { //支付取消
                                        resultCallbackCode = 1;
                                        resultCallbackRId = 2;
                                    } else if (TextUtils.equals(String.valueOf(result), "9000")) { //支付成功
                                        resultCallbackCode = 1;
                                        resultCallbackRId = 1;
                                        //缓存订单ID
                                        if (payOrder != null) {
                                            PU.saveOrder(payOrder, context);
                                        }
                                    } else {
                                        resultCallbackCode = 1;
                                    }
                                } else if (type == 2) { //微信回调code
                                    wxPayCallbackReceived = true;
                                    if (TextUtils.equals(String.valueOf(result), "0")) { //微信支付成功
                                        resultCallbackCode = 2;
                                        resultCallbackRId = 1;
                                        if (payOrder != null) {
                                            PU.saveOrder(payOrder, context);
                                        }
                                    } else if (TextUtils.equals(String.valueOf(result), "1")) { //微信支付取消

                                        resultCallbackCode = 2;
                                    } else if (TextUtils.equals(String.valueOf(result), "2")) { //微信支付失败

                                        resultCallbackCode = 2;
                                        resultCallbackRId = 2;
                                    } else {

                                        resultCallbackCode = 2;
                                    }
                                } else if (type == 3) { //京东支付回调code
                                    try {
                                        JSONObject json = new JSONObject((String) result);
                                        String payStatus = json.optString("payStatus");
                                        int code = -1;
                                        // An unknown payStatus leaves code -1 and rid 0;
                                        // JDP_PAY_FAIL also leaves rid 0, while cancel and nothing
                                        // give rid 2.
                                        switch (payStatus) {
                                            case "JDP_PAY_SUCCESS":
                                                code = 0;
                                                break;
                                            case "JDP_PAY_CANCEL":
                                                code = 1;
                                                break;
                                            case "JDP_PAY_NOTHING":
                                                code = 2;
                                                break;
                                            case "JDP_PAY_FAIL":
                                                code = 3;
                                                break;
                                        }
                                        if (code == 0) {
                                            resultCallbackRId = 1;
                                            if (payOrder != null) {
                                                PU.saveOrder(payOrder, context);
                                            }
                                        } else if (code == 1 || code == 2) {
                                            resultCallbackRId = 2;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type == 4) {
                                    resultCallbackCode = 3;
                                    resultCallbackRId = 1;
                                    //缓存订单ID
                                    if (payOrder != null) {
                                        PU.saveOrder(payOrder, context);
                                    }
                                }
                                //调用web支付回调
                                webView.loadUrl("javascript:callBackPay("
                                        + resultCallbackRId + "," + resultCallbackCode + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "payFinish: e = " + e.getMessage());
                            }
                        }
                    });

                }
            });

            // An empty string or the text [] counts as having no cached order.
            String orderInfo = PU.getOrderInfo(context);
            Log.d(TAG, "orderInfo = " + orderInfo);
            if (!TextUtils.isEmpty(orderInfo) && !orderInfo.equalsIgnoreCase("[]")) {
                List<PayOrder> payOrders = PU.parseOrders(orderInfo, "activityOrder");
                if (payOrders != null && payOrders.size() > 0) {
                    payOrder = payOrders.get(0);
                    payManager.startPay(AliWebViewActivity.this, payOrder, uiHandler,
                            true, payOrder.getOrderContent());
                }
            } else {
                loadingDialog.show(R.string.loading);
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.setContext(context);
                ThreadUtil.runOnIoThread(new Runnable() {
                    @Override
                    public void run() {
                        String result = versionManager.queryVipPrice(1);
                        Log.d(TAG, "result = " + result);
                        // An empty reply or the fixed sentinel reply counts as a server failure
                        // and shows the server_exception toast.
                        if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("YWc=")) {
                            // The reply is decrypted with CommonData.AESKey before the
                            // activityOrder list is parsed; the first order is used, and an empty
                            // list only dismisses the dialog.
                            String orderInfo = PU.decrypt(result, CommonData.AESKey, "utf-8");
                            Log.d(TAG, "run: decrypt = " + orderInfo);
                            List<PayOrder> decryptedOrders = PU.parseOrders(orderInfo, "activityOrder");
                            try {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        if (decryptedOrders != null && decryptedOrders.size() > 0) {
                                            payOrder = decryptedOrders.get(0);
                                            payManager.startPay(AliWebViewActivity.this, payOrder,
                                                    uiHandler, true,
                                                    payOrder.getOrderContent());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtil.show(context, ResourceUtil2
                                                .getString(context, R.string.server_exception));
                                    }
                                });
                            }
                        } else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    ToastUtil.show(context, ResourceUtil2
                                            .getString(context, R.string.server_exception));
                                }
                            });
                        }
                    }
                });

            }
        }

        /**
         * 获取头像信息
         *
         * @return 若已经登陆，则返回base64格式字符串，未登陆则返回""
         */
        @JavascriptInterface
        public String getHeadIcon() {
            //判断是否存在头像，若存在，则返回
            String result = "";
            // Decodes the stored avatar with 200, 200 as its size arguments, recompresses it as
            // JPEG at quality 50 and returns a data URL. Any failure, including a missing file,
            // leaves the empty string.
            if (SpHelper.getInstance().hasLoggedIn(context)) {
                final String userId = SpHelper.getInstance().getRid(context);
                final String filePath = AvatarUtils
                        .getUserDir(context) + "usericon" + userId;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    Bitmap bitmap = AvatarUtils
                            .decodeBitmap(filePath, 200, 200);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                    InputStream inputStream = new FileInputStream(filePath);
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    inputStream.close();
                    result = "data:image/jpeg;base64,"
                            + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * 获取投诉应用的包名
         *
         * @return 有值-返回包名, 无值返回空
         */
        @JavascriptInterface
        public String getComplaintPkg() {
            Log.d(TAG, "getComplaintPkg: mComPlaintPkg=" + complaintPkg);
            return complaintPkg;
        }

        @JavascriptInterface
        public String getApkName() {
            // Falls back to the app_name resource when the name lookup returns empty.
            String apkName = GameUtil.getAppName(context, context.getPackageName());
            if (TextUtils.isEmpty(apkName)) {
                apkName = ResourceUtil2.getString(context, R.string.app_name);
            }
            Log.d(TAG, "getApkName: appName=" + apkName);
            return apkName;
        }

        /**
         * 检验是否需要展示观看奖励视频
         */
        @JavascriptInterface
        public String checkNeedShowReward() {
            // Returns the text true or false so the page can decide before calling showReward.
            boolean b = DialogHelper.getInstance(context).needShowReward();
            Log.d(TAG, "checkNeedShowReward: b = " + b);
            return new Boolean(b).toString();
        }

        /**
         * 展示观看奖励视频
         */
        @JavascriptInterface
        public void showReward() {
            // When a reward is due, the event is reported and the video is shown on the main
            // thread, with viewcallback() sent to the page when it finishes. Otherwise the page
            // gets viewcallback() right away.
            Log.d(TAG, "showReward: ");
            DialogHelper helper = DialogHelper.getInstance(context);
            if (helper.needShowReward()) {
                DialogHelper.getInstance(context).reportEvent(3, 10);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        helper.showReward(AliWebViewActivity.this, 3,
                                new DialogHelper.OnRewardFinishedListener() {
                                    @Override
                                    public void onRewardFinished() {
                                        super.onRewardFinished();
                                        rewardCallbackToWeb();
                                    }
                                });
                    }
                });
            } else {
                uiHandler.post(() -> rewardCallbackToWeb());
            }
        }

        /**
         * 分享到微信
         */
        @JavascriptInterface
        public void shareContentToWx(String contents) {
            Log.d(TAG, "shareContentToWx: " + contents);
            shareToWx(contents);
        }

        /**
         * 检查系统已安装的应用
         */
        @JavascriptInterface
        public boolean checkInstallPkg(String pkg) {
            // getApplicationInfo throws for an unknown package, which leaves null and gives false.
            Log.d(TAG, "checkInstallPkg: " + pkg);
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return applicationInfo != null;
        }

        /**
         * 拉起入口
         *
         * @param pkg 包名
         */
        @JavascriptInterface
        public void startLauncherActivityWithPkg(String pkg) {
            // A package with no launcher entry gives a null intent, and nothing starts.
            Log.d(TAG, "checkInstallPkg: " + pkg);
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        /**
         * 获取已安装的应用版本
         */
        @JavascriptInterface
        public int getInstallPkgVersion(String pkg) {
            Log.d(TAG, "getInstallPkgVersion: " + pkg);
            return GameUtil.getVersionCode(context, pkg);
        }

        @JavascriptInterface
        public void statistic(int eventId) {
            // Only eventId 1 is reported; every other value is ignored.
            if (eventId == 1) {
                DialogHelper.getInstance(context).reportStatistic(3, 17);
            }
        }

        /**
         * 跳转反馈页面
         */
        @JavascriptInterface
        public void toFeedbackActivity() {
            LogUtil.debug(TAG, "toFeedbackActivity: ");
            Intent intent = new Intent(context, FeedbackActivity.class);
            startActivity(intent);
        }

        /**
         * 跳转到通知设置
         */
        @JavascriptInterface
        public void toNotification() {
            LogUtil.debug(TAG, "toNotification: ");
            NotificationUtil.openSettings(context);
        }

        @JavascriptInterface
        public void toHWNotification() {
            LogUtil.debug(TAG, "toHWNotification: ");
            NotificationUtil.openSystemNotificationSetting(context);
        }

        /**
         * 全局配置是否展示取消续费问题,有值展示取消续费菜单问题
         */
        @JavascriptInterface
        public boolean showCancelRenewQuestion() {
            // True only when the global config's CycleRenewMgr value is 1; a missing config or
            // missing data gives false.
            GlobalConfigBean globalConfigBean = GlobalConfig.p(context);
            boolean result = false;
            if (globalConfigBean != null && globalConfigBean.getData() != null) {
                result = globalConfigBean.getData().getCycleRenewMgr() == 1;
            }
            Log.d(TAG, "showCancelRenewQuestion: show=" + result);
            return result;
        }

        /**
         * 跳转管理界面
         */
        @JavascriptInterface
        public void jumpToElveTixManager() {
            Log.d(TAG, "jumpToElveTixManager: ");
            Intent intent = new Intent(context, ElveTixManagerActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toAppSetting() {
            Log.d(TAG, "toAppSetting: MANUFACTURER=" + Build.MANUFACTURER);
            // One manufacturer gets its own settings screen helper; every other device gets the
            // standard app details page for this package.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                AppDetailsIntents.openXiaomiAppSettings(context);
            } else {
                Intent intent = AppDetailsIntents.appDetails(getPackageName());
                startActivity(intent);
            }
        }

        /**
         * 跳转系统设置页面
         */
        @JavascriptInterface
        public void toSystemSetting() {
            AppDetailsIntents.openSystemSettings(context);
        }
    }
}
