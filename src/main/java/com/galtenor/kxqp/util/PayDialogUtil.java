package com.galtenor.kxqp.util;

/** The pay dialogs' callbacks: a screen overrides the clicks it reports. */
public class PayDialogUtil {
    public static class PayCallback implements DialogHelper.PayCallback {
        /** The right (pay) button was clicked; content is its text. */
        public void onRightClick(String content) {
        }
    }
}
