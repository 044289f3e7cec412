package com.mibelor.dualaid.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.R;

/**
 * The account copy of the start screen that {@link UpdateActivity} builds on: it shows the
 * new-version prompt that the version check (CKService) hands over in the extra
 * "fromCkService" (verName, content, url).
 */
public class HelloActivity extends BaseFragmentActivity {

    /**
     * Log tag; subclasses may replace it.
     */
    protected String tag = "HelloActivity";

    protected Dialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate: from = " + getIntent().getStringExtra("hello"));
    }

    /** Shows the update prompt; "later" closes the screen, "update" opens the download address. */
    public void showUpdate(Activity activity) {
        // Without the bundle, the given activity is closed and no prompt is shown.
        Bundle info = activity.getIntent().getBundleExtra("fromCkService");
        if (info == null) {
            Log.d(tag, "showUpdate: no version info");
            activity.finish();
            return;
        }
        // A missing verName or content becomes ""; url may be null.
        String verName = info.getString("verName", "");
        String content = info.getString("content", "");
        final String url = info.getString("url");
        String title = activity.getString(R.string.update_yes) + " " + verName;
        // Not cancelable and not closed by an outside touch, so only the two buttons close the
        // prompt.
        updateDialog = new DialogUtil.DialogBuilder()
                .setTitle(title)
                .setContent(content)
                .setCancelText(activity.getString(R.string.not_care))
                .setConfirmText(activity.getString(R.string.update_yes))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        activity.finish();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(url)) {
                            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The browser opens in a task of its own.
                            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                activity.startActivity(view);
                            } catch (RuntimeException e) {
                                // When no app can open the url, this is logged and the screen
                                // still closes.
                                Log.w(tag, "showUpdate: no app for " + url);
                            }
                        }
                        // Finishes whether or not the link was opened.
                        activity.finish();
                    }
                })
                .create(activity);
        // Nothing is shown when the activity is already finishing.
        DialogUtil.show(updateDialog);
    }

    public Dialog getUpdateDialog() {
        return updateDialog;
    }
}
