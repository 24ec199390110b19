/*
 * Builds and owns a configured WebView. The Builder collects a creator, clients, settings and
 * named JavaScript objects, and create() passes them to the constructor. The constructor gets the
 * WebView from the creator and wires everything in before any page is loaded. After that the class
 * forwards loading, script evaluation, navigation and lifecycle calls to that WebView.
 * setWebViewCreator must be called before create(), because the constructor calls getWebView on
 * the creator unconditionally.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public class WebManager {

    private final WebView webView;
    private String url;
    private final IWebSetting webViewSetting;
    private final WebViewClient webViewClient;
    private final WebChromeClient webChromeClient;
    private final Activity activity;
    private final HashMap<String, Object> javaObjects;

    public WebManager(Builder builder) {
        activity = builder.activity;
        webView = builder.webViewCreator.getWebView();
        webViewClient = builder.webViewClient;
        webViewSetting = builder.webViewSetting;
        webChromeClient = builder.webChromeClient;
        javaObjects = builder.mJavaObjects;
        initWebView();
        // Lets the page content draw under a translucent status bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Remote WebView debugging is turned on only for debuggable builds.
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public void initWebView() {
        // Falls back to WebViewSettingImpl when the Builder got no settings.
        if (webViewSetting != null) {
            webViewSetting.settings(webView);
        } else {
            new WebViewSettingImpl().settings(webView);
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Each object is exposed to page scripts under its map key; because the Builder keys by
        // name, adding two objects under one name keeps only the last.
        for (String name : javaObjects.keySet()) {
            Object object = javaObjects.get(name);
            webView.addJavascriptInterface(object, name);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url loads the forum page bundled in the app's assets.
            this.url = "file:///android_asset/forum/index.html";
        } else {
            this.url = url;
        }
        webView.loadUrl(this.url);
    }

    public void evaluateJavascript(String function, ValueCallback<String> callback) {
        webView.evaluateJavascript(function, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        // Children are removed and the view hidden before destroy(); after this neither the
        // WebView nor this manager should be used.
        webView.removeAllViews();
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    /**
     * Returns the url last passed through loadUrl (or the asset default), not the page shown after
     * in-page navigation; null before the first load.
     */
    public String getUrl() {
        return url;
    }

    public WebView getWebView() {
        return webView;
    }

    public static class Builder {
        private WebChromeClient webChromeClient;
        private IWebCreator webViewCreator;
        private WebViewClient webViewClient;
        private IWebSetting webViewSetting;
        private final Activity activity;
        private HashMap<String, Object> mJavaObjects = new HashMap<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addJavascriptInterface(Object object, String name) {
            mJavaObjects.put(name, object);
            return this;
        }

        public WebManager create() {
            return new WebManager(this);
        }

        public Builder setWebViewChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder setWebViewCreator(IWebCreator webViewCreator) {
            this.webViewCreator = webViewCreator;
            return this;
        }

        public Builder setWebViewSetting(IWebSetting webViewSetting) {
            this.webViewSetting = webViewSetting;
            return this;
        }
    }
}
