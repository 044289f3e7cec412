package com.android.app.nosourcedir.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * Tells that the app's package could not be downloaded: a single-button notice on the shared
 * layout; the button runs the listener, then closes.
 */
public class DownloadConfirmDialog extends Dialog {
    private final String appName;
    private View.OnClickListener buttonListener;

    public DownloadConfirmDialog(Context context, String appName) {
        super(context, R.style.pop_custom_dialog_theme);
        this.appName = appName;
    }

    public void setButtonListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        ((TextView) findViewById(R.id.dialog_download_app_content))
                .setText(String.format("%s 安装包下载失败，请稍后重试", appName));
        findViewById(R.id.dialog_download_app_left_button).setVisibility(View.GONE);
        TextView button = findViewById(R.id.dialog_download_app_right_button);
        button.setText(getButtonText());
        button.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onClick(v);
            }
            dismiss();
        });
    }

    public String getDialogName() {
        return "下载失败";
    }

    public String getButtonText() {
        return "知道了";
    }
}
