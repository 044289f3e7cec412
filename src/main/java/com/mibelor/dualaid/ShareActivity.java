/*
 * Builds a share picker from targets in the host and in each virtual space, shows it as a bottom
 * popup, and sends the chosen target a text or image share intent. onCreate either fetches share
 * info from the server first (from = client_share) or calls prepareShare at once; prepareShare
 * waits for GameUtil to be ready and then runs buildShareIntents on the main thread.
 * buildShareIntents fills shareIntent, textIntent and grouped ShareTarget lists, which
 * ShareAdapter flattens into one grid. A click calls ShareAdapter.launchIntent, which stores the
 * choice in selectedTarget and selectedActivity and then either starts textIntent or takes a
 * requestOne/Two/Three/WithUid path that attaches an image before starting shareIntent.
 * launchPending keeps the activity open while an auth broadcast is awaited, and permissionPending
 * blocks the finish that closing the popup would otherwise cause.
 */
package com.mibelor.dualaid;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.BaseActivity;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.shortcut.RidManager;
import com.mibelor.dualaid.shortcut.ShareImageComposer;
import com.mibelor.dualaid.shortcut.ShareInfoManager;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.shortcut.VipManager;
import com.mibelor.dualaid.interstitial.ShareInfo;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.mibelor.glide.GlideHelper;
import com.mibelor.glide.ImageLoadListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.WXShare;
import com.galtenor.kxqp.util.AppDetailsIntents;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享的时候，选择主界面图标。
 */
