package com.galtenor.kxqp.ui;

/**
 * The listener of HelloActivity's notice that the 64-bit helper package is missing: both buttons
 * close the notice first; only confirm continues with the follow-up step (its download).
 */
final class HelloActionListener implements NoticeDialog.ActionListener {
    final HelloActivity activity;

    HelloActionListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.dismissB64Dialog();
    }

    @Override
    public final void onConfirm() {
        activity.dismissB64Dialog();
        HelloActivity.onNoticeConfirmed(activity);
    }
}
