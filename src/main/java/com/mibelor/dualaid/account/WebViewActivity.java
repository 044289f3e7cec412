package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Shows a web page (agreements, activity pages, help) whose address comes in the extra
 * "click_url" (or "url").
 */
public class WebViewActivity extends BaseFragmentActivity {

    public static final String EXTRA_URL = "click_url";

    protected WebView webView;
    protected String url;
    protected String from;

    public static void startWeb(Context context, JSONObject params) {
        if (params == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        // optString returns "" for a missing key, so a present but empty "click_url" is kept and
        // "url" is not used.
        intent.putExtra(EXTRA_URL, params.optString("click_url", params.optString("url")));
        intent.putExtra("from", params.optString("from"));
        intent.putExtra("title", params.optString("title"));
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        // The "url" extra is only read when "click_url" is missing or empty.
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }
        from = intent.getStringExtra("from");
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new WebView(this);
        // With a client set, links open inside this WebView rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // With no address the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy to free the WebView's resources with the screen.
            webView.destroy();
        }
        super.onDestroy();
    }
}
