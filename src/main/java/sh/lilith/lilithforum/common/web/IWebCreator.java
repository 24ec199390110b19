/*
 * Gives callers the WebView that a forum page runs in.
 */
package sh.lilith.lilithforum.common.web;

import android.webkit.WebView;

public interface IWebCreator {
    WebView getWebView();
}
