/*
 * Shows a one-button notice on the same layout as the choice dialog, with the left button hidden
 * and the right button relabelled. The message is built from contentText only in onCreate, so
 * setContentText must be called before the dialog is first shown. The right listener is read at
 * click time, so it can be set later.
 */
package com.android.app.nosourcedir.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibelor.dualaid.R;

public class PermissionGuideDialog extends Dialog {
    private String contentText = "";
    private View.OnClickListener rightButtonListener;

    public PermissionGuideDialog(Context context) {
        super(context, R.style.pop_custom_dialog_theme);
    }

    public void setContentText(String text) {
        contentText = text;
    }

    public void setRightButtonListener(View.OnClickListener rightButtonListener) {
        this.rightButtonListener = rightButtonListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        String content = formatMessage(contentText);
        ((TextView) findViewById(R.id.dialog_download_app_content))
                .setText(content);
        View mLeftView = findViewById(R.id.dialog_download_app_left_button);
        mLeftView.setVisibility(View.GONE);
        TextView mRightView = findViewById(R.id.dialog_download_app_right_button);
        mRightView.setText(getRightButtonText());
        mRightView.setOnClickListener(v -> {
            if (rightButtonListener != null) {
                rightButtonListener.onClick(v);
            }
            dismiss();
        });
    }

    public String getGuideTitle() {
        return "下载引导";
    }

    /**
     * Both %s slots receive the same argument, so setContentText("X") puts X in the message twice.
     * Because this method is protected, a subclass can replace the wording.
     */
    protected String formatMessage(String appLabel) {
        // 您的设备限制了 %s 安装包的访问权限，
        // 需要 %s 更新才能添加分身(不影响本机安装的应用)
        return String.format("您的设备限制了 %s 安装包的访问权限，需要 %s 更新才能添加分身(不影响本机安装的应用)", appLabel, appLabel);
    }

    public String getRightButtonText() {
        return "更新";
    }

}
