package com.galtenor.kxqp.ui;

/**
 * Both buttons close the notice dialog first; only confirm continues with the follow-up step.
 */
final class HelloActionListener implements NoticeDialog.ActionListener {
    final HelloActivity activity;

    HelloActionListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.dismissNoticeDialog();
    }

    @Override
    public final void onConfirm() {
        activity.dismissNoticeDialog();
        HelloActivity.onNoticeConfirmed(activity);
    }
}
