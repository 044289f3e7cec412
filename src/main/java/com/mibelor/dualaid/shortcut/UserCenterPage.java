package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * The plain page that the user centre's settings screens share (layout usercenter_page): a title
 * bar whose back button closes the screen, and a list of text rows.
 */
class UserCenterPage {

    static void setUp(Activity activity, int titleRes) {
        activity.setContentView(R.layout.usercenter_page);
        ((TextView) activity.findViewById(R.id.tv_title)).setText(titleRes);
        // The back button only finishes the screen.
        activity.findViewById(R.id.iv_back).setOnClickListener(v -> activity.finish());
    }

    /** Adds a row with the text; a null listener makes a row that only shows its text. */
    static TextView addRow(Activity activity, CharSequence text, View.OnClickListener listener) {
        // setUp must run first, because ll_rows belongs to the usercenter_page layout.
        LinearLayout rows = activity.findViewById(R.id.ll_rows);
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 12 dp in pixels: a density of 3 gives 36 px above and below.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        rows.addView(row);
        return row;
    }

    /**
     * Removes every row, so the page can fill its list again.
     */
    static void clearRows(Activity activity) {
        ((LinearLayout) activity.findViewById(R.id.ll_rows)).removeAllViews();
    }
}
