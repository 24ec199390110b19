package sh.lilith.lilithforum.common.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The forum page's settings: scripts and their storage on, the bundled page (file:///android_asset)
 * readable.
 */
public class WebViewSettingImpl implements IWebSetting {
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void settings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
