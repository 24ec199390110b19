/*
 * Builds a vertical layout in code with a title bar over a WebView. load runs for the starting
 * intent and again for every new intent, so a running screen switches to the newest url. Back
 * first walks the page history before leaving, and onDestroy destroys the WebView.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.web.BrowserStarter;
import com.galnotra.sdk.common.util.LLog;

/**
 * 应用内浏览器: opens the url that BrowserStarter.startBrowserActivity hands over, under its title,
 * in place of the system browser. Links stay inside; back goes back in the page history first.
 */
public class SDKBrowserActivity extends BaseActivity {
    private static final String TAG = "SDKBrowserActivity";

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        webView = new WebView(this);
        // JavaScript and DOM storage are on for every page this screen loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the WebView all the space below the title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        load(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that a later getIntent returns the newest request.
        setIntent(intent);
        load(intent);
    }

    private void load(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra(BrowserStarter.EXTRA_URL);
        // An empty url closes the screen. This also applies to a new intent arriving on a running
        // screen.
        if (TextUtils.isEmpty(url)) {
            LLog.e(TAG, "url is empty");
            finish();
            return;
        }
        int orientation = intent.getIntExtra(BrowserStarter.EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The default of UNSPECIFIED leaves the current orientation alone.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        // Without a title the address is shown.
        String title = intent.getStringExtra(BrowserStarter.EXTRA_CUSTOM_TITLE);
        titleView.setText(TextUtils.isEmpty(title) ? url : title);
        webView.loadUrl(url);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Back goes back one page while there is history. After that it leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Set to null after destroy, so the back check above skips a destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
