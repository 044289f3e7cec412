/*
 * Downloads an update package, opens the system installer for a downloaded package file, and
 * builds the update prompt dialogs. Downloads are tracked in a static map keyed by URL, so a
 * second request for the same URL restarts the stored DownloadDirUtil instead of building another.
 * Both dialog builders inflate the same layout and fill a version-and-size subtitle and a body
 * text from a Bundle. They pass button taps to a DialogHelper.DialogClickListener.
 * createNoticeDialog also supports a forced-update mode and a never-remind check box whose state
 * is saved to VersionPrefs when the dialog is dismissed.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.interstitial.DownloadDirUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.glide.GlideHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkUpdateUtils {

    private final static String TAG = "ApkUpdateUtils";

    /**
     * Holds one DownloadDirUtil per URL for the life of the process; entries are added in
     * downloadWithOptions and nothing in this class removes them.
     */
    private static Map<String, DownloadDirUtil> downloadTasks = new HashMap<>();


    /**
     * Same as downloadWithOptions with forceDownload false.
     */
    public static void download(Context context, String url) {
        downloadWithOptions(context, url, false);
    }

    /**
     * Starts or restarts a silent download for url; forceDownload is only written to the log and
     * does not change which branch runs.
     */
    public static void downloadWithOptions(Context context, String url, boolean forceDownload) {
        VersionPrefs helper = VersionPrefs.getInstance(context);
        // The expected checksum is read from VersionPrefs under key MD5; when nothing is stored,
        // the literal default is what reaches the downloader.
        String md5 = helper.getString("MD5", "MD5");
        Log.d(TAG, "download " + context + ", " + url + ", " + forceDownload + ", " + md5);
        DownloadDirUtil downloadDirUtil = null;
        try {
            // A URL seen before reuses its stored downloader: setUrl, setMd5 and the listener are
            // not applied again, only silent mode and a new start.
            if (downloadTasks.containsKey(url)) {
                downloadDirUtil = downloadTasks.get(url);
                downloadDirUtil.setSilent(true);
                // The third argument is the inverse of GlobalConfig.isWifiOnly, read fresh on
                // every call, so changing that setting affects restarts too.
                downloadDirUtil.startDownload(false, true,
                        !GlobalConfig.isWifiOnly(context));
            } else {
                downloadDirUtil = new DownloadDirUtil(context);
                downloadDirUtil.setUrl(url);
                downloadDirUtil.setMd5(md5);
                downloadDirUtil.setSilent(true);
                // The downloader goes into the map before startDownload runs, so if the start
                // throws it is still there for the next call to reuse.
                downloadTasks.put(url, downloadDirUtil);

                // The listener only logs completion; nothing here starts the installer when the
                // download ends.
                downloadDirUtil.listener = new DownloadDirUtil.DownloadListener() {
                    @Override
                    public void onFinish() {
                        Log.d(TAG, "finish: ");
                    }
                };
                downloadDirUtil.startDownload(false, true,
                        !GlobalConfig.isWifiOnly(context));
            }
        } catch (Exception e) {
            // Any exception from lookup, setup or start is printed and dropped, so the caller gets
            // no sign of failure.
            e.printStackTrace();
        }
    }

    /**
     * Opens the system package installer for file; a null context, a null file or a file that does
     * not exist returns without doing anything.
     */
    public static void startInstall(Context context, File file) {
        Log.d(TAG, "startInstall ");
        if (context == null || file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        Log.d(TAG, "file = " + file.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, so it must run before addFlags; swapping the two calls
            // would drop NEW_TASK.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK lets the installer start even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(GameUtil.getUriForFile(context, file), "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri fileUri = Uri.fromFile(file);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }
        try {
            // Failures of startActivity, such as no activity able to handle the intent, are caught
            // and logged rather than thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }

    }

    /**
     * Builds the update prompt from the bundle keys size (bytes, as a float), showDialog, content,
     * verName and ignoreNotRemind. It returns null when context is null, the layout does not
     * inflate or the Activity is finishing. context must be an Activity because it is cast to one.
     * The dialog is returned unshown.
     */
    public static Dialog createNoticeDialog(Context context, Bundle bundle,
                                            DialogHelper.DialogClickListener clickListener) {
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.cp6, null);
        if (layout == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }

        float size = bundle.getFloat("size", 0.0f);
        String showDialog = (String) bundle.get("showDialog");
        String content = (String) bundle.get("content");
        // showDialog "3" selects forced update (1); "2", any other value and null all leave it at
        // 0.
        int forceUpdate = 0;
        if (TextUtils.equals(showDialog, "2")) {
            forceUpdate = 0;
        } else if (TextUtils.equals(showDialog, "3")) {
            forceUpdate = 1;
        }
        String verName = (String) bundle.get("verName");

        // When MJBManager enables image titles, the header background is loaded through Glide from
        // a fixed remote address.
        if (MJBManager.isImageTitleEnabled()) {
            ImageView titleImage = layout.findViewById(R.id.iv_title_bg);
            GlideHelper.with(context).asBitmap().load("https://oss.example/app_img/21/1587458189361408.png").into(titleImage);
        }

        TextView titleTv = layout.findViewById(R.id.tv_subtitle);
        StringBuilder builder = new StringBuilder();
        builder.append("V").append(verName);
        // Bytes are converted to MB for the subtitle: 5242880 becomes 5.0, giving V1.2(5.0MB) for
        // verName 1.2. Positive values below 102.4 are replaced by 0.1 and shown as 0.1MB. A zero
        // or missing size leaves out the bracket.
        if (size > 0f) {
            if (size < 1024.0f / 10) {
                size = 1024.0f / 10 / 1024.0f;
            } else {
                size = size / (1024.0f * 1024.0f);
            }
            builder.append("(").append(String.format("%.1f", size)).append("MB").append(")");
        }
        titleTv.setText(builder.toString());
        // The new-version style appends the version to the main title and replaces the subtitle
        // with new_version_size, formatted with the already converted MB value, or 0 when size was
        // not positive.
        if (MJBManager.isNewVersionStyle()) {
            TextView mainTitleTv = layout.findViewById(R.id.tv_title_new_version);
            mainTitleTv.append(" V" + verName);
            titleTv.setText(String.format(context.getString(R.string.new_version_size), size > 0f ? size : 0f));
        }
        TextView contentTv = layout.findViewById(R.id.tv_content);
        // Non-blank content is shown with each # turned into a line break, so "Fixes#Speed" shows
        // as two lines; blank or missing content falls back to a text chosen by the Wi-Fi state.
        if (content != null && !("").equals(content.trim())) {
            contentTv.setText(content.replaceAll("#", "\n"));
        } else {
            NetworkInfo info = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.isConnected()) {
                contentTv.setText(R.string.new_version_update);
            } else {
                // Without Wi-Fi the text is looked up by name with forceUpdate as the suffix,
                // giving new_no_wifi_version_update0 or new_no_wifi_version_update1; a missing
                // resource gives id 0 and leaves the layout's text.
                int tv = context.getResources().getIdentifier("new_no_wifi_version_update" + forceUpdate, "string", context.getPackageName());
                if (tv != 0) {
                    contentTv.setText(tv);
                }
            }
        }
        // 强制更新
        if (forceUpdate == 1) {
            // In forced mode the left button is hidden, leaving the right button as the only
            // action, because the dialog cannot be cancelled.
            View left = layout.findViewById(R.id.tv_left);
            left.setVisibility(View.GONE);
        }

        if (forceUpdate == 0) {
            View neverRemindLayout = layout.findViewById(R.id.ll_check_box_never_remind);
            CheckBox neverRemind = layout.findViewById(R.id.check_box_never_remind);
            if (neverRemindLayout != null && neverRemind != null) {
                // ignoreNotRemind true hides the never-remind row; tapping anywhere on the row
                // toggles the check box.
                boolean visibility = bundle.getBoolean("ignoreNotRemind", false);
                neverRemindLayout.setVisibility(visibility ? View.GONE : View.VISIBLE);
                neverRemindLayout.setOnClickListener((v) -> onCheckBoxClicked(neverRemind, v));
                // On any dismissal, a checked box stores verName under isCheckVn in VersionPrefs.
                dialog.setOnDismissListener(di -> saveIgnoredVersion(neverRemind, verName, context, di));
            }

            View left = layout.findViewById(R.id.tv_left);
            if (left != null) {
                left.setVisibility(View.VISIBLE);
                left.setOnClickListener(v -> onLeftClick(clickListener, dialog, v));
            }
        }
        View right = layout.findViewById(R.id.tv_right);
        if (right != null) {
            right.setOnClickListener(v -> onRightClick(clickListener, dialog, v));
        }

        dialog.setContentView(layout);
        // Back presses and outside taps do not close the dialog, so it can only be dismissed from
        // code such as the click listener.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window spans the full width, wraps its content height and is centred.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    private static void onCheckBoxClicked(CheckBox checkBox, View view) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Called from the dismiss listener; an unchecked box writes nothing, so any earlier stored
     * version stays.
     */
    private static void saveIgnoredVersion(CheckBox button, String version, Context ctx, DialogInterface dialogInterface) {
        if (button.isChecked()) {
            Log.d(TAG, "verName = " + version);
            VersionPrefs.getInstance(ctx).putString("isCheckVn", version);
        }
    }

    /**
     * Passes the tap and the dialog to the caller's listener and leaves dismissing to it;
     * clickListener must not be null once a button is tapped.
     */
    private static void onLeftClick(DialogHelper.DialogClickListener clickListener, Dialog dialog, View view) {
        clickListener.onClickLeft(dialog);
    }

    private static void onRightClick(DialogHelper.DialogClickListener clickListener, Dialog dialog, View view) {
        clickListener.onClickRight(dialog);
    }

    /**
     * 简单的通知dialog
     */
    public static Dialog createSimpleNoticeDialog(Context context, Bundle bundle, DialogHelper.DialogClickListener clickListener) {
        // Has the same preconditions and null returns as createNoticeDialog, but no forced mode,
        // title image or new-version style. The never-remind row is hidden, and the left button is
        // shown whenever the layout has one.
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.cp6, null);
        if (layout == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }

        // Subtitle sizing follows the same rule as createNoticeDialog, so 10485760 bytes shows as
        // 10.0MB.
        float size = bundle.getFloat("size", 0.0f);
        String content = (String) bundle.get("content");
        String verName = (String) bundle.get("verName");

        TextView titleTv = layout.findViewById(R.id.tv_subtitle);
        StringBuilder builder = new StringBuilder();
        builder.append("V").append(verName);
        if (size > 0f) {
            if (size < 1024.0f / 10) {
                size = 1024.0f / 10 / 1024.0f;
            } else {
                size = size / (1024.0f * 1024.0f);
            }
            builder.append("(").append(String.format("%.1f", size)).append("MB").append(")");
        }
        titleTv.setText(builder.toString());
        TextView contentTv = layout.findViewById(R.id.tv_content);
        if (content != null && !("").equals(content.trim())) {
            contentTv.setText(content.replaceAll("#", "\n"));
        } else {
            NetworkInfo info = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.isConnected()) {
                contentTv.setText(R.string.new_version_update);
            } else {
                // Without Wi-Fi this dialog always uses new_no_wifi_version_update0, the text that
                // the non-forced mode of createNoticeDialog resolves by name.
                contentTv.setText(R.string.new_no_wifi_version_update0);
            }
        }

        View neverRemindLayout = layout.findViewById(R.id.ll_check_box_never_remind);
        neverRemindLayout.setVisibility(View.GONE);

        View left = layout.findViewById(R.id.tv_left);
        if (left != null) {
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickLeft(dialog);
                }
            });
        }

        View right = layout.findViewById(R.id.tv_right);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickRight(dialog);
                }
            });
        }

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        return dialog;
    }
}
