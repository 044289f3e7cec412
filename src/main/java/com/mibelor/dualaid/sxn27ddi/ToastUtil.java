package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;
import android.widget.Toast;

/** A short toast. */
public class ToastUtil {

    public static void show(Context context, String text) {
        // A null context shows nothing instead of throwing.
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
