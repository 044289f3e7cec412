/*
 * A clickable text span that opens CommonData.GOV_BEIAN_URL. It uses an app that can handle
 * ACTION_VIEW for that address when one exists, and otherwise falls back to GameUtil.openClickUrl.
 */
package com.mibelor.dualaid.uuu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.mibelor.dualaid.GameUtil;
import com.galtenor.kxqp.util.CommonData;

/**
 * 打开备案网址
 */
class AppRecordSpan extends ClickableSpan {
    final Context context;

    AppRecordSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {

        // Parse government registry URL
        Uri government_record_uri = Uri.parse(CommonData.GOV_BEIAN_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(government_record_uri);
        // Checking first avoids calling startActivity when no activity can receive the intent,
        // which Android reports as ActivityNotFoundException.
        if (!GameUtil.isIntentAvailable(context, intent)) {
            Log.v("AppToolsForUserUtil", "getAppRecordSpan? >>> false");
            GameUtil.openClickUrl(context, CommonData.GOV_BEIAN_URL, null);
        } else {
            context.startActivity(intent);
        }
    }
}
