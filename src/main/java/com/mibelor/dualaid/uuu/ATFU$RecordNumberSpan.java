/*
 * Clickable span that opens CommonData.GOV_BEIAN_URL through an ACTION_VIEW intent when some app
 * can take it, and otherwise through GameUtil.openWebView. getAppRecordSpan in ATFU lays it over
 * the whole record text.
 */
package com.mibelor.dualaid.uuu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.CommonData;

public class ATFU$RecordNumberSpan extends ClickableSpan {

        public final Context context;

        public ATFU$RecordNumberSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Uri uri = Uri.parse(CommonData.GOV_BEIAN_URL);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(uri);
            // Checked first because startActivity throws ActivityNotFoundException when no app
            // handles the intent.
            if (!GameUtil.canHandleIntent(context, intent)) {
                LogUtil.j("AppToolsForUserUtil", "getAppRecordSpan? >>> false");
                GameUtil.openWebView(context, CommonData.GOV_BEIAN_URL, null);
            } else {
                context.startActivity(intent);
            }
        }
    }
