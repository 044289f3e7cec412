package app.download;

import android.app.AlertDialog;
import android.content.Context;

import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.download.DownLoadDialogCallback;

/**
 * The own ad library's dialog before an ad's app is downloaded: the app's name, version and
 * developer, with download and cancel. The answer goes to the ad's callback, then to the view's.
 */
public final class DownloadDialogHelper {

    private DownloadDialogHelper() {
    }

    public static void show(Context context, DownloadDialogInfo info, DownLoadDialogCallback callback,
                            DownLoadDialogCallback viewCallback) {
        // Two lines: the developer first, then the version.
        String message = "开发者：" + info.developer + "\n版本号：" + info.appVersion;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(info.appName)
                .setMessage(message)
                .setPositiveButton("立即下载", (d, which) -> {
                    // The ad's callback hears each answer before the view's callback does.
                    callback.onConfirmDownload();
                    viewCallback.onConfirmDownload();
                })
                .setNegativeButton("取消", (d, which) -> {
                    callback.onCancel();
                    viewCallback.onCancel();
                })
                .create();
        // Dismiss follows every close, including a button press, so both callbacks also hear
        // onDismiss after download or cancel.
        dialog.setOnDismissListener(d -> {
            callback.onDismiss();
            viewCallback.onDismiss();
        });
        dialog.show();
    }
}
