/*
 * Shows a download progress bar that the user cannot dismiss: touches outside are ignored and the
 * back key is swallowed. Callers pass byte counts to setProgress, which turns them into a
 * percentage for the DownProgress view. Until onCreate has run there is no view, so setProgress
 * does nothing and getProgress reports 0.
 */
package com.android.app.nosourcedir.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

public class DownloadProgressDialog extends Dialog {

    private DownProgress mProgressBar;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.pop_custom_dialog_theme);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        DownProgress progressBar = findViewById(R.id.dialog_download_progress);
        progressBar.setBgBlueDrawable(getContext());
        mProgressBar = progressBar;
        setOnKeyListener(DownloadProgressDialog::isBackKeyEvent);
    }

    public void setProgress(int loadedLength, int totalLength) {
        DownProgress progress = mProgressBar;
        if (progress != null) {
            // DownProgress的最大值是100，这里转换为百分比
            int indicator = (int) ((float) loadedLength / totalLength * 100f);
            progress.updateProgress(100, indicator);
        }
    }

    public int getProgress() {
        DownProgress progress = mProgressBar;
        return progress == null ? 0 : progress.getCurrentPrgress();
    }

    /**
     * The second argument is the key code. Returning true consumes both the down and the up event
     * of the back key, while other keys keep their default handling.
     */
    private static boolean isBackKeyEvent(DialogInterface di, int event, KeyEvent keyEvent) {
        // do nothing，down progress dialog不允许用户cancel
        return event == KeyEvent.KEYCODE_BACK;
    }

    public String getProgressLabel() {
        return "下载进度条";
    }

}