public class ShareActivity extends BaseActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Fallback returned by getShareUrl when the share_url string resource is empty.
     */
    public static final String shareUrlDefault = CommonData.multiOpenServerHostUrlSsl;
    private static String TAG = "SharePreferredActivity";
    /**
     * Gates the extra intent logging in launchIntent and buildShareIntents.
     */
    private static boolean DEBUG = true;
    private Context context;
    private ShareAdapter adapter;
    /**
     * Link placed in the share text; buildShareIntents takes it from getShareUrl, then replaces it
     * with the part from the first "http" of the stored addr preference when one is there.
     */
    private String shareUrl;
    /**
     * Text that comes before shareUrl inside the chosen share string; left unchanged when shareUrl
     * is not found in that string.
     */
    private String shareUrlPrefix;

    /**
     * Virtual space ids from PMW.getInstance().getVuids(); if that call throws, 0 is added so the
     * space loop still runs once.
     */
    List<Integer> vuids = new ArrayList<>();
    /**
     * Last chosen entry and its activity, set by launchIntent and read again in
     * onRequestPermissionsResult so that a granted permission resumes the same share.
     */
    private ShareTarget selectedTarget;
    private ActivityInfo selectedActivity;
    /**
     * Activity chosen when the share has to wait for the auth broadcast; authReceiver reads it to
     * choose between a timeline and a friends share.
     */
    private ActivityInfo pendingActivity;
    /**
     * Text or link of the current share; in the encourage flow it is contentUrl with rid, chid and
     * subchid appended.
     */
    private String shareContent;
    private Intent shareIntent;
    /**
     * Plain-text copy of shareIntent with EXTRA_TEXT and no stream, used for targets that get text
     * only and for the system chooser.
     */
    private Intent textIntent;
    /**
     * Display labels keyed by activity class name; getView reads it only for host entries (uid <
     * 0), and a later put under the same class name replaces the earlier label.
     */
    HashMap<String, CharSequence> labelMap = new HashMap<>();

    //分享中心的一些控件
    private View popupView;
    /**
     * Bottom popup holding gridView; set to null when hideSharePopup's exit animation ends or in
     * onDestroy.
     */
    private PopupWindow popupWindow;
    private GridView gridView;
    /**
     * Item layout that getView inflates; buildShareIntents sets it before it creates the adapter.
     */
    public int layoutId;

    /**
     * Message 1 shows the share popup; buildShareIntents posts it with a 100 ms delay, and
     * showSharePopup posts it again after 200 ms when showing throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    showSharePopup();
                    break;
                }

            }
        }
    };
    /**
     * 是否只显示朋友圈分享项
     */
    boolean timelineOnly = false;
    /**
     * True when the from extra is read_encourage; then the adapter adds no 更多 entry and
     * launchIntent takes its article-sharing branch.
     */
    boolean fromEncourage = false;
    /**
     * Article address from the content extra in the encourage flow; launchIntent and authReceiver
     * both build their link from it.
     */
    private String contentUrl;
    /**
     * Set when launchIntent waits for the auth broadcast; launchSingleTarget, finishUnlessPending,
     * launchAndFinish and onSharePopupDismissed skip finish while it is set, and authReceiver
     * finishes once the share has gone out.
     */
    private boolean launchPending = false;
    /**
     * While true, onSharePopupDismissed returns without finishing; onRequestPermissionsResult
     * clears it.
     */
    private boolean permissionPending;
    /**
     * Guards hideSharePopup so a second call during the exit animation does not start another
     * animation.
     */
    private boolean popupDismissing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Reports the onCreate event under this activity's page name before the layout is set.
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        setContentView(R.layout.sq4);
        String from = getIntent().getStringExtra("from");
        // Only client_share needs fresh server data, so that source fetches on a background thread
        // and reaches prepareShare through the callback; any other source builds the list right
        // away.
        boolean fetch = TextUtils.equals("client_share", from);
        if (fetch) ThreadUtil.runInBackground(this::fetchShareInfo); else prepareShare();

    }

    /**
     * The reply is parsed and saved through ShareInfoManager before any text is built. The null
     * checks on shareIntent and textIntent are needed because on this first pass buildShareIntents
     * has not run yet, so both intents are still null and only the saved data matters.
     */
    private void fetchShareInfo() {
        ShareInfoManager.fetchToServerForShareInfo(context, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String information) {
                Log.d(TAG, "fetchToServerForShareInfo onSuccess result>>" + information);
                ShareInfo info = ShareInfoManager.getShareInfo(information) ;
                ShareInfoManager.saveData(context, info);
                String shareCode = ShareHelper.getInstance().getShareCode(context);
                if (!TextUtils.isEmpty(shareCode)) {
                    String text = buildShareText();
                    if (shareIntent != null) {
                        shareIntent.putExtra("Kdescription", text);
                    }
                    if (textIntent != null) {
                        textIntent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                }
                // Runs after the info is saved, so buildShareIntents reads the fresh share text.
                // On failure the list is still built, with the share text already stored.
                prepareShare();
            }

            @Override
            public void onFailed(String information) {
                Log.d(TAG, "fetchToServerForShareInfo onFailed information " + information);
                prepareShare();
            }
        });
    }

    /**
     * Runs postBuildTargets at once when GameUtil is ready; otherwise it hands the runnable to
     * runWhenReady with the application, so the build waits until that point.
     */
    private void prepareShare() {
        Application application = this.getApplication();
        Runnable runnable = this::postBuildTargets;
        if (GameUtil.isReady()) runnable.run();
        else GameUtil.getInstance().runWhenReady(application, runnable);
    }

    /**
     * Moves the build onto the UI thread. prepareShare can be reached off the main thread, because
     * fetchShareInfo starts on a background thread, while buildShareIntents registers a receiver,
     * creates the adapter and posts to handler.
     */
    private void postBuildTargets() {
        ThreadUtil.runOnUiThread(this::buildTargetsOnMain);
    }

    private void buildTargetsOnMain() {
        buildShareIntents();
    }

    /**
     * Logs the type and returns false, so every caller in launchIntent goes on to its request
     * method; the numbers 1 to 4 passed here are the same codes that onRequestPermissionsResult
     * switches on.
     */
    private boolean checkSdPermission(int shareType) {
        Log.d(TAG, "checkSdPermission: " + shareType);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the storage permission answer. A denial shows a dialog whose right button asks
        // again when the system says a rationale should be shown, or otherwise opens the app
        // details screen and finishes. A grant replays the earlier share by request code: 1 runs
        // requestOne, 2 requestTwo, 3 requestThree and 4 requestWithUid.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
        permissionPending = false;
        // permissions and grantResults are read in parallel by index, so only
        // WRITE_EXTERNAL_STORAGE is acted on and its result is taken from the same index.
        for (int i = 0; i < permissions.length; i++) {
            String s = permissions[i];
            int result = grantResults[i];
            Log.d(TAG, "onRequestPermissionsResult: permission = " + s);
            if (TextUtils.equals(s, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    boolean b = ActivityCompat.shouldShowRequestPermissionRationale(this, s);
                    Log.d(TAG, "onRequestPermissionsResult: result = " + b + ", " + s + ", " + result);
                    // One-element array so the anonymous listener can set a flag that the dismiss
                    // listener later reads; it stays false unless the right button was pressed,
                    // and in that case closing the dialog finishes the activity.
                    final boolean[] sharing = {false};
                    DialogHelper.Builder builder = new DialogHelper.Builder()
                            .setContent((CharSequence) context.getResources().getString(b ? R.string.permission_sd_share_01 : R.string.permission_sd_share_02))
                            .setCancelable(true)
                            .setRightText(context.getResources().getString(b ? R.string.permission_go_01 : R.string.permission_go_02))
                            .setListener(new DialogHelper.DialogClickListener() {
                                @Override
                                public void onClickLeft(Dialog dialog) {

                                }

                                @Override
                                public void onClickRight(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    sharing[0] = true;
                                    // Asks again with the same requestCode, so a later grant lands
                                    // in the matching case of the switch below.
                                    if (b) {
                                        ActivityCompat.requestPermissions(ShareActivity.this, new String[]{s}, requestCode);
                                    } else {
                                        String packageName = context.getPackageName();
                                        Intent intent = AppDetailsIntents.forPackage(packageName);
                                        // When AppDetailsIntents returns null nothing starts, and
                                        // because sharing[0] is already true the dismiss listener
                                        // does not finish either.
                                        if (intent != null) {
                                            startActivity(intent);
                                            Log.d(TAG, "finsih 08");
                                            finish();
                                        }
                                    }
                                }
                            });
                    Dialog dialog = builder.create(context);
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        dialog.setOnDismissListener(dialog1 -> onPermissionDialogDismissed(sharing, dialog1));
                    }
                    // Returns at once, so any permissions listed after this one are not examined.
                    return;
                } else {
                    switch (requestCode) {
                        case 1: {
                            requestOne(selectedActivity, shareContent);
                            break;
                        }
                        case 2: {
                            requestTwo(selectedTarget, selectedActivity, shareContent);
                            break;
                        }
                        case 3: {
                            requestThree(selectedActivity);
                            break;
                        }
                        case 4: {
                            requestWithUid(selectedTarget, selectedActivity);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes unless the right button set sharing[0]; closing the dialog any other way ends the
     * activity.
     */
    private void onPermissionDialogDismissed(boolean[] sharing, DialogInterface dialog1) {
        if (!sharing[0]) {
            Log.d(TAG, "finsih 09");
            finish();
        }
    }

    /**
     * 自定义分享界面的Adapter
     * 选择桌面图标并获取包名
     */
    private final class ShareAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final Intent intent;
        private List<ShareTarget> items;

        /**
         * Flattens the groups in their given order into items and skips null groups; with
         * timelineOnly set, only space entries (uid > -1) whose class ends in .ShareToTimeLineUI
         * are kept. Outside the encourage flow a 更多 entry with uid -1 is appended last, and
         * launchIntent relies on it being the final item.
         */
        public ShareAdapter(Context context, Intent intent, List<List<ShareTarget>> targets) {
            this.intent = intent;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (targets != null) {
                items = new ArrayList<>();
                int size = targets.size();
                for (int i = 0; i < size; i++) {
                    List<ShareTarget> targetList = targets.get(i);
                    if (targetList != null) {
                        for (ShareTarget target : targetList) {
                            if (timelineOnly) {
                                if (target.uid > -1 && target.info.activityInfo.name.endsWith(".ShareToTimeLineUI")) {
                                    items.add(target);
                                }
                            } else {
                                items.add(target);
                            }
                        }
                    }
                }
            }
            // 在需要显示的应用分享列表后面加应用列表的入口
            if (!fromEncourage) {
                // 生成itemHandler用于点击应用列表的入口并打开
                ResolveInfo handler = new ResolveInfo();
                // The ActivityInfo is empty, so its name and packageName stay null; getView then
                // falls back to the label set here, and launchIntent opens the chooser for this
                // entry.
                handler.activityInfo = new ActivityInfo();
                ShareTarget sTarget = new ShareTarget(handler, -1, "更多");
                sTarget.label = context.getResources().getString(R.string.more);
                sTarget.icon = context.getResources().getDrawable(R.drawable.fe4);
                if (!(timelineOnly && fromEncourage))
                    items.add(sTarget);
            }
        }

        @Override
        public int getCount() {
            // items stays null only when targets was null, and the grid then shows nothing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the ShareTarget; the item is read from items
            // inside launchIntent.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String packageName = context.getPackageName();
            boolean needWrapInflater = false;

            // A recycled view is reused only if it was built for the same position, because the
            // click handler picks the item by holder.position; for example, a view built for
            // position 2 and offered for position 5 is dropped and a new one is inflated.
            if (convertView != null) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder != null && holder.position != position) {
                    needWrapInflater = true;
                }
            }

            ViewHolder holder;
            if (convertView == null || needWrapInflater) {
                convertView = inflater.inflate(layoutId, parent, false);
                ViewUtil.setBackgroundDrawable(R.drawable.ja2, convertView, convertView.getContext());

                holder = new ViewHolder();
                holder.root = (LinearLayout) convertView.findViewById(R.id.share_root);
                holder.frontIcon = (ImageView) convertView.findViewById(R.id.share_item_front);
                holder.frontIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.vd2));

                holder.uidIcon = (ImageView) convertView.findViewById(R.id.item_uid);
                holder.appName = (TextView) convertView.findViewById(R.id.share_item_app_name);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.share_item_app_icon);
                holder.deleteMark = (ImageView) convertView.findViewById(R.id.share_delete_markView);
                holder.shortcutMark = (ImageView) convertView.findViewById(R.id.share_shortcut_markView);
                holder.notInstalled = (ImageView) convertView.findViewById(R.id.share_app_not_install);
                holder.newIcon = (ImageView) convertView.findViewById(R.id.share_app_new_icon);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.share_app_download_icon);
                holder.position = position;

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            LinearLayout app_root = holder.root;
            TextView txtName = holder.appName;
            ImageView drawableView = holder.appIcon;
            ImageView deleteMark = holder.deleteMark;
            ImageView shortcutMark = holder.shortcutMark;

            app_root.setClickable(true);
            app_root.setLongClickable(true);

            ShareTarget info = items.get(position);
            // The front overlay is shown only for space entries (uid >= 0).
            if (info.uid < 0) {
                holder.frontIcon.setVisibility(View.GONE);
            } else {
                holder.frontIcon.setVisibility(View.VISIBLE);
            }
            drawableView.setImageDrawable(context.getResources().getDrawable(R.drawable.na3));
            deleteMark
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.cf1));

            // An empty listener makes the mark clickable, so taps on it are consumed there and do
            // not start the item's share.
            shortcutMark.setOnClickListener(v -> ignoreClick(v));
            shortcutMark
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.cf1));

            TextView txtName1 = (TextView) convertView.findViewById(R.id.share_item_app_name);
            ImageView drawableView1 = (ImageView) convertView.findViewById(R.id.share_item_app_icon);

            View appRoot = convertView.findViewById(R.id.share_root);
            appRoot.setClickable(true);
            // The root takes plain clicks only, and ShareActivity.onClick starts the share from
            // there.
            appRoot.setLongClickable(false);
            appRoot.setOnClickListener(ShareActivity.this);

            txtName1.setVisibility(View.VISIBLE);
            drawableView1.setVisibility(View.VISIBLE);
            txtName1.setTextColor(context.getResources().getColor(R.color.app_text_color));

            // Space entries show their own label. Host entries prefer the labelMap text (the
            // wx_friend, wx_circle or qq_friend strings put there by buildShareIntents) and fall
            // back to the stored label, as the 更多 entry does because its null class name finds
            // nothing.
            if (info.uid >= 0) {
                txtName1.setText(info.label);
            } else {
                CharSequence label = labelMap.get(info.info.activityInfo.name);
                if (label != null) {
                    txtName1.setText(label);
                } else {
                    txtName1.setText(info.label);
                }
            }
            // Icons are loaded once and cached on the ShareTarget: host entries through the
            // package manager, space entries through PMW using the real vuid.
            if (info.icon == null) {
                if (info.uid < 0) {
                    info.icon = GameUtil.loadIcon(info.info, context.getPackageManager());
                } else {
                    int cloneUid = PMW.getRealVuid(info.uid, info.info.resolvePackageName);
                    info.icon = PMW.getInstance().loadIcon(cloneUid, info.info);
                }
            }
            Bitmap bmp1 = GameUtil.drawableToBitmap(info.icon);
            GameUtil.decorateIcon(bmp1, info.uid, context);
            if (info.uid >= 0 && holder.uidIcon != null) {
                // The badge number is uid + 1, so the space with uid 0 shows 1 and uid 2 shows 3.
                if (PU.showSpaceNumber(context)) {
                    Bitmap numberBitmap = GameUtil.createNumberBitmap(bmp1, info.uid + 1, context);
                    BitmapDrawable drawable = new BitmapDrawable(numberBitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.uidIcon.setBackground(drawable);
                    } else {
                        holder.uidIcon.setBackgroundDrawable(drawable);
                    }
                    holder.uidIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.uidIcon.setVisibility(View.GONE);
                }
            } else if (holder.uidIcon != null) {
                holder.uidIcon.setVisibility(View.GONE);
            }
            // The decorated bitmap becomes the icon view's background, and the image drawable is
            // cleared below so that only the background shows.
            BitmapDrawable drawable = new BitmapDrawable(bmp1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                drawableView.setBackground(drawable);
            } else {
                drawableView.setBackgroundDrawable(drawable);
            }
            drawableView1.setImageDrawable(null);
            return convertView;
        }

        private static void ignoreClick(View v) {
        }
        /**
         * Shares through items[i]. For client_share it first reports a success event when
         * share_for is 0 or 1. The encourage flow then builds a link from contentUrl and shares it
         * as a web page, as text or as a composed image; every other source starts earlier entries
         * directly or through an image request, and the last index opens the system chooser. Space
         * entries (uid >= 0) are started through PlatformSdk.startForUid.
         */
        public void launchIntent(int i){
            Log.d(TAG, "launchIntent: " + i);
            if (items==null){
                return;
            }

            Intent srcIntent = getIntent();
            String from = srcIntent.getStringExtra("from");
            Log.d(TAG, "launchIntent: from = " + from);
            if (TextUtils.equals("client_share", from)) {
                int shareFor = srcIntent.getIntExtra("share_for", -1);
                switch (shareFor) {
                    case 0:
                        EventTracker.getInstance().newEvent()
                                .setName("首页分享弹窗成功分享的次数")
                                .setType(72000)
                                .setCode(4)
                                .build()
                                .report(context);
                        break;
                    case 1:
                        EventTracker.getInstance().newEvent()
                                .setName("付费成功后分享弹窗成功分享的次数")
                                .setType(72000)
                                .setCode(8)
                                .build()
                                .report(context);
                        break;
                }
            }

            selectedTarget = items.get(i);
            // Copy of the adapter's intent, so setting a component on it leaves shareIntent
            // unchanged.
            Intent aimIntent = new Intent(intent);
            selectedActivity = selectedTarget.info.activityInfo;
            Log.d(TAG, "launchIntent: ai = " + (selectedActivity != null ? selectedActivity.name : null));

            if (fromEncourage){
                // Example: contentUrl A, rid R, main channel C and sub channel S give
                // A?rid=R&chid=C&subchid=S.
                StringBuffer stringBuffer = new StringBuffer(contentUrl);
                stringBuffer.append("?rid=" + RidManager.getInstance().getRid(context) + "&chid=" + DualaidApkInfoUser.getApkMainCh(context) + "&subchid=" + DualaidApkInfoUser.getApkSubCh(context));
                shareContent = stringBuffer.toString();
                Log.d(TAG, "launchIntent: content = " + shareContent);
                // Host entry in the encourage flow: when both pay type 2 and WXShare are available
                // the share goes through WXShare; otherwise a timeline entry gets a composed image
                // and any other entry gets text.
                if(selectedTarget.uid < 0) {
                    BasePay payByType = PayType.getPayByType(context, 2);
                    WXShare share = WXShare.getShare(context);
                    if (payByType != null && share != null) {
                        //获取微信jar版本信息
                        GameUtil util = GameUtil.getInstance();
                        util.loadJarVersions(context);
                        String versionWx = util.getJarVersion("wx");
                        int versionInt = Integer.parseInt(versionWx);
                        Log.d(TAG, "launchIntent: wxjarVersion:"+versionInt);
                        // A jar version above 8, for example 9, first requests user info and
                        // waits, with pendingActivity and launchPending letting authReceiver
                        // finish the share; version 8 or lower shares the web link at once.
                        if (versionInt > 8){
                            pendingActivity = selectedActivity;
                            share.getUserInfo(context);
                            launchPending = true;
                        } else {
                            // A class ending in .ShareToTimeLineUI gets FRIENDSCIRCLE; any other
                            // activity, or a null one, gets FRIENDS.
                            WXShare.ShareType shareType = (selectedActivity != null && selectedActivity.name != null && selectedActivity.name.endsWith(".ShareToTimeLineUI")) ?
                                    WXShare.ShareType.FRIENDSCIRCLE : WXShare.ShareType.FRIENDS;
                            Bitmap bmp = ResourceUtil.drawableToBitmap(
                                    context.getResources().getDrawable(R.drawable.icon));
                            share.shareWeb(context, shareContent, context.getResources()
                                    .getString(R.string.link_title), context.getResources()
                                    .getString(R.string.link_description), bmp, shareType);
                        }
                    } else {
                        if (selectedActivity != null && selectedActivity.name != null && selectedActivity.name.endsWith(".ShareToTimeLineUI")) {
                            boolean hasSdPermission = checkSdPermission(1);
                            if (hasSdPermission) return;
                            requestOne(selectedActivity, shareContent);
                        } else {
                            // The text is link_title followed directly by the link, with nothing
                            // between them.
                            String text = context.getResources()
                                    .getString(R.string.link_title) + shareContent;
                            textIntent.putExtra(Intent.EXTRA_TEXT, text);
                            textIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName, selectedActivity.name));
                            context.startActivity(textIntent);
                        }
                    }
                } else {
                    if (selectedActivity != null && selectedActivity.name != null && selectedActivity.name.endsWith(".ShareToTimeLineUI")) {
                        boolean hasSdPermission = checkSdPermission(2);
                        if (hasSdPermission) return;
                        requestTwo(selectedTarget, selectedActivity, shareContent);
                    } else {
                        // Here shareContent itself gets the title prefix, so the field keeps the
                        // prefixed text afterwards.
                        shareContent = context.getResources().getString(R.string.link_title)
                                + shareContent;
                        textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        textIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName, selectedActivity.name));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            try {
                                // setAllowFds is reached by reflection because it is not part of
                                // the public Intent API; if it cannot be found or invoked, the
                                // error is printed and the start still goes ahead.
                                Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                                method.invoke(textIntent, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        int cloneUid = PMW.getRealVuid(selectedTarget.uid, selectedTarget.info.resolvePackageName);
                        LogUtil.log(TAG,
                                "launchIntent: uid = " + selectedTarget.uid + ", vuid = " + cloneUid + ", " +
                                        selectedTarget.info.resolvePackageName);
                        PlatformSdk.startForUid(context, selectedTarget.uid, textIntent);
                        ToastUtil.show(context, context.getResources().getString(R.string.starting_please));
                    }
                }
                // The encourage flow ends here; the code below serves every other source.
                return;
            }

            // The last index is the 更多 entry, whose ActivityInfo has no package or name, so only
            // earlier entries get a component.
            if(i < items.size() -1) {
                aimIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName,
                        selectedActivity.name));
            }

            if (DEBUG) {
                Log.d(TAG, "new intent: " + aimIntent);
            }
            if(selectedTarget.uid < 0) {
                if(i < items.size() -1) {
                    if (selectedActivity != null && selectedActivity.name != null && "com.tencent.mm".equals(
                            selectedActivity.packageName)) {
                        BasePay payByType = PayType.getPayByType(context, 2);
                    }

                    // Host entries: timeline classes take the image path, other named activities
                    // get textIntent aimed at them, and an entry without a name is started with
                    // aimIntent.
                    if (selectedActivity != null && selectedActivity.name != null && selectedActivity.name.endsWith(".ShareToTimeLineUI")) {
                        boolean hasSdPermission = checkSdPermission(3);
                        if (hasSdPermission) return;
                        requestThree(selectedActivity);
                    } else if (selectedActivity != null && selectedActivity.name != null) {
                        textIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName, selectedActivity.name));
                        context.startActivity(textIntent);
                    } else {
                        context.startActivity(aimIntent);
                    }
                    ToastUtil.show(context, context.getResources().getString(R.string.starting_please));
                }else {
                    // Chooser over textIntent with its component cleared, titled with ic_share;
                    // any failure to start is swallowed.
                    String sendText = context.getResources().getString(R.string.ic_share);
                    textIntent.setComponent(null);
                    try{
                        context.startActivity(Intent.createChooser(textIntent, sendText));
                    }catch (Exception e){
                    }
                }
            } else {
                // Space entries follow the host logic, but go through requestWithUid or
                // startForUid so the target runs inside its space.
                if (selectedActivity != null && selectedActivity.name != null && selectedActivity.name.endsWith(".ShareToTimeLineUI")) {
                    boolean hasSdPermission = checkSdPermission(4);
                    if (hasSdPermission) return;
                    requestWithUid(selectedTarget, selectedActivity);
                } else {
                    textIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName, selectedActivity.name));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                            method.invoke(textIntent, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int cloneUid = PMW.getRealVuid(selectedTarget.uid, selectedTarget.info.resolvePackageName);
                    LogUtil.log(TAG,
                            "launchIntent: uid = " + selectedTarget.uid + ", vuid = " + cloneUid + ", " +
                                    selectedTarget.info.resolvePackageName);
                    PlatformSdk.startForUid(context, selectedTarget.uid, textIntent);
                    ToastUtil.show(context, context.getResources().getString(R.string.starting_please));
                }
            }

        }

        /**
         * Per-row view cache; position is the index the row was built for, and onShareItemClick
         * reads it to choose the item.
         */
        private class ViewHolder {
            LinearLayout root;
            int position;
            TextView appName;
            ImageView appIcon;
            ImageView deleteMark;
            ImageView shortcutMark;
            ImageView notInstalled;
            ImageView newIcon;
            ImageView downloadIcon;
            ImageView uidIcon;
            ImageView frontIcon;
        }

    }

    /**
     * One pickable entry: the resolved activity, the uid from PMW.getOriginalUid (-1 for host
     * entries and 更多), the label, and an icon that getView fills on first use.
     */
    private final class ShareTarget {
        ResolveInfo info;
        int uid;
        CharSequence label;
        Drawable icon;
        ShareTarget(ResolveInfo info, int uid, CharSequence label) {
            this.info = info;
            this.uid = uid;
            this.label = label;
        }
    }


    /**
     * Sets up shareIntent and textIntent around the chosen text, then collects targets in groups:
     * the host group first, then one group per scanned vuid. It then creates the adapter and
     * either finishes when there are no entries, launches a single entry on a background thread,
     * or posts message 1 to show the popup.
     */
    private void buildShareIntents() {

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.removeExtra(Intent.EXTRA_TEXT);

        // The addr preference in appsConfig, when set, replaces the default share text.
        SharedPreferences preference = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String str = preference.getString("addr", null);

        shareUrl = getShareUrl(context);

        String str_coupon = context.getResources().getString(R.string.share_receive_coupon_text);
        // Without addr, the text is wx_url formatted with the app name and share link. With addr,
        // shareUrl becomes the part from the first "http": for addr "Get it: " followed by a link
        // starting at index 8, shareUrl is the substring from index 8.
        if (str == null || str.length() == 0) {
            str = getResources().getString(R.string.wx_url,
                    context.getResources().getString(R.string.app_name), getShareUrl(context));
        }else{
            int index = str.indexOf("http");
            if (index != -1){
                shareUrl = str.substring(index);
            }
        }

        // shareUrlPrefix is whatever comes before shareUrl, which is "Get it: " in that example.
        int index = str.indexOf(shareUrl);
        if (index != -1){
            shareUrlPrefix = str.substring(0, index);
        }


        String from = getIntent().getStringExtra("from");

        // read_encourage replaces the text with the content extra and registers authReceiver for
        // <package>.action.authover; onDestroy unregisters it.
        if (TextUtils.equals("read_encourage", from)) {
            fromEncourage = true;
            str = getIntent().getStringExtra("content");
            contentUrl = str;
            IntentFilter intentFilter = new IntentFilter(context.getPackageName()+".action.authover");
            context.registerReceiver(authReceiver, intentFilter);
        } else {
            fromEncourage = false;
        }

        /*
        用于来自客户端的分享
         */
        if(TextUtils.equals("client_share", from)){
            str = buildShareText();
        }

        shareIntent.removeExtra(Intent.EXTRA_TEXT);
        shareIntent.putExtra("Kdescription", str);
        shareIntent.putExtra("self_pkg", context.getPackageName());
        LogUtil.log(TAG, "originOnCreate: text = " + str);
        shareIntent.putExtra("Kdescription", str);
        // The read grant lets the receiving app open the content URI that the request paths later
        // put in EXTRA_STREAM.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        shareIntent.setFlags(flags);

        Intent origIntent = shareIntent;
        // origIntent is the same object as shareIntent, which was just created without a type
        // extra, so type reads -1 here.
        int type = origIntent.getIntExtra("type", -1);
        String sPkg = GameUtil.getPackageByType(type);
        if (DEBUG) {
            Log.d(TAG, "origIntent: " + origIntent + ", getType = " + origIntent.getType() +
                    ", type = " + type + ", sPkg = " + sPkg);
        }
        String dString = origIntent.getStringExtra("Kdescription");
        if (origIntent.getComponent() !=null){
            origIntent.setComponent(null);
        }

        // textIntent copies shareIntent's action and extras, then switches to text/plain, takes
        // str as EXTRA_TEXT and drops any stream.
        textIntent = new Intent(origIntent);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, str);
        textIntent.removeExtra(Intent.EXTRA_STREAM);
        textIntent.setComponent(null);
        int sdkInt = Build.VERSION.SDK_INT;
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // resolveIntent matches shareIntent's action and image type; resolveIntentWx matches any
        // type but only in com.tencent.mm, so it returns that package's share screens.
        Intent resolveIntent = new Intent(origIntent.getAction());
        resolveIntent.setType(origIntent.getType());

        Intent resolveIntentWx = new Intent(origIntent.getAction());
        resolveIntentWx.setType("*/*");
        resolveIntentWx.setPackage("com.tencent.mm");

        layoutId = R.layout.nr0;
        // 先获取分身ID
        try {
            vuids = PMW.getInstance().getVuids();
        } catch (Exception e) {
            // The fallback adds 0 to the list, so the loop below still scans one space.
            vuids.add(0);
        }

        List<List<ShareTarget>> groups = new ArrayList<>();

        // 为了保证微信分享始终在前面
        // 原始的
        {
            // The host group keeps only the com.tencent.mm ShareImgUI and ShareToTimeLineUI
            // entries and, outside the encourage flow, the com.tencent.mobileqq JumpActivity.
            List<ResolveInfo> resolve = getPackageManager().queryIntentActivities(resolveIntent, PackageManager.MATCH_ALL);
            if (resolve != null) {

                Iterator<ResolveInfo> iterator = resolve.iterator();
                HashMap<String, Integer> wxVersions = new HashMap<>();
                HashMap<String, Integer> qqVersions = new HashMap<>();

                List<ShareTarget> wxList = new ArrayList<>();
                int count = 0;
                while (iterator.hasNext()) {
                    ResolveInfo info = iterator.next();
                    if (info != null && "com.tencent.mm".equals(info.activityInfo.packageName) && (info.activityInfo.name != null) && (info.activityInfo.name
                            .endsWith(".ShareImgUI") || info.activityInfo.name
                            .endsWith(".ShareToTimeLineUI"))) {
                        String appName = GameUtil.loadLabel(info, getPackageManager());
                        ShareTarget target = new ShareTarget(info, -1, appName);
                        // ShareImgUI goes to the front and is counted; a timeline entry goes right
                        // after it if one came earlier, else to the front. Either query order
                        // therefore ends as ShareImgUI followed by the timeline entry, and the
                        // JumpActivity entry, which is appended, stays after both.
                        if (info.activityInfo.name.endsWith(".ShareImgUI")) {
                            wxList.add(0, target);
                            count++;
                        } else {
                            if (count > 0) {
                                wxList.add(1, target);
                            } else {
                                wxList.add(0, target);
                            }
                        }

                        int resId = 0;
                        if (info.activityInfo.name.endsWith(".ShareImgUI")) {
                            resId = R.string.wx_friend;
                        } else {
                            resId = R.string.wx_circle;
                        }
                        if (resId != 0) {
                            labelMap.put(info.activityInfo.name, context.getResources().getString(resId));
                        }

                    } else if (info != null && "com.tencent.mobileqq".equals(info.activityInfo.packageName)
                            && (info.activityInfo.name != null) && info.activityInfo.name.endsWith(".JumpActivity")
                            && !fromEncourage) {
                        String appName = GameUtil.loadLabel(info, getPackageManager());
                        ShareTarget target = new ShareTarget(info, -1, appName);
                        wxList.add(target);
                        labelMap.put(info.activityInfo.name, context.getResources().getString(R.string.qq_friend));
                    }
                }
                if (wxList.size() > 0) {
                    groups.add(wxList);
                }
            }
        }

        // Apps known to InitialData; a space entry is kept only when its package and uid match one
        // of these.
        ArrayList<AppInfo> cacheRunApps = InitialData.getInstance(this).getAllApps();
        //获取原始的微信信息
        ArrayList<AppInfo> wxList = InitialData.getInstance(context).getAppsByType(1);
        // Adds the first com.tencent.mm entry of type 1, so that package can pass the match below.
        if (wxList != null) {
            for (int wxIndex = 0; wxIndex < wxList.size(); wxIndex++) {
                AppInfo wxInfo = wxList.get(wxIndex);
                if ("com.tencent.mm".equals(wxInfo.getAppPackageName())) {
                    cacheRunApps.add(wxInfo);
                    break;
                }
            }
        }

        //获取最大空间的个数
        int activeMaxSpaceNum = PlatformSdk.getSpaceCount(this);

        // Any one of these four checks makes a paid user. Paid users add the downloaded apps of
        // spaces 1 through activeMaxSpaceNum to the match list (3 spaces means vuids 1, 2 and 3)
        // and scan every vuid; other users skip vuids above 1.
        boolean isPayUser = PU.hasPaid(context) || VipManager.isVip(context) || VipManager.isVipActive(context) || PU.hasMembership(context);
        if (isPayUser) {
            for (int vuid = 1; vuid < activeMaxSpaceNum + 1; vuid++) {
                cacheRunApps.addAll(InitialData.getInstance(this).getDownloadedAppsForUid(-1, vuid));
            }
        }

        for (int vuid : vuids) {
            if (!isPayUser && vuid > 1) {
                continue;
            }
            List<ResolveInfo> resolve = PMW.getInstance().queryIntentActivities(vuid, resolveIntent);
            List<ShareTarget> targetList = new ArrayList<>();
            List<ResolveInfo> resolveWx = PMW.getInstance().queryIntentActivities(vuid, resolveIntentWx);
            List<ShareTarget> targetListWx = new ArrayList<>();
            if (resolve != null) {
                Iterator<ResolveInfo> iterator = resolve.iterator();
                while (iterator.hasNext()) {
                    boolean selectApp = false;
                    ResolveInfo info = iterator.next();
                    // selectedUid is both the uid stored on the ShareTarget and the value compared
                    // with AppInfo.getUid.
                    int selectedUid = PMW.getOriginalUid(vuid, info.resolvePackageName);
                    LogUtil.log(TAG,
                            "originOnCreate: info: " + info.resolvePackageName + ", " + info.activityInfo.name + ", " + fromEncourage +
                                    ", vuid = " + vuid + ", uid = " + selectedUid);
                    Iterator<AppInfo> infoIterator = cacheRunApps.iterator();
                    while (infoIterator.hasNext()) {
                        AppInfo tempInfo = infoIterator.next();
                        // From the general query only the com.tencent.mobileqq JumpActivity
                        // survives, outside the encourage flow and only when its package and uid
                        // are in cacheRunApps; every other entry is removed from resolve.
                        if (tempInfo != null && info.resolvePackageName.equals(tempInfo.getAppPackageName()) && selectedUid == tempInfo.getUid()) {
                            if ("com.tencent.mobileqq".equals(info.resolvePackageName) && (info.activityInfo.name != null) && info.activityInfo
                                    .name.endsWith(".JumpActivity") && !fromEncourage) {
                                selectApp = true;
                                break;
                            }
                        }
                    }

                    if (selectApp == false) {
                        iterator.remove();
                    } else {
                        CharSequence label = PMW.getInstance().loadLabel(vuid, info);
                        labelMap.put(info.activityInfo.name, label);
                        ShareTarget target = new ShareTarget(info, selectedUid,
                                label);
                        targetList.add(target);
                    }
                }
                if (resolveWx != null) {
                    Iterator<ResolveInfo> iteratorWx = resolveWx.iterator();
                    while (iteratorWx.hasNext()) {
                        boolean selectWxApp = false;
                        ResolveInfo wbInfo = iteratorWx.next();
                        int selectedUid = PMW.getOriginalUid(vuid, wbInfo.resolvePackageName);
                        Log.d(TAG, "originOnCreate: wInfo: " + wbInfo.resolvePackageName + ", " + wbInfo.activityInfo.name + ", " + fromEncourage +
                                        ", vuid = " + vuid + ", uid = " + selectedUid);
                        Iterator<AppInfo> wxIterator = cacheRunApps.iterator();
                        while (wxIterator.hasNext()) {
                            AppInfo tempInfo = wxIterator.next();
                            if (tempInfo != null && wbInfo.resolvePackageName.equals(tempInfo.getAppPackageName()) && selectedUid == tempInfo.getUid()) {
                                // From the package-limited query only ShareImgUI and
                                // ShareToTimeLineUI entries that match cacheRunApps are kept.
                                if (wbInfo.activityInfo.name.endsWith(".ShareImgUI") || wbInfo.activityInfo.name.endsWith(".ShareToTimeLineUI")) {
                                    selectWxApp = true;
                                    break;
                                }
                            }
                        }

                        if (selectWxApp == false) {
                            iteratorWx.remove();
                        } else {
                            CharSequence label = PMW.getInstance().loadLabel(vuid, wbInfo);
                            labelMap.put(wbInfo.activityInfo.name, label);
                            ShareTarget target = new ShareTarget(wbInfo, selectedUid,
                                    PMW.getInstance().loadLabel(vuid, wbInfo));
                            targetListWx.add(target);
                        }
                    }
                    HashMap<String, Integer> wxVersions = new HashMap<>();
                    List<ShareTarget> orderedTarget = new ArrayList<>();
                    int count = 0;
                    // Same ordering as in the host group: ShareImgUI first, the timeline entry
                    // second, then the entries of targetList.
                    for (ShareTarget target : targetListWx) {
                        if (target.info.activityInfo == null) {
                            continue;
                        }

                        if (target.info.activityInfo.name.endsWith(".ShareImgUI")) {
                            orderedTarget.add(0, target);
                            count++;
                        } else {
                            if (count > 0) {
                                orderedTarget.add(1, target);
                            } else {
                                orderedTarget.add(0, target);
                            }
                        }
                    }

                    //排序
                    for (ShareTarget target : targetList) {
                        if (target.info.activityInfo != null) {
                            orderedTarget.add(target);
                        }
                    }

                    // A space whose general query returns null adds no group at all, and a null
                    // package-limited result adds targetList alone.
                    groups.add(orderedTarget);
                } else {
                    groups.add(targetList);
                }
            }
        }

        // Outside the encourage flow the 更多 entry is always present, so a count of 0 can occur
        // only in the encourage flow. A count of 1 there means a single target; outside it, 1
        // means 更多 alone, which opens the chooser.
        adapter = new ShareAdapter(this, shareIntent, groups);
        if(adapter.getCount()==0){
            ToastUtil.show(this, R.string.not_support_share_type);
            Log.d(TAG, "finsih 01");
            finish();
            return;
        }

        //只有一个应用时，直接启动并退出
        if (adapter.getCount() == 1) {
            // launchSingleTarget runs launchIntent(0) off the main thread and then finishes,
            // unless the share is waiting for the auth broadcast.
            ThreadUtil.runInBackground(this::launchSingleTarget);
        } else {
            //多个应用时，显示列表
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Completes an encourage share after the auth step. It reads nickname and headimgurl from the
     * userinfo JSON, where a parse error leaves both empty, and builds the link as launchIntent
     * does. When a nickname exists it appends URI-encoded username and avatar, as in
     * ...&subchid=S&username=N&avatar=H. It shares through WXShare, with the type taken from
     * pendingActivity.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action:"+action);
            if (TextUtils.equals(action, context.getPackageName()+".action.authover")){
                // 拉起微信授权成功后，分享文章
                String userinfo = intent.getStringExtra("userinfo");
                String nickName = "";
                String headImgUrl = "";
                if (!TextUtils.isEmpty(userinfo)){
                    try {
                        JSONObject jsonObject = new JSONObject(userinfo);
                        nickName = jsonObject.optString("nickname");
                        headImgUrl = jsonObject.optString("headimgurl");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                WXShare share = WXShare.getShare(ShareActivity.this.context);
                // Without a WXShare instance the broadcast is ignored and the activity stays open.
                if (share == null){
                    return;
                }
                StringBuffer stringBuffer = new StringBuffer(contentUrl);
                stringBuffer.append("?rid=" + RidManager.getInstance().getRid(ShareActivity.this.context) + "&chid=" + DualaidApkInfoUser.getApkMainCh(ShareActivity.this.context) + "&subchid=" + DualaidApkInfoUser.getApkSubCh(ShareActivity.this.context));
                if (!TextUtils.isEmpty(nickName)){
                    stringBuffer.append("&username="+Uri.encode(nickName));
                    stringBuffer.append("&avatar="+Uri.encode(headImgUrl));
                }
                String content = stringBuffer.toString();
                Log.d(TAG, "onReceive: content:"+content);
                WXShare.ShareType shareType = (pendingActivity != null && pendingActivity.name != null && pendingActivity.name.endsWith(".ShareToTimeLineUI")) ?
                        WXShare.ShareType.FRIENDSCIRCLE : WXShare.ShareType.FRIENDS;
                Bitmap bmp = ResourceUtil.drawableToBitmap(
                        ShareActivity.this.context.getResources().getDrawable(R.drawable.icon));
                share.shareWeb(ShareActivity.this.context, content, ShareActivity.this.context.getResources()
                        .getString(R.string.link_title), ShareActivity.this.context.getResources()
                        .getString(R.string.link_description), bmp, shareType);
                // The finish happens only when launchIntent set launchPending, the case in which
                // every other finish path was skipped.
                if (launchPending) {
                    Log.d(TAG, "finsih 07");
                    finish();
                }
            }
        }
    };

    private void launchSingleTarget() {
        adapter.launchIntent(0);
        if (!launchPending) {
            Log.d(TAG, "finsih 02");
            finish();
        }
    }

    /**
     * 构建分享应用时候，分享的应用相关的内容
     */
    private String buildShareText() {
        // Prefers the share content saved by ShareHelper. When that is empty it formats
        // share_receive_coupon_text with the app name, the share code (an empty string when there
        // is none) and getShareUrl.
        String shareClientText = ShareHelper.getInstance().getShareContent(context);
        LogUtil.log(TAG, "checkShareClientText: " + shareClientText);
        if (TextUtils.isEmpty(shareClientText)) {
            String shareCode = ShareHelper.getInstance().getShareCode(context);
            Log.d(TAG, "checkShareClientText: shareCode  " + shareCode);
            if (TextUtils.isEmpty(shareCode)) {
                shareCode = "";
            }
            shareClientText = String.format(
                    context.getResources().getString(R.string.share_receive_coupon_text),
                    context.getResources().getString(R.string.app_name), shareCode,
                    getShareUrl(context));
        }
        return shareClientText;
    }

    /**
     * Attaches the share image to shareIntent as a content URI from GameUtil.getUriForFile, then
     * calls onHandleResult. A cached file at game_res/3rd/icon/share1.jpg under savePath is used
     * directly and reported as true; otherwise the image from BackgroundConfig.getShareImageUrl is
     * loaded with Glide and written to that path.
     */
    private void loadShareImage(BackgroundConfig.OnHandleListener onHandleResult) {
        String savePath = ServiceStarter.getSavePath(context);
        Log.d(TAG, "initImageUriForIntent: savePath = " + savePath);
        String imgPath = savePath + "game_res/3rd/icon/share1.jpg";
        File imgFile = new File(imgPath);
        boolean exists = imgFile.exists();
        Log.d(TAG, "initImageUriForIntent: savePath = " + imgPath + ", exists = " + exists);
        if (!exists) {
            // Creates the icon folder so the file can be written when the bitmap arrives.
            imgFile.getParentFile().mkdirs();

            String imageUrl = BackgroundConfig.getShareImageUrl();
            GlideHelper.with(context).asBitmap().load(imageUrl).listener(new ImageLoadListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(Exception e) {
                    Log.d(TAG, "onLoadFailed: " + e.getMessage());
                    // A failed load reports false and leaves EXTRA_STREAM unset.
                    if (onHandleResult != null) onHandleResult.onHandle(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource) {
                    Log.d(TAG, "onResourceReady: " + resource);
                    FileOutputStream fos = null;
                    try {
                        imgFile.createNewFile();
                        fos = new FileOutputStream(imgFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // output.
                        resource.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URI is attached only when the file exists, but the callback reports true
                    // either way, so a missing file means a share with no EXTRA_STREAM.
                    if (imgFile.exists()) {
                        Uri imageUri = GameUtil
                                .getUriForFile(ShareActivity.this.context, imgFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                    if (onHandleResult != null) onHandleResult.onHandle(true);
                    return false;
                }
            }).submit();
        } else {
            // Cached file: its URI is attached and success is reported at once, with no download.
            Uri imageUri = GameUtil.getUriForFile(context, imgFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if (onHandleResult != null) onHandleResult.onHandle(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets a transparent status bar each time the activity resumes.
        applyStatusBarColor(context, R.color.transparent);
    }

    /**
     * Reads the share_url resource; an empty value returns shareUrlDefault.
     */
    public static String getShareUrl(Context context) {
        String shareUrl = context.getResources().getString(R.string.share_url);
        Log.d(TAG, "getShareUrl: " + shareUrl);
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = shareUrlDefault;
        }
        return shareUrl;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Removes any pending message 1, so the popup is not shown after destroy.
        handler.removeCallbacksAndMessages(null);
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as happens outside the encourage flow; the catch swallows it.
            if (authReceiver!= null) context.unregisterReceiver(authReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_MASK drops the pointer-index bits, so the first touch down anywhere in the
        // activity starts hiding the popup.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            hideSharePopup();
        }
        return super.onTouchEvent(event);
    }

    //展示分享中心弹窗
    private void showSharePopup() {
        // Inflates the share center, binds the adapter to its grid and shows it at the bottom of
        // share_center_main_top with the bottom_ok_in animation. If showing throws, it tries again
        // after 200 ms unless the activity is finishing.
        popupView = LayoutInflater.from(this).inflate(R.layout.cm2, null, false);
        popupView.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView shareCenterTitle = (TextView) popupView.findViewById(R.id.share_center_title);
        shareCenterTitle.setText(getResources().getString(R.string.ic_share));
        gridView = (GridView) popupView.findViewById(R.id.gv_share_center);
        gridView.setAdapter(adapter);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The popup does not close itself on outside touches; instead the activity's onTouchEvent
        // hides it on ACTION_DOWN.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(() -> onSharePopupDismissed());
        if (popupWindow != null && !popupWindow.isShowing()) {
            try {
                popupWindow
                        .showAtLocation((View) findViewById(R.id.share_center_main_top), Gravity.BOTTOM, 0,
                                0);
                final Animation animation = AnimationUtils
                        .loadAnimation(context, R.anim.bottom_ok_in);
                popupView.startAnimation(animation);
            } catch (Exception e) {
                //短延时再调用一次
                if (!isFinishing()) {
                    handler.sendEmptyMessageDelayed(1, 200);
                }
            }
        }
    }

    /**
     * Runs when the popup closes; it finishes unless a permission answer is pending or
     * launchPending keeps the activity for the auth broadcast.
     */
    private void onSharePopupDismissed() {
        Log.d(TAG, "onDismiss");
        if (permissionPending) return;
        if (!ShareActivity.this.isFinishing() && !launchPending) {
            Log.d(TAG, "finsih 03");
            finish();
        }
    }

    //主界面分享item 点击事件
    @Override
    public void onClick(View v) {
        // The share runs on a background thread; onShareItemClick then returns to the UI thread to
        // close the popup or finish.
        ThreadUtil.runInBackground(() -> onShareItemClick(v));
    }

    private void onShareItemClick(View v) {
        // The tag is the ViewHolder set in getView, and its position selects the item.
        ShareAdapter.ViewHolder viewHolder = (ShareAdapter.ViewHolder) v.getTag();
        if (viewHolder != null) {
            adapter.launchIntent(viewHolder.position);
        }
        ThreadUtil.runOnUiThread(this::finishUnlessPending);
    }

    /**
     * If hideSharePopup starts the exit animation, finishing is left to onSharePopupDismissed;
     * otherwise the activity finishes here unless launchPending is set.
     */
    private void finishUnlessPending() {
        boolean dismissed = hideSharePopup();
        if (!dismissed && !launchPending) {
            Log.d(TAG, "finsih 04");
            finish();
        }
    }

    //对话框的确定事件
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is passed to launchIntent as the item index, on a background thread.
        ThreadUtil.runInBackground(() -> launchAndFinish(which));
    }

    private void launchAndFinish(int which) {
        adapter.launchIntent(which);
        // Same rule as launchSingleTarget: the activity stays open only while the auth broadcast
        // is awaited.
        if (!launchPending) {
            Log.d(TAG, "finsih 05");
            finish();
        }
    }


    //对话框取消事件
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "finsih 06");
        finish();
    }

    /**
     * Code 4 path for space timeline entries: attach the share image, then let startWithUid send
     * shareIntent into the target's space.
     */
    private void requestWithUid(final ShareTarget selectedTarget, final ActivityInfo selectedActivity) {
        Log.d(TAG, "requestFour: ");
        loadShareImage(success -> startWithUid(selectedActivity, selectedTarget, success));
    }

    /**
     * Sends shareIntent to the chosen activity in the target's space through
     * PlatformSdk.startForUid whether or not the image load succeeded, then finishes; EXTRA_STREAM
     * is present only after a successful load.
     */
    private void startWithUid(ActivityInfo selectedActivity, ShareTarget selectedTarget, boolean success) {
        shareIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName,
                selectedActivity.name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                method.invoke(shareIntent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int cloneUid = PMW
                .getRealVuid(selectedTarget.uid, selectedTarget.info.resolvePackageName);
        LogUtil.log(TAG,
                "requestFour: uid = " + selectedTarget.uid + ", vuid = " + cloneUid + ", " +
                        selectedTarget.info.resolvePackageName);
        int userId = PlatformSdk
                .startForUid(this.context, selectedTarget.uid, shareIntent);
        ToastUtil.show(this.context, this.context.getResources().getString(R.string.starting_please));
        LogUtil.log(TAG, "onHandle: " + userId);
        finish();
    }

    /**
     * Code 3 path for host timeline entries: attach the image, then start shareIntent on the
     * chosen activity directly and finish.
     */
    private void requestThree(final ActivityInfo selectedActivity) {
        Log.d(TAG, "requestThree: ");
        loadShareImage(success -> startTarget(selectedActivity, success));
    }

    private void startTarget(ActivityInfo selectedActivity, boolean success) {
        shareIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName,
                selectedActivity.name));
        context.startActivity(shareIntent);
        finish();
    }


    /**
     * @param shareContent 微信文章地址
     */
    private void requestTwo(final ShareTarget selectedTarget, final ActivityInfo selectedActivity, final String shareContent) {
        // Code 2 path, used in the encourage flow for space timeline entries.
        Log.d(TAG, "requestTwo: ");
        loadShareImage(success -> shareImageAndStart(shareContent, selectedActivity, selectedTarget, success));
    }

    /**
     * Loads the encourage background image and passes it to ShareImageComposer with shareContent,
     * the app icon, a 300 by 300 size and offsets 50 and 70, saving to read_encourage.jpg under
     * the legacy root. Once the bitmap arrives, shareIntent starts in the target's space even if
     * composing failed, but nothing starts if the load fails. The activity finishes right after
     * the load is submitted, so the start comes later from the callback.
     */
    private void shareImageAndStart(String shareContent, ActivityInfo selectedActivity, ShareTarget selectedTarget, boolean success) {
        final String path = VersionManager.getInstance().getLegacyRootPath() + "game_res/3rd/icon/read_encourage.jpg";
        final Bitmap drawable = ResourceUtil.drawableToBitmap(
                context.getResources().getDrawable(R.drawable.icon));
        GlideHelper.with(context).asBitmap().load(BackgroundConfig.getEncourageImageUrl()).listener(new ImageLoadListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(Exception e) {
                Log.d(TAG, "onLoadFailed: " + e);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource) {
                Log.d(TAG, "onResourceReady: " + resource);
                boolean savedSuccess = ShareImageComposer
                        .compose(shareContent, 300, 300, resource, 50, 70, drawable,
                                path);
                if (savedSuccess) {
                    final File imgFile = new File(path);
                    if (imgFile.exists()) {
                        Uri imageUri = GameUtil
                                .getUriForFile(ShareActivity.this.context, imgFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                }

                shareIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName, selectedActivity.name));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    try {
                        Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                        method.invoke(shareIntent, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int cloneUid = PMW.getRealVuid(selectedTarget.uid, selectedTarget.info.resolvePackageName);
                LogUtil.log(TAG,
                        "onResourceReady: uid = " + selectedTarget.uid + ", vuid = " + cloneUid + ", " +
                                selectedTarget.info.resolvePackageName);
                PlatformSdk.startForUid(ShareActivity.this.context, selectedTarget.uid, shareIntent);
                ToastUtil.show(ShareActivity.this.context, ShareActivity.this.context.getResources().getString(R.string.starting_please));
                return false;
            }
        }).submit();
        finish();
    }

    /**
     * Code 1 path, used in the encourage flow for host timeline entries.
     */
    private void requestOne(final ActivityInfo selectedActivity, final String shareContent) {
            Log.d(TAG, "requestOne: " + shareContent);
        loadShareImage(success -> shareImageThenStart(shareContent, selectedActivity, success));
        }

    /**
     * Same composition as shareImageAndStart, but for a host entry: shareIntent is started
     * directly, and only when ShareImageComposer reports the file saved, so a failed load or
     * compose starts nothing.
     */
    private void shareImageThenStart(String shareContent, ActivityInfo selectedActivity, boolean success) {
        final String path = VersionManager.getInstance().getLegacyRootPath() + "game_res/3rd/icon/read_encourage.jpg";
        final Bitmap drawable = ResourceUtil.drawableToBitmap(
                context.getResources().getDrawable(R.drawable.icon));
        final Bitmap[] imgBitmap = {null};
        GlideHelper.with(context).asBitmap().load(BackgroundConfig.getEncourageImageUrl()).listener(new ImageLoadListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(Exception e) {
                Log.d(TAG, "onLoadFailed: " + e);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource) {
                Log.d(TAG, "onResourceReady: " + resource);
                imgBitmap[0] = resource;
                boolean savedSuccess = ShareImageComposer
                        .compose(shareContent, 300, 300, imgBitmap[0], 50, 70, drawable,
                                path);
                if (savedSuccess) {
                    final File imgFile = new File(path);
                    if (imgFile.exists()) {
                        Uri imageUri = GameUtil
                                .getUriForFile(ShareActivity.this.context, imgFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                    shareIntent.setComponent(new ComponentName(selectedActivity.applicationInfo.packageName, selectedActivity.name));
                    ShareActivity.this.context.startActivity(shareIntent);
                }
                return false;
            }
        }).submit();
        finish();
    }

    /**
     * 隐藏分享弹框
     */
    private boolean hideSharePopup() {
        // Returns true when it starts the bottom_ok_out animation, whose end dismisses the popup
        // (which runs onSharePopupDismissed) and clears the field. Returns false when no popup is
        // showing, when the activity is finishing, or when an exit is already running.
        if (popupDismissing) return false;
        if (popupWindow != null && popupWindow.isShowing() && !this.isFinishing()) {
            popupDismissing = true;
            final Animation animation = AnimationUtils
                    .loadAnimation(context, R.anim.bottom_ok_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (popupWindow != null && popupWindow.isShowing() && !ShareActivity.this.isFinishing()) {
                        popupWindow.dismiss();
                    }
                    // Cleared even when the popup was already gone, so a later hideSharePopup
                    // returns false and the next showSharePopup builds a new one.
                    popupWindow = null;
                    popupDismissing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            popupView.startAnimation(animation);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the popup; the default back handling runs only when there is no popup
        // to hide.
        boolean dismissed = hideSharePopup();
        if (!dismissed) {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        // Page name sent under the da_activity key with the onCreate event.
        return "Banner分享";
    }
}
