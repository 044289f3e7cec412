package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * The update dialog of one activity: it follows AppUpdateManager's state, showing the download
 * progress with a "background" button, then the install button when the file is ready, or a retry
 * button when the download failed. A forced update cannot be sent to the background or dismissed.
 */
public class ProgressDialogHelper implements AppUpdateManager.UpdateListener {
    private final Activity activity;
    private final AppUpdateManager manager;
    private final AlertDialog dialog;
    private final ProgressBar progressBar;
    private final TextView messageView;

    public ProgressDialogHelper(Activity activity, AppUpdateManager manager) {
        this.activity = activity;
        this.manager = manager;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels; at density 2.0 that is 40 px.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, state.progress is read as a percentage.
        progressBar.setMax(100);
        messageView = new TextView(activity);
        layout.addView(progressBar);
        layout.addView(messageView);
        // The listeners here are null. onStateChanged sets each button's listener directly, which
        // replaces the dialog's own click handling, so a click does not close the dialog. With
        // cancelling off, back cannot close it either.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.new_version_update)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.install, null)
                .setNegativeButton(R.string.note_background_running, null)
                .create();
    }

    /**
     * Compares identity: true only for the very activity passed to the constructor.
     */
    public boolean isAttachedTo(Activity activity) {
        return this.activity == activity;
    }

    public void show() {
        // Showing a dialog on a finishing or destroyed activity fails, so the helper returns early
        // and stays unregistered.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Registered after showing, because onStateChanged ignores states while the dialog is
        // hidden.
        manager.addListener(this);
    }

    public void dismiss() {
        // Unregistered first, so no state arrives for a dialog that is closing.
        manager.removeListener(this);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStateChanged(AppUpdateManager.UpdateState state) {
        // getButton returns null before the dialog is shown; this check also keeps the buttons
        // below non-null.
        if (!dialog.isShowing()) {
            return;
        }
        progressBar.setProgress(state.progress);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (state.status == 2) {
            messageView.setText(R.string.download_done);
            positive.setText(R.string.install);
            positive.setVisibility(android.view.View.VISIBLE);
            // The manager, not the click itself, decides when this dialog closes.
            positive.setOnClickListener(v -> manager.showCompletedDialog(activity));
            // Under a forced update, the negative button stays hidden in every state.
            negative.setVisibility(state.force ? android.view.View.GONE : android.view.View.VISIBLE);
            negative.setText(android.R.string.cancel);
            negative.setOnClickListener(v -> manager.dismissCompletedDialog(activity));
        } else if (state.status == 3 || state.status == 4) {
            messageView.setText(R.string.network_error_retry);
            positive.setText(R.string.network_error_retry);
            positive.setVisibility(android.view.View.VISIBLE);
            positive.setOnClickListener(v -> manager.resumeDownload(activity));
            negative.setVisibility(state.force ? android.view.View.GONE : android.view.View.VISIBLE);
            negative.setText(android.R.string.cancel);
            negative.setOnClickListener(v -> manager.dismissProgressDialog(activity));
        } else {
            // For example, progress 42 shows the downloading text followed by " 42%".
            messageView.setText(activity.getString(R.string.downloading) + " " + state.progress + "%");
            positive.setVisibility(android.view.View.GONE);
            negative.setVisibility(state.force ? android.view.View.GONE : android.view.View.VISIBLE);
            negative.setText(R.string.note_background_running);
            negative.setOnClickListener(v -> manager.moveToBackground(activity));
        }
    }
}
