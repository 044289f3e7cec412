package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mibelor.dualaid.account.WebViewActivity;

/** Links in the agreement notes: each opens its page in the web view. */
public class ProtocolSpanHelper {

    public static ClickableSpan privacyPolicySpan(Context context, boolean majia, int color) {
        return span(context, majia ? CommonData.PRIVACY_SUMMARY_MAJIA_URL : CommonData.PRIVACY_16_URL, color);
    }

    public static ClickableSpan privacySummarySpan(Context context, int color) {
        return span(context, CommonData.PRIVACY_SUMMARY_MAJIA_URL, color);
    }

    public static ClickableSpan serviceProtocolSpan(Context context, boolean majia, int color) {
        return span(context, majia ? CommonData.APP_SERVICE_PROTOCOL_URL : CommonData.APP_SERVICE_PROTOCOL_16_URL, color);
    }

    private static ClickableSpan span(Context context, String url, int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, url);
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }
}
