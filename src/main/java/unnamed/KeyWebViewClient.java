package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalterex.miniinfo.ProKeyWebView;

/**
 * Keeps the key page's links inside the view instead of handing them to a browser.
 */
public final class KeyWebViewClient extends WebViewClient {
    private ProKeyWebView activity;

    public KeyWebViewClient(final ProKeyWebView activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        // Returning true means this view has handled the URL, since loadUrl above loads it here.
        webView.loadUrl(url);
        return true;
    }
}
