package app.exposure;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.common.AdLogger;
import app.common.AdUrlSender;
import app.model.AdTemplate;

import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.download.DialogListener;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.param.AdParam;

import org.json.JSONArray;

import model.AdCardInfo;

/**
 * Reports an ad's exposure (once) and clicks to its tracking URLs ("impr_urls", "click_urls",
 * with the touch placeholders filled) and opens what a click leads to: the download, after the
 * app's dialog when its listener shows one, or the landing page.
 */
public class ExposureHelper {
    private final Context context;
    private final AdTemplate adTemplate;
    private final AdParam adParam;
    private final DialogListener dialogListener;
    private boolean exposed;

    public ExposureHelper(Context context, AdTemplate adTemplate, AdParam adParam, DialogListener dialogListener) {
        this.context = context;
        this.adTemplate = adTemplate;
        this.adParam = adParam;
        this.dialogListener = dialogListener;
    }

    /** Reports the exposure; true the first time the ad is shown on a view, false after. */
    public boolean onExposure(View view) {
        if (exposed || view == null || adTemplate == null || adTemplate.cardInfo == null) {
            return false;
        }
        exposed = true;
        AdCardInfo info = adTemplate.cardInfo;
        if (info.trackUrls != null) {
            AdUrlSender.send(info.trackUrls.optJSONArray("impr_urls"), context, 1);
        }
        return true;
    }

    /** Reports a click (press type 1 tap, 2 shake) and opens its target; false without an ad. */
    public boolean onClick(View view, int pressType, float downX, float downY, float upX, float upY, int[] acc) {
        if (adTemplate == null || adTemplate.cardInfo == null) {
            return false;
        }
        AdCardInfo info = adTemplate.cardInfo;
        if (info.trackUrls != null) {
            JSONArray urls = info.trackUrls.optJSONArray("click_urls");
            if (urls != null) {
                for (int i = 0; i < urls.length(); i++) {
                    String url = urls.optString(i)
                            .replace("__PRESS_TYPE__", String.valueOf(pressType))
                            .replace("__DOWN_X__", String.valueOf((int) downX))
                            .replace("__DOWN_Y__", String.valueOf((int) downY))
                            .replace("__UP_X__", String.valueOf((int) upX))
                            .replace("__UP_Y__", String.valueOf((int) upY));
                    AdUrlSender.send(url, context, 1);
                }
            }
        }
        if (!TextUtils.isEmpty(info.downloadUrl)) {
            DownloadDialogInfo dialogInfo = new DownloadDialogInfo();
            dialogInfo.appName = TextUtils.isEmpty(info.appName) ? info.title : info.appName;
            dialogInfo.appVersion = info.versionName;
            dialogInfo.developer = info.developer;
            dialogInfo.permissionsUrl = info.permissionUrl;
            dialogInfo.privacyUrl = info.privacyUrl;
            dialogInfo.descriptionUrl = info.functionUrl;
            dialogInfo.iconUrl = info.iconUrl;
            boolean alert = adParam == null || adParam.getBooleanParam("download_alert");
            if (alert && dialogListener != null && dialogListener.onShowDownloadDialog(dialogInfo, new DownLoadDialogCallback() {
                @Override
                public void onConfirmDownload() {
                    dialogListener.onConfirm();
                    open(info.downloadUrl);
                }

                @Override
                public void onCancel() {
                    dialogListener.onCancel();
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onOpenDetail(int x) {
                    open(x == 0 ? info.permissionUrl : x == 1 ? info.privacyUrl : info.functionUrl);
                }
            })) {
                return true;
            }
            if (dialogListener != null) {
                dialogListener.onDownloading();
            }
            open(info.downloadUrl);
            return true;
        }
        open(info.landingUrl);
        return true;
    }

    private void open(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "open " + url + " failed: " + e.getMessage());
        }
    }
}
