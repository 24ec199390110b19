/*
 * Sets up a WebView's settings; WebViewSettingImpl turns on scripts, DOM storage and file access.
 */
package sh.lilith.lilithforum.common.web;

import android.webkit.WebView;

public interface IWebSetting {
    void settings(WebView webView);
}
