/*
 * Shows the server's cancel rules in a dialog once the request succeeds. The text comes from
 * data.cancel_desc, where each "#" becomes a line break. The first occurrence of each string in
 * data.replace is set in bold. The dialog can be cancelled and has one confirm button, which
 * DialogDismissListener handles. If the answer has no data object, or if parsing or building
 * throws, control falls through to onFailed, which logs the error and shows the server_exception
 * toast.
 */
package com.mibelor.dualaid.pay;

import com.mibelor.dualaid.platform.PU;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.ToastHelper;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.DialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelRulesCallback implements HttpClient.HttpCallback {
    /**
     * Used for the dialog's strings, for building and preparing the dialog, and for the failure
     * toast.
     */
    public final Context context;

    public CancelRulesCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailed(String error) {
        // Two callers reach this method: the HTTP client when a request fails, and onSuccess
        // itself with "data has exception" when the answer cannot be shown.
        LogUtil.info("PayUtil", "onFailed: info=" + error);
        ToastHelper.showToastById(context, R.string.server_exception);
    }

    @Override
    public void onSuccess(String response) {
        PU.c("showElveTixCancelRules onSuccess: response=" + response);
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONObject dataJson = responseJson.optJSONObject("data");
            if (dataJson != null) {
                String rule = dataJson.optString("cancel_desc");
                LogUtil.info("PayUtil", "onSuccess: rule=" + rule);
                // replaceAll takes a regex, but "#" has no special meaning there, so each one
                // becomes a newline. For example, "Open settings#Tap cancel" turns into two lines.
                rule = rule.replaceAll("#", "\n");
                SpannableString spannableString = new SpannableString(rule);
                // Without a replace array the text is shown with no bold parts.
                JSONArray array = dataJson.optJSONArray("replace");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String str = array.optString(i);
                        // The search runs on the text after the "#" replacement and finds only the
                        // first match. For rule "Open settings" and str "settings", index is 5 and
                        // the bold span covers characters 5 to 13.
                        int index = spannableString.toString().indexOf(str);
                        if (index != -1) {
                            // With exclusive-exclusive bounds, text inserted at either edge of the
                            // span later is not bolded.
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                Dialog dialog = new DialogUtil.DialogBuilder()
                        .setTitle(context.getString(R.string.how_to_cancel))
                        .setMessage(spannableString)
                        .setCancelable(true)
                        .setPositiveText(context.getString(R.string.i_got_it))
                        .setCanceledOnTouchOutside(true)
                        .setListener(new DialogDismissListener())
                        .create(context);
                // The dialog is shown only when the builder returned one that is not already on
                // screen.
                if (dialog != null && !dialog.isShowing()) {
                    DialogHelper.prepare(context);
                    DialogHelper.show(dialog);
                }
                // Without this return, a dialog shown successfully would still be followed by the
                // failure toast below.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when data is missing or when any step above threw.
        onFailed("data has exception");
    }
}
