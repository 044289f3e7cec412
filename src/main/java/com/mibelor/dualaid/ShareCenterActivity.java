/*
 * Shows a bottom popup grid of share targets gathered from every virtual user and starts the
 * chosen target inside that user. onCreate waits until GameUtil reports ready, then createWork
 * runs on a worker thread. It queries each virtual user's activities through PMW, keeps those
 * backed by a known AppInfo, reorders and filters them, and wraps them in ShareAdapter. It then
 * posts one of three outcomes to the main-thread handler: a toast, a direct launch, or message 1,
 * which builds the popup. Tapping a cell calls ShareAdapter.launchIntent, and every launch, cancel
 * or popup dismissal ends in finish().
 */
package com.mibelor.dualaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.DensityUtil;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.ui.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**主分身社交功能
 */
public class ShareCenterActivity extends BaseTransparentFragmentActivity implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, View.OnClickListener {
    private static String TAG = "ShareCenterActivity";
    private static boolean DEBUG = false;
    private Context context;
    /**
     * Replaced in createWork by the virtual user ids from PMW; each id gets its own query and its
     * own list of entries.
     */
    List<Integer> virtualUsers = new ArrayList<>();
    private GridView gridView;
    private ShareAdapter adapter;
    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Comes from the "selectShow" extra. When it is non-empty, launchIntent never substitutes the
     * generated share image.
     */
    private String selectShow = null;
    /**
     * Set in createWork before the adapter exists, and read by getView whenever it inflates a grid
     * cell.
     */
    public int itemLayoutId;
    /**
     * Static, so these values outlive the activity instance. Each holds the label most recently
     * loaded for ShareImgUI, AddFavoriteUI or ShareToTimeLineUI.
     */
    private static CharSequence shareImgLabel, addFavoriteLabel, shareTimelineLabel;
    /**
     * Created while the activity is constructed, so it binds to the main looper. Work posted from
     * the worker thread therefore runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is sent by createWork after 100 ms, and by showPopup again after 200
                // ms when showing the popup throws.
                case 1:
                    showPopup();
                    break;
            }
        }
    };

    /**
     * Derived from the "type" extra and passed to createWork as sPkg. It may be null, and
     * createWork checks for that everywhere it is used.
     */
    private String targetPackage;
    /**
     * Filled in createWork when an entry of the target package matches an AppInfo. When it is
     * non-null, showPopup uses it in the title.
     */
    String appName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.sq4);
        Intent intent = getIntent();
        // The extra falls back to -1 when it is absent.
        int type = intent.getIntExtra("type", -1);
        selectShow = intent.getStringExtra("selectShow");
        targetPackage = GameUtil.getPackageByType(type);
        LogUtil.debug(TAG, "origIntent: " + intent + ", getType = " + intent.getType() + ", type = " + type
                + ", sPkg = " + targetPackage);
        // The same runnable either waits for GameUtil to become ready or runs at once. Either way,
        // the queries end up on a worker thread.
        Runnable r = () -> startWorkAsync(intent, type);
        if (!GameUtil.isReady()) {
            GameUtil.getInstance().runWhenReady(getApplication(), r);
        } else {
            r.run();
        }
    }

    private void startWorkAsync(Intent intent, int type) {
        // Moves the package queries and label loading off the UI thread. The outcome returns to
        // the UI thread through the handler.
        ThreadUtil.runOnWorkerThread(() -> prepareWork(intent, type));
    }

    private void prepareWork(Intent intent, int type) {
        createWork(intent, type, targetPackage);
    }

    /**
     * dataInit
     */
    private void createWork(Intent origIntent, int type, String sPkg) {
        LogUtil.debug(TAG, "createWork: origIntent = " + origIntent + ", type = " + type + ", sPkg = " + sPkg);
        // Readiness is checked again on the worker thread. If it is no longer ready, the activity
        // closes without showing anything.
        if (!GameUtil.isReady()) {
            finish();
            return;
        }
        List<DisplayResolveInfo> dInfo = null;
        List<DisplayResolveInfo> dwInfo = null;

        // Only the action and MIME type are copied. Resolution therefore matches on those two
        // values, while the full original intent is kept for the launch.
        Intent newIntent = new Intent(origIntent.getAction());
        newIntent.setType(origIntent.getType());

        // The wildcard type limited to one package finds all of that package's activities for the
        // action, whatever MIME type the caller sent.
        Intent wechatIntent = new Intent(origIntent.getAction());
        wechatIntent.setType("*/*");
        wechatIntent.setPackage("com.tencent.mm");
        itemLayoutId = R.layout.nr0;
        virtualUsers = PMW.getInstance().getVuids();
        LogUtil.debug(TAG, "createWork: mAllVirsualUsers = " + virtualUsers);
        List<List<DisplayResolveInfo>> tenList = new ArrayList<>();

        List<AppInfo> appInfoList = InitialData.getInstance(this).getAllApps();
        int multiNum = PlatformSdk.getMaxUserCount(this);
        LogUtil.debug(TAG, "createWork: maxUser = " + multiNum);
        // Any one of these four checks enables the extra app lists and the virtual users above 1.
        boolean vipZhuanzuanInstal = PU.isUnlocked(context) || VipChecker.isVip(context) || VipChecker.isSuperVip(context) || PU.isTrialUnlocked(context);
        VersionManager.getInstance().setContext(context);
        if (vipZhuanzuanInstal) {
            // The loop runs from 1 to multiNum inclusive. For example, multiNum 3 adds the
            // downloaded apps for uids 1, 2 and 3 to the candidate list.
            for (int i = 1; i < multiNum + 1; i++) {
                appInfoList.addAll(InitialData.getInstance(this).getDownloadedAppsForUid(-1, i));
            }
        }
        for (int vuid : virtualUsers) {
            // Without any of the unlock checks, only virtual users 0 and 1 (or lower) are queried.
            if (!vipZhuanzuanInstal && vuid > 1) {
                continue;
            }
            LogUtil.debug(TAG, "createWork: vuid = " + vuid);
            getPackageManager();
            List<ResolveInfo> list = null;
            List<ResolveInfo> finalList = null;
            // If GameUtil is not ready, both lists stay null and this virtual user contributes
            // nothing.
            if (GameUtil.isReady()) {
                list = PMW.getInstance().queryIntentActivities(vuid, newIntent);
                finalList = PMW.getInstance().queryIntentActivities(vuid, wechatIntent);
            }
            if (list != null) {
                // The lists are recreated for each virtual user, so tenList gets one list per
                // user, in the order of virtualUsers.
                dInfo = new ArrayList<>();
                dwInfo = new ArrayList<>();
                for (Iterator<ResolveInfo> it = list.iterator(); it.hasNext(); ) {
                    ResolveInfo ri = it.next();
                    // resolvePackageName is filled from activityInfo because the AppInfo
                    // comparisons below compare on it.
                    if (ri.resolvePackageName == null) {
                        if (ri.activityInfo != null) {
                            ri.resolvePackageName = ri.activityInfo.packageName;
                        }
                    }
                    // The real uid is compared with AppInfo.getUid and is later stored as the
                    // entry's vuid, the value used when launching.
                    int aRealUid = PMW.getRealUid(vuid, ri.resolvePackageName);
                    LogUtil.debug(TAG, "createWork: ri.resolvePackageName = " + ri.resolvePackageName + ", vuid = " + vuid + ", "
                            + aRealUid + ", ri.activityInfo = " + ri.activityInfo);
                    boolean exist = false;
                    for (AppInfo aInfo : appInfoList) {
                        // A null AppInfo gets -1 here, and the null checks in the condition below
                        // skip it.
                        int aVuid = (aInfo != null ? GameUtil.getVuid(aInfo.getAppPackageName()) : -1);
                        String lackStr = "";
                        // An entry is accepted when both of these hold: the package and uid match;
                        // and either there is no target package and GameUtil.getVuid is negative,
                        // or the package equals a target other than "com.tencent.mm". When the
                        // target is "com.tencent.mm", every entry is rejected here.
                        if (aInfo != null && ri.resolvePackageName.equals(aInfo.getAppPackageName())
                                && aRealUid == aInfo.getUid()
                                && !((sPkg != null || aVuid >= 0)
                                && (sPkg == null || !sPkg.equals(ri.resolvePackageName) || sPkg.equals("com.tencent.mm")))) {
                            exist = true;
                            // The suffix comes from a string resource named "mate" followed by
                            // uid+1 when the uid is above 0, or plain "mate" for uid 0. For uid 2
                            // that is "mate3". It is appended only when cid is 0 and the resource
                            // exists.
                            if (appName == null && sPkg != null && sPkg.equals(ri.resolvePackageName)) {
                                Resources resources = getResources();
                                int vId = resources.getIdentifier("mate" + (aInfo.getUid() > 0 ? (aInfo.getUid() + 1) : ""),
                                        "string", getPackageName());
                                boolean isOwn = aInfo.cid == 0;
                                if (isOwn && vId != 0) {
                                    lackStr = context.getResources().getString(vId);
                                }
                                appName = aInfo.getAppName() + lackStr;
                            } else if (sPkg != null && sPkg.equals(ri.resolvePackageName)) {
                                appName = aInfo.getAppName();
                            }
                            LogUtil.debug(TAG, "createWork: exist = " + ri);
                            break;
                        }
                    }
                    // Query results with no matching AppInfo are removed. Kept results get a label
                    // loaded within this virtual user.
                    if (!exist) {
                        it.remove();
                        LogUtil.debug(TAG, "1createWork: remove = " + ri + ", vuid = " + vuid);
                    } else {
                        CharSequence sLabel = PMW.getInstance().loadLabel(vuid, ri);
                        DisplayResolveInfo dri = new DisplayResolveInfo(ri, aRealUid, sLabel);
                        LogUtil.debug(TAG, "onCreate: dri = " + dri);
                        dInfo.add(dri);
                    }
                }

                // The second query is used only when the target is "com.tencent.mm". Those entries
                // are matched on package name alone, with no uid check.
                if (finalList != null && sPkg != null && sPkg.equals("com.tencent.mm")) {
                    for (ResolveInfo wInfo : finalList) {
                        LogUtil.debug(TAG, "createWork: wInfo = " + wInfo + ", vuid = " + vuid);
                    }
                    for (Iterator<ResolveInfo> it2 = finalList.iterator(); it2.hasNext(); ) {
                        ResolveInfo ri = it2.next();
                        if (ri.resolvePackageName == null) {
                            if (ri.activityInfo != null) {
                                ri.resolvePackageName = ri.activityInfo.packageName;
                            }
                        }
                        boolean exist = false;
                        for (AppInfo aInfo : appInfoList) {
                            if (aInfo != null && ri.resolvePackageName.equals(aInfo.getAppPackageName())) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            LogUtil.debug(TAG, "2createWork: remove = " + ri + ", vuid = " + vuid);
                            it2.remove();
                        } else {
                            CharSequence sLabel = PMW.getInstance().loadLabel(vuid, ri);
                            String name = ri.activityInfo.name;
                            LogUtil.debug(TAG, "onCreate: name1 = " + name + ", " + ri + ", vuid = " + vuid);
                            // The label of each of these three activity names is remembered in the
                            // static fields.
                            switch (name) {
                                case "com.tencent.mm.ui.tools.ShareImgUI":
                                    shareImgLabel = sLabel;
                                    break;
                                case "com.tencent.mm.ui.tools.AddFavoriteUI":
                                    addFavoriteLabel = sLabel;
                                    break;
                                case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
                                    shareTimelineLabel = sLabel;
                                    break;
                            }

                            DisplayResolveInfo dri = new DisplayResolveInfo(ri, PMW.getRealUid(vuid, ri.resolvePackageName), sLabel);
                            // Only entries whose package equals the target go into dwInfo, which
                            // holds the entries reordered below.
                            if (TextUtils.equals(sPkg, ri.resolvePackageName)) {
                                dwInfo.add(dri);
                            }
                        }

                    }
                    // The first loop rejects every entry when the target is "com.tencent.mm", so
                    // dInfo is empty here. newList therefore ends up holding only the dwInfo
                    // entries.
                    ArrayList<DisplayResolveInfo> newList = new ArrayList<>();
                    for (DisplayResolveInfo rInfo : dInfo) {
                        if (rInfo.resolveInfo.activityInfo != null) {
                            LogUtil.debug(TAG, "createWork: rInfo.ri.activityInfo.name = " + rInfo.resolveInfo.activityInfo.name + ", " + rInfo);
                            newList.add(rInfo);
                        }
                    }
                    LogUtil.debug(TAG, "createWork: dwInfo = " + dwInfo.size() + ", vuid = " + vuid);
                    // Counts the ShareImgUI entries already placed at the front.
                    int i = 0;
                    //添加置顶的新内容到最前面
                    for (DisplayResolveInfo rInfo : dwInfo) {
                        LogUtil.debug(TAG, "createWork: rInfo.ri.activityInfo.name = " + rInfo.resolveInfo.activityInfo.name + ", " + rInfo);
                        if (rInfo.resolveInfo.activityInfo != null) {
                            // ShareImgUI entries always go to index 0. Other entries go to index 1
                            // once a ShareImgUI is in place, and to index 0 before that. For the
                            // order Favorite, ShareImg, Timeline: [Fav], then [Img, Fav], then
                            // [Img, Timeline, Fav].
                            if (rInfo.resolveInfo.activityInfo.name.endsWith(".ShareImgUI")) {

                                LogUtil.debug(TAG, "createWork: rInfo = " + rInfo + ", " + rInfo.resolveInfo.activityInfo.name + ", "
                                        + rInfo.vuid + ", " + i);
                                newList.add(0, rInfo);
                                i++;
                            } else if (i > 0) {

                                LogUtil.debug(TAG, "createWork: rInfo = " + rInfo + ", " + rInfo.resolveInfo.activityInfo.name + ", "
                                        + rInfo.vuid + ", " + i);
                                newList.add(1, rInfo);
                            } else {

                                LogUtil.debug(TAG, "createWork: rInfo = " + rInfo + ", " + rInfo.resolveInfo.activityInfo.name + ", "
                                        + rInfo.vuid + ", " + i);
                                newList.add(0, rInfo);
                            }
                        }
                    }
                    LogUtil.debug(TAG, "createWork: tenList = " + newList.size() + ", vuid = " + vuid);
                    tenList.add(newList);
                } else {
                    LogUtil.debug(TAG, "createWork: dInfo = " + dInfo.size() + ", vuid = " + vuid);
                    tenList.add(dInfo);
                }
            }
        }

        //按 friend 参数过滤微信的分享条目
        int f = getIntent().getIntExtra("friend", 2);
        ListIterator<List<DisplayResolveInfo>> fIterator = tenList.listIterator();
        while (fIterator.hasNext()) {
            List<DisplayResolveInfo> tInfo = fIterator.next();
            for (ListIterator<DisplayResolveInfo> rInfoIterator = tInfo.listIterator(); rInfoIterator.hasNext(); ) {
                DisplayResolveInfo rInfo = rInfoIterator.next();

                if (f == 0 && rInfo.resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                    LogUtil.debug(TAG, "3createWork: remove = " + rInfo + ", " + f + ", vuid = " + rInfo.vuid);
                    rInfoIterator.remove();
                } else if (f == 1 && rInfo.resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                    LogUtil.debug(TAG, "4createWork: remove = " + rInfo + ", " + f + ", vuid = " + rInfo.vuid);
                    rInfoIterator.remove();
                }
            }


        }
        // The adapter flattens tenList, one virtual user after another, into the grid order.
        adapter = new ShareAdapter(this, origIntent, tenList);
        // The toast and finish are posted so they run on the main thread, not on this worker
        // thread.
        if (adapter.getCount() == 0) {
            //没有数据的话，则显示出错信息
            handler.post(() -> onNoShareTarget());
            return;
        }
        // The chooser is skipped only when exactly one entry remains, a target package is known,
        // and GameUtil.getVuid gives a non-negative value for it.
        if (adapter.getCount() == 1 && sPkg != null && GameUtil.getVuid(sPkg) >= 0) {
            //只有一个可选项时直接启动，不显示对话框。
            handler.post(() -> launchSingleTarget());
            return;
        }
        // In every other case, handler message 1 shows the popup 100 ms later.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**显示提示为无可用应用
     */
    private void onNoShareTarget() {
        // The user sees the toast, and the activity closes without any chooser.
        ToastUtil.showToast(this, R.string.not_support_share_type);
        finish();
    }

    /**启动唯一的可选项
     */
    private void launchSingleTarget() {
        // Position 0 is the only entry, since this path runs only when getCount is 1.
        adapter.launchIntent(0);
        finish();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 0xff isolates the action code, and 0 is ACTION_DOWN. A press that reaches
        // the activity plays the exit animation before the popup closes.
        final int action = event.getAction();
        switch (action & 0xff) {
            case 0:
                if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The state is checked again after the animation because the popup may
                            // already be gone, or the activity may be finishing.
                            if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                                popupWindow.dismiss();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    contentView.startAnimation(animation);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void showPopup() {
        // Each call, including a retry, inflates a new content view and creates a new PopupWindow.
        // The references kept by onTouchEvent always point to the latest ones.
        contentView = LayoutInflater.from(this).inflate(R.layout.cm2, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        // Zero measure specs measure the view unconstrained before it is handed to the popup.
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //是否显示分享标题
        TextView textView = (TextView) contentView.findViewById(R.id.share_center_title);
        if (appName != null) {
            // Without appName, the title keeps the text from its layout.
            textView.setText(String.format(getResources().getString(R.string.share_to), appName));
        }
        gridView = (GridView) contentView.findViewById(R.id.gv_share_center);
        gridView.setAdapter(adapter);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // These settings override the focusable flag passed to the constructor. The transparent
        // background lets the layout's own drawing show.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // Closing the popup by any path finishes the activity.
        popupWindow.setOnDismissListener(() -> onPopupDismissed());

        if (popupWindow != null && !popupWindow.isShowing()) {
            findViewById(R.id.share_center_root);
            try {
                // The popup is anchored to the bottom of the main layout. If showing it throws,
                // message 1 retries after 200 ms, unless the activity is finishing.
                popupWindow.showAtLocation((View) findViewById(R.id.share_center_main_top), Gravity.BOTTOM, 0, 0);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in);
                contentView.startAnimation(animation);
            } catch (Exception e) {
                if (!isFinishing()) {
                    handler.sendEmptyMessageDelayed(1, 200);
                }
            }
        }
    }

    private void onPopupDismissed() {
        LogUtil.debug(TAG, "onDismiss");
        finish();
    }

    /**
     * @param origIntent 原始的intent
     * @return Intent
     */
    private Intent buildShareIntent(Intent origIntent) {
        if (origIntent == null) {
            return null;
        }
        Intent newIntent = new Intent(origIntent);
        newIntent.setType("image/*");
        VersionManager manager = VersionManager.getInstance();
        manager.setContext(context);
        String path = manager.getLegacyRootPath() + "game_res/3rd/icon/share.jpg";
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xx8);
            FileOutputStream fos = null;
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fos != null) {
                // The PNG format ignores the quality argument, so 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            try {
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(file);
        newIntent.putExtra(Intent.EXTRA_STREAM, uri);
        String str = newIntent.getStringExtra(Intent.EXTRA_TEXT);
        str = TextUtils.isEmpty(str) ? "" : str;
        newIntent.putExtra("Kdescription", str);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return newIntent;
    }

    /**
     * position records which item the view was built for. getView compares it to decide whether a
     * recycled view can be reused.
     */
    private class ViewHolder {
        LinearLayout root;
        TextView appNameView;
        ImageView appIcon, deleteMark, frontImage, uidBadge, notInstalledMark, newIconMark, shortcutMark, downloadMark;
        int position;
        int vuidValue;
    }

    /**
     * Despite its name, vuid holds the uid returned by PMW.getRealUid; launchInVirtualUser passes
     * it to PlatformSdk.startActivity. displayIcon starts null, and getView loads and caches it on
     * first bind.
     */
    private final class DisplayResolveInfo {
        DisplayResolveInfo(ResolveInfo pri, int vuid, CharSequence pLabel) {
            resolveInfo = pri;
            this.vuid = vuid;
            displayLabel = pLabel;
        }

        ResolveInfo resolveInfo;
        int vuid;
        CharSequence displayLabel;
        Drawable displayIcon;

        @Override
        public String toString() {
            return "DisplayResolveInfo{" +
                    "ri=" + resolveInfo +
                    ", vuid=" + vuid +
                    ", displayLabel=" + displayLabel +
                    ", displayIcon=" + displayIcon +
                    '}';
        }
    }

    /**
     * frontImage（前景图标）作为左下角的uid角标显示。
     */
    private final class ShareAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<DisplayResolveInfo> items;
        private final Intent baseIntent;

        /**
         * Flattens the per-user lists in order and skips null inner lists. A null outer list
         * leaves items null, so getCount returns 0 and launchIntent does nothing.
         */
        public ShareAdapter(Context context, Intent intent, List<List<DisplayResolveInfo>> rim) {
            baseIntent = intent;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (rim != null) {
                items = new ArrayList<DisplayResolveInfo>();
                int size = rim.size();
                for (int i = 0; i < size; i++) {
                    List<DisplayResolveInfo> await = rim.get(i);
                    if (await != null) {
                        for (DisplayResolveInfo dri : await) {
                            items.add(dri);
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the entry.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String mPkgName = context.getPackageName();
            //如果当前的position和item的position不相等，则必须重建ViewHolder，否则Holder里的位置将和item的位置对应不上
            boolean needResetView = false;
            // A recycled view built for another position is rebuilt rather than rebound.
            if (convertView != null) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder != null && holder.position != position) {
                    needResetView = true;// need reset
                }
            }
            DisplayResolveInfo rInfo = items.get(position);
            ViewHolder holder;
            if (convertView != null && !needResetView) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(itemLayoutId, parent, false);
                ViewUtil.setBackgroundDrawable(R.drawable.ja2, convertView, convertView.getContext());
                holder = new ViewHolder();

                holder.root = (LinearLayout) convertView.findViewById(R.id.share_root);
                holder.frontImage = (ImageView) convertView.findViewById(R.id.share_item_front);
                // The number is vuid+1, so uid 0 shows "1". The frontImage is hidden again below
                // on every bind.
                Bitmap b = DensityUtil.createNumberIcon(context, R.drawable.ii3, "" + (rInfo.vuid + 1));
                // 给front使用一小块图标。从图标中描述分身数。 前景图标
                holder.frontImage.setImageDrawable(new BitmapDrawable(b));
                holder.uidBadge = (ImageView) convertView.findViewById(R.id.item_uid);
                holder.appNameView = (TextView) convertView.findViewById(R.id.share_item_app_name);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.share_item_app_icon);
                holder.deleteMark = (ImageView) convertView.findViewById(R.id.share_delete_markView);
                holder.shortcutMark = (ImageView) convertView.findViewById(R.id.share_shortcut_markView);
                holder.notInstalledMark = (ImageView) convertView.findViewById(R.id.share_app_not_install);
                holder.newIconMark = (ImageView) convertView.findViewById(R.id.share_app_new_icon);
                holder.downloadMark = (ImageView) convertView.findViewById(R.id.share_app_download_icon);
                holder.position = position;
                holder.vuidValue = rInfo.vuid;
                convertView.setTag(holder);
            }

            LinearLayout img = holder.root;
            TextView text = holder.appNameView;
            holder.frontImage.setVisibility(View.GONE);
            ImageView icon = holder.appIcon;
            ImageView delMarkIcon = holder.deleteMark;
            ImageView shortcutMarkIcon = holder.shortcutMark;
            img.setClickable(true);
            img.setLongClickable(true);

            // On first binding displayIcon is still null, because it is loaded only at the end of
            // this method. The badge code above therefore receives a null drawable on that pass.
            // Any drawable (an adaptive icon too) is drawn into a bitmap, as ShareActivity does.
            final Bitmap grayDraw = rInfo.displayIcon == null ? null : GameUtil.drawableToBitmap(rInfo.displayIcon);
            GameUtil.decorateIcon(grayDraw, rInfo.vuid, context);
            // The badge appears only when the uid is non-negative, the layout has the badge view,
            // and PU.isUidBadgeEnabled is true. Its number is also vuid+1.
            if (rInfo.vuid >= 0 && holder.uidBadge != null) {
                if (PU.isUidBadgeEnabled(context)) {
                    final Bitmap newDMask = GameUtil.createNumberBitmap(grayDraw, (rInfo.vuid + 1), context);
                    BitmapDrawable newBD = new BitmapDrawable(newDMask);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.uidBadge.setBackground(newBD);
                    } else {
                        holder.uidBadge.setBackgroundDrawable(newBD);
                    }
                    holder.uidBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.uidBadge.setVisibility(View.GONE);
                }
            } else {
                if (holder.uidBadge != null) {
                    holder.uidBadge.setVisibility(View.GONE);
                }
            }
            // The app bitmap is set as the background, and the na3 drawable is drawn over it as
            // the image.
            BitmapDrawable bmpDrawable = new BitmapDrawable(grayDraw);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                icon.setBackground(bmpDrawable);
            } else {
                icon.setBackgroundDrawable(bmpDrawable);
            }
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.na3));
            delMarkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cf1));
            shortcutMarkIcon.setOnClickListener(v -> onShortcutMarkClick(v));
            shortcutMarkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cf1));


            // These lookups return the same label and icon views the holder already stores.
            TextView slabel = (TextView) convertView.findViewById(R.id.share_item_app_name);
            ImageView sicon = (ImageView) convertView.findViewById(R.id.share_item_app_icon);
            //mainLinearView 负责处理点击事件
            View mainLinaearView = convertView.findViewById(R.id.share_root);
            mainLinaearView.setClickable(true);
            mainLinaearView.setLongClickable(false);
            // The cell click goes to the activity's onClick, which reads the holder position from
            // the clicked view's tag.
            mainLinaearView.setOnClickListener(ShareCenterActivity.this);
            slabel.setVisibility(View.VISIBLE);
            sicon.setVisibility(View.VISIBLE);
            slabel.setTextColor(context.getResources().getColor(R.color.app_text_color));
            slabel.setText(rInfo.displayLabel);
            // The icon is loaded under PMW's virtual uid for this package and cached on the entry,
            // so later binds, including the badge code, reuse it.
            if (rInfo.displayIcon == null) {
                int vUid = PMW.getVirtualUid(rInfo.vuid, rInfo.resolveInfo.resolvePackageName);
                rInfo.displayIcon = PMW.getInstance().loadIcon(vUid, rInfo.resolveInfo);
            }
            sicon.setImageDrawable(rInfo.displayIcon);
            return convertView;
        }

        /**
         * Pair up the intent with the appropriate
         * activity, then send the intent to the activity.
         */
        public void launchIntent(int position) {
            LogUtil.debug(TAG, "launchIntent: position = " + position);
            if (items == null) {
                return;
            }
            DisplayResolveInfo rInfo = items.get(position);
            ActivityInfo ai = rInfo.resolveInfo.activityInfo;
            LogUtil.debug(TAG, "launchIntent: ai = " + ai + ", " + rInfo.resolveInfo.resolvePackageName + ", " + rInfo.resolveInfo.activityInfo.name);
            String stringExtra = baseIntent.getStringExtra("self_pkg");
            LogUtil.debug(TAG, "launchIntent: stringExtra = " + stringExtra);
            Intent intent = null;
            // The generated share-image intent is used only when all of these hold: the target is
            // ShareToTimeLineUI, the "self_pkg" extra contains this app's package name, and
            // selectShow is empty. Otherwise the original intent is copied unchanged.
            if (ai.name.endsWith(".ShareToTimeLineUI") && stringExtra != null && stringExtra.contains(context.getPackageName())
                    && TextUtils.isEmpty(selectShow)) {
                intent = new Intent(buildShareIntent(baseIntent));
            } else {
                intent = new Intent(baseIntent);
            }
            // An explicit component makes the intent open exactly the chosen activity, not a new
            // resolution.
            ComponentName comp = new ComponentName(ai.applicationInfo.packageName, ai.name);
            intent.setComponent(comp);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // The hidden setAllowFds method is called by reflection. If it is missing or
                    // fails, the error is only logged and the launch goes ahead.
                    Intent.class.getDeclaredMethod("setAllowFds", boolean.class).invoke(intent, false);
                } catch (Exception e) {
                    LogUtil.debug(TAG, "launchIntent e:" + e);
                }
            }
            if (DEBUG) {
                LogUtil.debug(TAG, "new intent: " + intent + ", dri.vuid = " + rInfo.vuid);
            }
            Intent finalIntent = intent;
            ThreadUtil.runInBackground(() -> launchInVirtualUser(rInfo, finalIntent));
            ToastUtil.show(context, ResourceUtil2.getString(context, R.string.starting_please));
        }

        /**在分身中启动应用
         * @param rInfo 启动的条目信息
         */
        private void launchInVirtualUser(DisplayResolveInfo rInfo, Intent intent2) {
            /**
             * 判断引擎是否初始化
             */
            if (!GameUtil.isReady()) {
                return;
            }
            PlatformSdk.prepareLaunch();
            PlatformSdk.startActivity(context, rInfo.vuid, intent2);
        }

        private static void onShortcutMarkClick(View v) {

        }
    }

    @Override
    public void onClick(View v) {
        int pos;
        if (v.getTag() != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null) {
                pos = holder.position;
                adapter.launchIntent(pos);
            }
        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.launchIntent(which);
        finish();
    }
}
