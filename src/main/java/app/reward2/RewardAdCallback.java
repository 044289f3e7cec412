/*
 * UI-side callback for rewarded video playback events; the boolean from onShowDownloadDialog is
 * returned to the SDK video listener as its own result.
 */
package app.reward2;

import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.download.DownLoadDialogCallback;

public interface RewardAdCallback {
    void onVideoComplete();
    void onVideoCached();
    boolean onShowDownloadDialog(DownloadDialogInfo downloadDialogInfo, DownLoadDialogCallback callback);
    void onAdClick();
    void onVideoStart();
}
