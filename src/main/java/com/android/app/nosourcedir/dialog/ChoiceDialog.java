/*
 * Shows a two-button dialog from the R.layout.ad layout and passes each button click to the
 * listener the caller set for that side. The dialog makes itself the click handler of both buttons
 * in onCreate and then routes each click by view id. Every click ends by dismissing the dialog,
 * whether or not a listener was set.
 */
package com.android.app.nosourcedir.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibelor.dualaid.R;

public class ChoiceDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public ChoiceDialog(Context context) {
        super(context, R.style.pop_custom_dialog_theme);
    }

    /**
     * The right listener comes first and the left second. Either may be null, in which case that
     * button only closes the dialog.
     */
    public void setButtonListeners(View.OnClickListener rightButtonListener,
                                   View.OnClickListener leftButtonListener) {
        rightListener = rightButtonListener;
        leftListener = leftButtonListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        findViewById(R.id.dialog_download_app_left_button).setOnClickListener(this);
        findViewById(R.id.dialog_download_app_right_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dialog_download_app_left_button) {
            View.OnClickListener listener = leftListener;
            if (listener != null) {
                listener.onClick(v);
            }
        } else if (viewId == R.id.dialog_download_app_right_button) {
            View.OnClickListener listener = rightListener;
            if (listener != null) {
                listener.onClick(v);

            }
        }
        dismiss();
    }

    public String getNetworkLabel() {
        return "移动网络";
    }

}
