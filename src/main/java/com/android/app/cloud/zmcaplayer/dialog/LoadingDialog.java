package com.android.app.cloud.zmcaplayer.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The "please wait" dialog shown while a cloud app is being launched. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        // Back and outside taps do not close the dialog; only code can dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setIndeterminate(true);
    }
}
