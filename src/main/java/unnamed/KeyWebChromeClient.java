package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalterex.miniinfo.ProKeyWebView;

/**
 * Shows the page's load progress, 0 to 100, in the window's progress bar, which counts to 10000.
 */
public final class KeyWebChromeClient extends WebChromeClient {
    private ProKeyWebView activity;

    public KeyWebChromeClient(final ProKeyWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final WebView webView, final int progress) {
        // WebView reports 0 to 100; times 100, 100 fills the bar's 10000.
        activity.setProgress(progress * 100);
    }
}
