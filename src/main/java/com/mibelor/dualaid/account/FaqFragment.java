package com.mibelor.dualaid.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.util.CommonData;

/** The common questions page of the server, in a web view; on its own screen back goes back in the page first. */
public class FaqFragment extends Fragment {

    private boolean fromActivity;
    private WebView webView;

    public void setFromActivity(boolean fromActivity) {
        this.fromActivity = fromActivity;
    }

    public boolean isFromActivity() {
        return fromActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A new web view is made for each view creation and destroyed in onDestroyView.
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(CommonData.COMMON_QUESTION_URL);
        // Only on its own screen. Embedded elsewhere, back is left to the host.
        if (fromActivity) {
            webView.setOnKeyListener((v, keyCode, event) -> {
                // On the first page this returns false, so the back key passes on to the activity.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            });
        }
        return webView;
    }

    public String getUrl() {
        return CommonData.COMMON_QUESTION_URL;
    }

    @Override
    public void onDestroyView() {
        // Nulled after destroy, so a second call does nothing and the view is not kept.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
