package com.mibelor.dualaid.account;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.mibelor.dualaid.R;

/** Reminds the user to agree to the agreements before signing in. */
public class ProtocolHelper {

    /**
     * Shows the agreement tip, then shakes the check box when one is given; a null check box gets
     * the tip only.
     */
    public static void showProtocolTip(Context context, View checkBox) {
        ToastUtil.showToastById(context, R.string.account_agree_protocol_tip);
        if (checkBox != null) {
            // 12 px to the right and back, 60 ms each way; repeat count 3 means four runs (240
            // ms), and REVERSE makes the last run end where it started.
            TranslateAnimation shake = new TranslateAnimation(0, 12, 0, 0);
            shake.setDuration(60);
            shake.setRepeatCount(3);
            shake.setRepeatMode(TranslateAnimation.REVERSE);
            checkBox.startAnimation(shake);
        }
    }
}
