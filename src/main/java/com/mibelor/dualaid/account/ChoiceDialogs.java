package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain dialog that {@link DialogUtil} and {@link DialogFactory} build: a title, a message,
 * an optional check box and up to two buttons (left and right).
 */
final class ChoiceDialogs {

    /**
     * When no Buttons are given, either button just dismisses; when given, the callback must
     * dismiss the dialog itself.
     */
    interface Buttons {
        void onLeft(Dialog dialog);

        void onRight(Dialog dialog);
    }

    interface Checked {
        void onChecked(boolean checked);
    }

    private ChoiceDialogs() {
    }

    static Dialog build(Context context, CharSequence title, CharSequence message, String left, String right,
                        boolean cancelable, boolean checkBox, Checked checked, Buttons buttons) {
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(cancelable);
        // 16 dp in pixels, truncated; e.g. density 2.0 gives 32 px, and the message gets half of
        // it, 16 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // A null or empty title or message leaves its view out entirely.
        if (!TextUtils.isEmpty(title)) {
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextSize(18);
            t.setGravity(Gravity.CENTER);
            root.addView(t);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView m = new TextView(context);
            m.setText(message);
            m.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(m);
        }
        // The box starts unchecked and reports only changes, so an untouched box calls nothing.
        if (checkBox) {
            CheckBox box = new CheckBox(context);
            box.setOnCheckedChangeListener((b, isChecked) -> {
                if (checked != null) {
                    checked.onChecked(isChecked);
                }
            });
            root.addView(box);
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A null or empty label leaves that button out; with both left out only cancelling closes
        // the dialog.
        if (!TextUtils.isEmpty(left)) {
            row.addView(button(context, left, v -> {
                if (buttons != null) {
                    buttons.onLeft(dialog);
                } else {
                    dialog.dismiss();
                }
            }));
        }
        if (!TextUtils.isEmpty(right)) {
            row.addView(button(context, right, v -> {
                if (buttons != null) {
                    buttons.onRight(dialog);
                } else {
                    dialog.dismiss();
                }
            }));
        }
        root.addView(row);
        dialog.setContentView(root);
        return dialog;
    }

    private static Button button(Context context, String text, View.OnClickListener l) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(l);
        // Width 0 with weight 1 gives each shown button an equal share of the row.
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return b;
    }
}
