package toponads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.app.content.avds.AbstractHybridAvd;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.WebCallback;
import com.android.app.content.util.AvdLogUtil;

/**
 * TopOn hybrid (web) ad (ad type 9) for platform 112: opens the url in a web page in the given
 * container and reports the page's show, load and error to the {@link WebCallback}, each with the
 * same statistics record.
 */
public class ToponSlot9Adapter extends AbstractHybridAvd {
    private static final String TAG = "ToponHybrid";

    public WebView webView;
    public Avds_TongjiData tongjiData;

    public ToponSlot9Adapter(AvdsFactory rootFactory) {
        super(rootFactory);
        // One statistics record of type 7 is shared by every callback of this ad.
        tongjiData = new Avds_TongjiData(7, rootFactory.getAdPlatId());
    }

    @Override
    public void load(Context context, String url, WebCallback callback, ViewGroup container) {
        AvdLogUtil.logd(TAG, "load: " + url);
        setContext(context);
        setCallback(callback);
        // Without a container no page is created, and the callback gets error -1.
        if (container == null) {
            if (callback != null) {
                callback.onError(tongjiData, -1, "container is null");
            }
            return;
        }
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // onPageShow fires as soon as the page starts loading, before it has finished.
                if (ToponSlot9Adapter.this.callback != null) {
                    ToponSlot9Adapter.this.callback.onPageShow(tongjiData);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (ToponSlot9Adapter.this.callback != null) {
                    ToponSlot9Adapter.this.callback.onLoadFinished(tongjiData);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the page itself are reported; a failed image or script is not.
                if (ToponSlot9Adapter.this.callback != null && request.isForMainFrame()) {
                    ToponSlot9Adapter.this.callback.onError(tongjiData, error.getErrorCode(),
                            String.valueOf(error.getDescription()));
                }
            }
        });
        // The container is cleared so the page is the only view in it, at full size.
        container.removeAllViews();
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }
}
