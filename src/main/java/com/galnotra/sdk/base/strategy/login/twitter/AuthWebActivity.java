/*
 * Shows a WebView activity that loads the URL passed in EXTRA_URL and watches navigation for a URL
 * starting with the configured Twitter callback URL. On a match it returns RESULT_OK with the full
 * callback URL in EXTRA_CALLBACK and finishes; the back button returns RESULT_CANCELED. The
 * progress bar follows page start, progress, finish and error events. onDestroy clears all cookies
 * and the WebView cache, then destroys the WebView.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.plugin_login.login_twitter.R;

public class AuthWebActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AuthWebActivity";

    // Intent extra keys
    public static final String EXTRA_URL = "extra_url";
    /**
     * Result extra carrying the complete callback URL, query string included, for the caller to
     * parse.
     */
    public static final String EXTRA_CALLBACK = "extra_callback";
    public static final String EXTRA_CUSTOM_TITLE = "extra_title";

    private String mUrl;
    /**
     * Shown in the title view only when non-empty.
     */
    private String mTitleStr = "";

    // UI
    private LinearLayout flSafeArea;
    private WebView mWebView;
    private ImageButton mIbBack;
    private ProgressBar mPbLoading;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without EXTRA_URL the result is preset to RESULT_CANCELED, but setup still continues
        // with mUrl left null.
        if (intent.hasExtra(EXTRA_URL)) {
            mUrl = intent.getStringExtra(EXTRA_URL);
        } else {
            setResult(RESULT_CANCELED);
        }

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.auth_web_activity);

        initView();
        initWebView();
    }

    private void initView() {

        flSafeArea = (LinearLayout) findViewById(R.id.aw_ll_web_safe);
        mWebView = (WebView) findViewById(R.id.aw_webview_contebnt);
        mIbBack = (ImageButton) findViewById(R.id.aw_ib_back);
        mIbBack.setOnClickListener(this);
        mPbLoading = (ProgressBar) findViewById(R.id.aw_pb_loading);
        mTvTitle = (TextView) findViewById(R.id.aw_tv_title);

        if (!TextUtils.isEmpty(mTitleStr)) {
            mTvTitle.setText(mTitleStr);
        }

        // A range of 0 to 100 matches the values onProgressChanged reports; the bar stays hidden
        // until a page starts.
        mPbLoading.setMax(100);
        mPbLoading.setVisibility(View.INVISIBLE);
    }

    private void initWebView() {
        // Read once and captured by the client below; an empty value is only logged.
        final String callbackUrl = SDKRuntime.getInstance().getConfigParmsInfo().getTwitterCallbackUrl();
        if (TextUtils.isEmpty(callbackUrl)) {
            Log.e(TAG, "please config twitter_callback_url in parkway");
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LLog.d(TAG, "url-->" + url);

                // Only a prefix is compared, so a callback URL with query parameters appended
                // still matches and ends the activity through authCallback. Other URLs are loaded
                // into the same WebView by hand, and returning true suppresses the default
                // handling. If either value is empty, the navigation is swallowed and nothing
                // loads.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(callbackUrl)) {
                    if (url.startsWith(callbackUrl)) {
                        authCallback(url);
                        return false;
                    }
                    LLog.w(TAG, "callbackUrl not equal " + url);
                    mWebView.loadUrl(url);
                    return true;
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page restarts the bar from zero.
                mPbLoading.setProgress(0);
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Hidden on error as well, so the bar does not stay up after a failed load.
                mPbLoading.setVisibility(View.INVISIBLE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mPbLoading.setProgress(newProgress);
            }
        });
    }

    private void authCallback(String callbackUrl) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AuthWebActivity.EXTRA_CALLBACK, callbackUrl);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createInstance must run before CookieSyncManager.getInstance, which otherwise throws.
        // Removing every cookie means the next auth page starts without this session's cookies.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // Detaching the clients before destroy stops further callbacks into this finished
        // activity's views.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearCache(true);
        mWebView.destroy();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is wired to this listener, and it cancels the flow.
        if (view == mIbBack) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
