package com.lormeno.priory.webclient;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A dialog that shows one page of an ad (its app's permissions, privacy policy or functions). */
public class WebViewDialogFragment extends DialogFragment {
    private static final String KEY_URL = "url";

    /**
     * The URL goes in the arguments so it survives the fragment being recreated.
     */
    public static WebViewDialogFragment newInstance(String url) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // With a client set, links open inside this view instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        // With no arguments or no URL, the dialog shows an empty page.
        String url = getArguments() != null ? getArguments().getString(KEY_URL) : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
