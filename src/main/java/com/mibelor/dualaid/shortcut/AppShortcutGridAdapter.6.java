package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.interstitial.AdEventAdapter;
import com.mibelor.dualaid.interstitial.FolderPreviewView;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppShortcutGridAdapter extends BaseShortcutAdapter {
    public static List<RecommendItem> recommNum;
    public static boolean isClicked = false;
    public static boolean needShrinkRefresh = false;
    protected Context mContext;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;
    public boolean needShrinkFolder;
    public boolean isDeleState;
    private final Handler mHandler;

    private class AppViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView deleteIcon;
        TextView nameText;
        ImageView badge;
        ImageView badge2;
        ImageView cover;
        TextView title;
        AppStatusView progressView;
    }
    private class CcViewHolder {
        LinearLayout container;
        FolderPreviewView appView;
        TextView label;
    }
    private class FolderItemHolder {
        LinearLayout container;
        ImageView icon;
        TextView label;
    }
    private class AddHolder {
        LinearLayout container;
        ImageView icon;
        TextView label;
    }

    private class AdCcViewHolder{
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        TextView title;
    }

    private class AdViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView deleteIcon;
        FrameLayout frame;
        TextView nameText;
        ImageView badge;
        AppStatusView progressView;
        TextView title;
        AnimatedGifView animView;
        int position;
    }
    private class ActivityIconHolder{
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        ImageView badgeIcon;//角标图片层
        TextView title2;//标题文案
        ImageView badge2;//第二个角标
    }
    private class DeletableViewHolder {
        RelativeLayout root;
        ImageView deleteIcon;
        ImageView icon;
        ImageView checkIcon;
        TextView title;
        ImageView badge;
        ImageView badge2;
        ImageView cover2;
        boolean selected;
    }

    // 记录downImg是否正在下载同一个url
    private static final HashSet<String> mDownImagMap = new HashSet<>();
    /**
     * 功能：downImg实现了从网络下载图片的功能，支持断点续传
     * 输入参数：String 图片的URL地址
     *          String 图片下载后的存储路径和文件名
     */
    public void downImg(String urlStr, String path){
        // Only one download per URL runs at a time; a second call for a URL still in progress
        // returns at once.
        synchronized (mDownImagMap) {
            if (mDownImagMap.contains(urlStr)) {
                return;
            } else {
                mDownImagMap.add(urlStr);
            }

        }
        new Thread(() -> {
            byte[] buffer = new byte[1024];
            int lenght;
            int inputlenght;
            RandomAccessFile fos = null;
            BufferedInputStream bis = null;
            HttpURLConnection connection;//URL连接
            // The proic folder under external storage is created on every call, whether or not
            // path lies inside it.
            String ExistImgPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
            // Bytes are written to a ".dload" file next to the target and renamed only when the
            // transfer ends, so a broken transfer leaves a partial file that a later call resumes
            // from.
            String tmpPath = path + ".dload";

            try {
                new File(ExistImgPath).mkdirs();

                URL url = new URL(urlStr);
                File tmpFile = new File(tmpPath);
                File targetFile = new File(path);

                long downloadSize = 0;

                //使用HttpURLConnection读取网络上得图片
                connection = (HttpURLConnection) url.openConnection();

                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);//设置 请求超时30秒
                connection.setRequestProperty("Accept-Encoding", "identity");

                if (tmpFile.exists()) {
                    /*
                     * 此次要处理两个状态
                     * 1.所要下载的图片.dload已经存在
                     * 2.所要下载的图片已经下载完成
                     */
                    //获取点下载的文件大小
                    downloadSize = (int) tmpFile.length();
                    // The Range header must be set before the first getResponseCode call, because
                    // that call sends the request; a value of 0 asks for the whole body from the
                    // start.
                    connection.setRequestProperty("Range", "bytes=" + downloadSize + "-");

                    //获取本次实际下载大小
                    if (connection.getResponseCode() == 206) {
                        lenght = connection.getContentLength();
                        //inputlenght是实际下载大小＋曾经下载大小
                        inputlenght = (int) downloadSize + lenght;
                    } else {
                        /*
                         * 此时出现两种状态
                         * 第一种状态是此次和上次下载的内容刚好完整的图片
                         * 所以没有要下载的内容
                         * 我们只需要将.dload文件改名成目标文件名称
                         */
                        connection.disconnect();
                        // The first connection has already been sent with a Range header, so a
                        // fresh connection without one is opened to read the full length of the
                        // image.
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        lenght = connection.getContentLength();
                        inputlenght = lenght;
                        // If the partial file already holds as many bytes as the whole image,
                        // nothing is left to fetch and the temporary file is only renamed to the
                        // target name.
                        if (downloadSize == inputlenght) {
                            //上次和本次下载的内容刚好完整
                            String tmpNameWithType = tmpPath.substring(0, tmpPath.lastIndexOf(".dload"));
                            File realName = new File(tmpNameWithType);
                            File realFile = new File(tmpNameWithType);
                            realName.delete();
                            tmpFile.renameTo(realFile);
                            connection.disconnect();
                            return;
                        }
                        /*
                         * 第二种状态是服务器返回了完整内容
                         * 这时采用以前的方式比较稳健，所以删除文件
                         * 在进行下载
                         */
                        if (downloadSize != lenght) {
                            //重新下载，我们直接将之前的文件删除
                            tmpFile.delete();
                            // Resetting the offset to 0 makes the write below start at the
                            // beginning of a new temporary file instead of seeking past its end.
                            downloadSize = 0;
                        }
                    }
                } else if (targetFile.exists()) {
                    // An existing target file is treated as the earlier part of the download, so
                    // its length becomes the range start.
                    downloadSize = (int) targetFile.length();
                    connection.setRequestProperty("Range", "bytes=" + downloadSize + "-");

                    if (connection.getResponseCode() == 206) {
                        //下载为部分下载
                        lenght = connection.getContentLength();
                        //inputlenght是实际下载大小＋曾经下载大小
                        inputlenght = (int) downloadSize + lenght;
                    } else {
                        connection.disconnect();
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        lenght = connection.getContentLength();
                        inputlenght = lenght;
                        // A target whose size equals the full length counts as complete and is
                        // kept without downloading again.
                        if (downloadSize == inputlenght) {
                            connection.disconnect();
                            return;
                        } else {
                            // A target of any other size is deleted and the image is fetched again
                            // from byte 0 into the temporary file.
                            targetFile.delete();
                            downloadSize = 0;
                        }
                    }
                } else {
                    // With no earlier file, no Range header is sent, so the content length is the
                    // full size; it is -1 if the server does not send one.
                    inputlenght = connection.getContentLength();
                }

                //获取InputStream
                InputStream is = connection.getInputStream();
                bis = new BufferedInputStream(is);
                //将此次下载的数据填写到.dload文件中
                fos = new RandomAccessFile(tmpFile, "rw");
                // Writing starts at the byte already saved, so resumed data is appended after the
                // earlier part.
                fos.seek(downloadSize);
                int uiPercent = 0;
                while (true) {
                    int lengthVar = bis.read(buffer);
                    if (lengthVar == -1)
                        break;//退出循环
                    downloadSize = downloadSize + lengthVar;
                    fos.write(buffer, 0, lengthVar);

                    // The percentage uses the expected total; if that total is 0 or -1 the float
                    // division gives infinity or a negative value rather than throwing.
                    int per = (int) (((float) downloadSize / (float) inputlenght) * 100);
                    if (per != uiPercent) {
                        uiPercent = per;
                    }
                }
                connection.disconnect();
                bis.close();
                fos.close();
                //下载完毕，重新命名图片
                String tmpNameWithType = tmpPath.substring(0, tmpPath.lastIndexOf(".dload"));
                File realName = new File(tmpNameWithType);
                File realFile = new File(tmpNameWithType);
                // Any file already at the target path is deleted first so the rename can take its
                // place.
                realName.delete();
                tmpFile.renameTo(realFile);
                //下载完毕
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bis != null)
                        bis.close();
                    if (fos != null)
                        fos.close();
                } catch (Exception e1) {
                }
                // The URL is always released here, even after a failure, so a later call for the
                // same URL can start a new download.
                synchronized (mDownImagMap) {
                    mDownImagMap.remove(urlStr);
                }
            }
        }).start();
    }

    /**
     * 记录已点击的离线广告名称
     */
    private void addClickOfflineName(String name) {
        StringBuilder sb;
        // Clicked names are stored as one string joined by ";"; a name that contains ";" would be
        // split apart by the lookup below.
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        if (adNames == null || "".equals(adNames)) {
            sb = new StringBuilder();
            sb.append(name);
        } else {
            sb = new StringBuilder(adNames);
            // Names are appended without checking for duplicates, so one name clicked twice is
            // stored twice.
            sb.append(";" + name);
        }
        spOffLineAd.edit().putString("offLineAdNames", sb.toString()).apply();
    }
    /**
     * 判断离线广告是否已被点击
     */
    private boolean isClickedOffLineAd(String name) {
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        if (adNames != null) {
            // The match is exact and case sensitive, so a name must equal a stored part in full.
            String[] split = adNames.split(";");
            if (split != null) {
                for (String adName : split) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private void addClickActivityIconName(String name) {
        StringBuilder sb;
        // This list is joined by ";" in the same way, but it is kept in its own preference file
        // apart from the offline ad lists.
        String activityName = SpM.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        if (TextUtils.isEmpty(activityName)) {
            sb = new StringBuilder();
            sb.append(name);
        } else {
            sb = new StringBuilder(activityName);
            sb.append(";" + name);
        }
        SpM.putString(mContext, "activity_icon_sp_file", "activity_icon_string_", sb.toString());
    }
    private boolean isClickedActivityIcon(String name) {
        String activityNames = SpM.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        Log.d("AppShortcutGridAdapter", "activityNames = "+activityNames);
        if (!TextUtils.isEmpty(activityNames)) {
            String[] split = activityNames.split(";");
            if (split != null) {
                for (String adName : split) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 记录已点击的离线广告(Cc)名称
     */
    private void addClickOfflineCcName(String name) {
        StringBuilder sb;
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "name:" + name + " adNames:" + adNames);
        if (adNames == null || "".equals(adNames)) {
            sb = new StringBuilder();
            sb.append(name);
        } else {
            sb = new StringBuilder(adNames);
            sb.append(";" + name);
        }
        spOffLineAdCc.edit().putString("offLineAdNames", sb.toString()).apply();
    }
    /**
     * 判断离线广告(Cc)是否已被点击
     */
    private boolean isClickedOffLineAdCc(String name) {
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "5445 name:" + name + " adNames:" + adNames);
        // A null name is treated as not clicked rather than compared.
        if (adNames != null && name != null) {
            String[] split = adNames.split(";");
            if (split != null) {
                for (String adName : split) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * 功能：通过getLuckView()
     *       设置试试手气入口的样式和功能
     * 输入参数：AdCcViewHolder
     *           View
     * 输出：void
     *
     */
    private void getLuckView(AdCcViewHolder viewHolder, View btnAdd) {
        ImageView badge2 = viewHolder.badge;
        ImageView icon = viewHolder.icon;
        int id_try_lucky_drawble = ResourceUtil.getIdOfString(mContext, "icn_gift");
        icon.setBackgroundDrawable(mContext.getResources().getDrawable(id_try_lucky_drawble));
        viewHolder.container.setLongClickable(true);
        viewHolder.container.setOnLongClickListener(v -> true);
        viewHolder.title.setText(ResourceUtil.getIdOfString(mContext, "try_lucky"));
        viewHolder.badge.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ds9));
        viewHolder.badge.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(v -> {
            // The two slots hold the times of the last two clicks; a click less than 300 ms after
            // the one before is ignored. The array is shared by every listener in this adapter.
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300){
                Log.d("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
                return;
            }
            // In delete mode a tap only leaves edit mode and redraws the grid; the lucky entry is
            // not opened.
            if(isDeleState){
                isDeleState = false;
                if (mContext instanceof EditModeHost) {
                    ((EditModeHost) mContext).setEditMode(false);
                }
                notifyDataSetChanged();
            }else{
                // The badge is hidden on tap, so it shows as seen before the activity opens.
                badge2.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.galtenor.kxqp.sdk.Try_luckyActivity");
                intent.setPackage(mContext.getPackageName());
                // NEW_TASK is set because mContext may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
    private long[] antiDoubleClick;

    private void getRecomView(ActivityIconHolder viewHolder, int position, View btnAdd) {
        int index = position;
        // A position past the end is clamped to the last recommendation for drawing, so this code
        // expects recommNum to be non-empty.
        if(position >= recommNum.size()){
            index = recommNum.size() - 1;
        }
        String name = recommNum.get(index).name;
        Drawable icon = recommNum.get(index).icon;
        ImageView badge2  = viewHolder.badgeIcon;
        ImageView badge = viewHolder.badge;
        TextView title2  = viewHolder.title2;
        ImageView secondBadge = viewHolder.badge2;
        badge2.setImageResource(R.drawable.ds9);
        badge2.setVisibility(View.VISIBLE);
        secondBadge.setVisibility(View.GONE);
        badge.setBackgroundDrawable(icon);
        if(null != name){
            viewHolder.title2.setText(name);
        }else{
            viewHolder.title2.setText("");
        }
        if (isDeleState) {
            ImageView del_icon = viewHolder.icon;
            del_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jr4));
            del_icon.setVisibility(View.VISIBLE);
            badge.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
            del_icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        } else {
            ImageView del_icon = viewHolder.icon;
            del_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jr4));
            del_icon.setVisibility(View.GONE);
            del_icon.clearAnimation();
            badge.clearAnimation();
        }

        viewHolder.container.setOnLongClickListener(e->{
            if (BusyChecker.isBusy(mContext)) {
                return true;
            }
            // The list can shrink while the view is shown, so a stale position only triggers a
            // redraw.
            if(position >= recommNum.size()) {
                notifyDataSetChanged();
                return true;
            }
            isDeleState = true;
            if (mContext instanceof EditModeHost) {
                ((EditModeHost) mContext).setEditMode(true);
            }
            notifyData();
            return true;
        } );

        // This uses the raw position, not the clamped index, so a position past the end would
        // throw here. The id is the hashCode of name followed by package name.
        AppInfo appInfo = new AppInfo(mContext, recommNum.get(position).packageName, name, null,
                "", "", "0", String.valueOf(5), "" + (name + recommNum.get(position).packageName).hashCode(), 0L);
        appInfo.setDownloadStatus(1);
        appInfo.cid = 0;
        btnAdd.setOnClickListener(v-> {
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                return;
            }
            StartAppConfigBean.DataBean.TipBean tipBean = TipDialogFactory.getTip(mContext, appInfo.getAppPackageName());
            if (tipBean != null) {
                Dialog tipDialog = TipDialogFactory.create(tipBean, mContext, new  TipDialogFactory.OnClickCallback(){
                    @Override
                    public void onClick() {
                        handleAddAppIconOnClick(position, badge2, badge, btnAdd, title2);
                    }
                }, appInfo.getAppPackageName()).build(mContext);
                if (tipDialog != null) {
                    tipDialog.show();
                }
            } else {
                handleAddAppIconOnClick(position, badge2, badge, btnAdd, title2);
            }

            // The package is dropped from the update list and the service is told it was removed
            // on a worker thread after every accepted tap, whether or not a tip dialog is shown.
            ThreadUtil.runTask(() -> {
                ArrayList<String> pkgList = new ArrayList<>();
                pkgList.add(appInfo.getAppPackageName());
                ApkUpdateInfo.getInstance(mContext).removeApps(pkgList);
                ServiceStarter.notifyRemoved(mContext, appInfo.getAppPackageName());
            });

        });
    }

    private void handleAddAppIconOnClick(int position, ImageView badge2, ImageView badge, View btnAdd, TextView title2) {
        if (BusyChecker.isBusy(mContext)) {
            return;
        }
        // The click time is saved before the bounds check, so it is recorded even when the item is
        // already gone.
        isClicked = true;
        if(mContext != null){
            SharedPreferences sp = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("clickTime",System.currentTimeMillis());
            edit.apply();
        }

        // The list may have shrunk since the view was bound, and a redraw replaces the stale item.
        if(position >= recommNum.size()){
            notifyDataSetChanged();
            return;
        }
        boolean appAvailable = GameUtil.isAppAvailable(mContext, recommNum.get(position).packageName);
        if(isDeleState){
            SpM.putBoolean(mContext, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
            StatisticUtil.reportRecommendRemove(
                    mContext, recommNum.get(position).packageName,
                    0, "激活路径统计-推荐位删除", 12, appAvailable);
            // In delete mode the tap removes the recommendation from the shared static list and
            // saves a flag that one was deleted.
            recommNum.remove(position);
            notifyData();
            return;
        }else {
            StatisticUtil.reportRecommendClick(mContext, recommNum.get(position).packageName, 0);
        }
        PackageInfo packageInfo = null;
        String packageName = recommNum.get(position).packageName;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean appInstall = false;
        if (packageInfo == null) {
            appInstall = false;
        } else {
            appInstall = true;
        }

        // WeChat is let through even when the package manager cannot find it.
        if ((appInstall == true
                || TextUtils.equals(packageName, "com.tencent.mm"))) {
            // With no fragment attached the install cannot be started, so the tap is dropped.
            if (mFragment == null)
                return;
            ArrayList<String> pgkNames = new ArrayList<>();
            pgkNames.add(recommNum.get(position).packageName);
            mFragment.startInstall(pgkNames, 2, 0);
        } else {
            ToastUtil.show(mContext, R.string.uninstall);
        }
    }

    private void getShrinkIconView(CcViewHolder holder) {
        List<AppInfo> appInfos = new ArrayList<>();
        LinearLayout container = holder.container;
        TextView label = holder.label;
        FolderPreviewView appView = holder.appView;
        label.setText(R.string.more_app);
        String shrinkFoldUids = SpM
                .getString(mContext, "sundry_config", "shrink_folder_uid_list", "");
        // The database is scanned for users with downloaded apps only once after needShrinkRefresh
        // is set; later binds read the cached list from preferences.
        if (needShrinkRefresh) { //保证刷新之后只查询一次数据库
            needShrinkRefresh = false;
            int maxSpaceNum = PlatformSdk.getMaxSpaceNum(mContext);
            StringBuilder sb = new StringBuilder();
            // User ids run from 1 to the maximum space count inclusive; each user with at least
            // one downloaded app is added, e.g. users 1 and 3 give "1,3,".
            for (int uid = 1; uid <= maxSpaceNum; uid++) {
                ArrayList<AppInfo> infos = InitialData.getInstance(mContext).getDownloadedAppsForUid(-1, uid);
                if (infos != null && infos.size() > 0) {
                    sb.append(uid);
                    sb.append(",");
                }
            }
            // The trailing comma is kept; split(",") drops the empty last part, so it causes no
            // extra entry.
            shrinkFoldUids = sb.substring(0, sb.length());
            Log.d("AppShortcutGridAdapter", "getShrinkIconView: shrinkUids=" + shrinkFoldUids);
            SpM.putString(mContext, "sundry_config", "shrink_folder_uid_list", shrinkFoldUids);
        }
        // With no such users the folder is hidden.
        if (TextUtils.isEmpty(shrinkFoldUids)) {
            container.setVisibility(View.GONE);
            return;
        }

        String[] uids = shrinkFoldUids.split(",");
        for (int i = 0; i < uids.length; i++) {
            try {
                int uid = Integer.parseInt(uids[i]);
                ArrayList<AppInfo> infos = InitialData.getInstance(mContext).getDownloadedAppsForUid(-1, uid);
                for (AppInfo ai : infos) {
                    boolean isDone = (ai.getDownloadStatus() == 1);
                    Log.d("AppShortcutGridAdapter", "getShrinkIconView: name=" + ai.getAppPackageName() + "_" + ai.getUid() + ",isDone=" + isDone);
                    appInfos.add(ai);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                // An entry that fails to parse clears the cached list so it is rebuilt, but the
                // other entries of this bind are still shown.
                SpM.remove(mContext, "sundry_config", "shrink_folder_uid_list");
            }
        }
        appView.setColumnInPreview(2);
        // The preview shows at most four apps, in two columns.
        int subCount = Math.min(appInfos.size(), 4);
        Log.d("AppShortcutGridAdapter", "getShrinkIconView: appInfos=" + appInfos.size());
        appView.showPreview(appInfos.subList(0, subCount), 1);
        container.setOnClickListener((v) -> {
            boolean isVip = VipPreferences.getInstance().isVip(mContext);
            Log.d("AppShortcutGridAdapter", "onSingleClick: vip=" + VipChecker.isVip(mContext, true));
            // Only a VIP user within the limit is offered the upgrade; everyone else sees the
            // limit dialog.
            if (isVip && VipChecker.isWithinLimit(mContext, false)) {
                NoAdVipUpgradeUtil.getInstance().checkAndShowUpgradeDialog(mContext,
                        1, new NoAdVipUpgradeUtil.UpgradeCallback() {
                            @Override
                            public void onUpgradeSuccess() {
                                // The callback may arrive off the main thread, so the VIP change
                                // and refresh are posted to the handler.
                                mHandler.post(this::grantAndRefresh);
                            }

                            private void grantAndRefresh() {
                                VipPreferences.getInstance().setVip(mContext, true);
                                getmFragment().refresh();
                            }

                            private void showLimitedDialog() {
                                AppShortcutGridAdapter.this.showMultiLimitedDialog();
                            }

                            @Override
                            public void onUpgradeFailed() {
                                mHandler.post(this::showLimitedDialog);
                            }
                        });
            } else {
                showMultiLimitedDialog();
            }
        });
        container.setOnLongClickListener((v) -> {
            if (BusyChecker.isBusy(mContext)) {
                return true;
            }
            ArrayList<AppInfo> selectedAppInfos = new ArrayList<>();
            AppInfo appInfo = new AppInfo(mContext);
            // This fixed uid marks the folder itself for the delete dialog, not an app of one
            // user.
            appInfo.setUid(-2147483642);
            AppUninstaller uninstaller = new AppUninstaller();
            uninstaller.setup(mContext, this, selectedAppInfos, null);
            uninstaller.showDeleteDialog(appInfo, new AdEventAdapter() {
                @Override
                public void onAdShow(int useful) {
                    // Only when the dialog reports 2 is the folder hidden for good and its cached
                    // user list cleared.
                    if (useful == 2) {
                        needShrinkFolder = false;
                        SpM.putBoolean(mContext, "sundry_config", "show_shrink_folder_icon", false);
                        SpM.remove(mContext, "sundry_config", "shrink_folder_uid_list");
                    }
                }
            });
            return true;
        });
    }
}
