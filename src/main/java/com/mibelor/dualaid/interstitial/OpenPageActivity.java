package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.shortcut.AliWebViewActivity;

/**
 * The user centre's "invite and redeem" entry: opens the share page (CommonData.SHARE_URL) in the
 * app's web view and closes itself.
 */
public class OpenPageActivity extends Activity {

    /**
     * Finishes right after starting the web view, so this screen never stays in the back stack and
     * back leads past it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AliWebViewActivity.class);
        intent.putExtra("click_url", CommonData.SHARE_URL);
        intent.putExtra("from", "share");
        startActivity(intent);
        finish();
    }
}
