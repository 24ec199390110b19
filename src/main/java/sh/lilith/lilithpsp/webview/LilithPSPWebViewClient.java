/*
 * Forwards the WebView's navigation, page-start, page-finish and load-error events to one Callback
 * that is set after construction. With no callback set, URL loads are not overridden and the other
 * events are dropped. The overrides are the String-url shouldOverrideUrlLoading and the
 * four-argument onReceivedError, so the callback gets the error code and description but not the
 * failing URL.
 */
package sh.lilith.lilithpsp.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The support page's WebViewClient: hands the page's navigation (its jsbridge:// calls), page
 * starts and ends and load errors to the support activity.
 */
public class LilithPSPWebViewClient extends WebViewClient {

    public interface Callback {
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description);
    }

    /**
     * Null until setCallback is called; each event reads whatever value is current at that moment.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the WebView load the URL itself; true means the callback has taken the
        // navigation.
        return callback != null && callback.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (callback != null) {
            callback.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (callback != null) {
            callback.onPageFinished(view, url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (callback != null) {
            callback.onReceivedError(view, errorCode, description);
        }
    }
}
