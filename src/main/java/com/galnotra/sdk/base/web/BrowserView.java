/*
 * WebView subclass that applies fixed settings when it is built and installs its own client
 * wrappers. Later client setters fill those wrappers instead of replacing them. The view reports
 * whether the page is scrolled to the top and drops touch-up events that arrive without a matching
 * touch-down.
 */
package com.galnotra.sdk.base.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.galnotra.sdk.BrowserChromeClient;
import com.galnotra.sdk.BrowserWebViewClient;

public class BrowserView extends WebView {
    public OnScrollTopListener scrollTopListener;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; onTouchEvent uses it to drop an up event that
     * had no down before it.
     */
    public boolean touching = false;

    public BrowserView(Context context) {
        super(context);
        initSettings();
    }

    public BrowserView(Context context, AttributeSet attr) {
        super(context, attr);
        initSettings();
    }

    @SuppressWarnings("deprecation")
    public BrowserView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        initSettings();
    }

    @SuppressWarnings("deprecation")
    private void initSettings() {
        final WebSettings settings = getSettings();
        settings.setDatabaseEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // App cache files and database files are kept under the app's private files directory.
        settings.setAppCachePath(getContext().getFilesDir() + "/webcache");
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(false);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getFilesDir() + "/localstorage");

        settings.setSavePassword(false);
        int version = Build.VERSION.SDK_INT;
        // API levels 14 to 17 expose a built-in script interface under this name, so it is removed
        // only on those versions.
        if ((version >= 14) && (version <= 17)) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        webViewClientWrapper = new BrowserWebViewClient();
        // super is needed here because this class's own setWebViewClient would put the client
        // inside the wrapper instead of installing it.
        super.setWebViewClient(webViewClientWrapper);

        chromeClientWrapper = new BrowserChromeClient();
        super.setWebChromeClient(chromeClientWrapper);
    }

    public BrowserWebViewClient webViewClientWrapper;
    public BrowserChromeClient chromeClientWrapper;

    public interface OnScrollTopListener {

        void onScrollTopChanged(boolean top);
    }

    /**
     * Adds the view at the top-left corner at full width, with y used as its height. For example,
     * y = 120 gives a strip 120 pixels tall. A null view is ignored.
     */
    public void addFullWidthView(View view, int y) {
        if (view != null) {
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    y, 0, 0);
            addView(view, lp);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollTopListener == null) {
            return;
        }
        // Fires on every scroll change, not only when the top state changes, so listeners may get
        // the same value many times in a row.
        if (getScrollY() == 0) {
            scrollTopListener.onScrollTopChanged(true);
        } else {
            scrollTopListener.onScrollTopChanged(false);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Below API 14 the view requests focus on touch down or up when it does not already have
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                && !hasFocus()) {
            requestFocus();
        }

        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP) {
            if (!touching) {
                // Returning false skips WebView's own handling of this up event.
                return false;
            }

            touching = false;
        }

        return super.onTouchEvent(event);
    }

    public void setOnScrollTopListener(final OnScrollTopListener listener) {
        scrollTopListener = listener;
    }

    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        // Stores the client inside the wrapper installed by initSettings; the client is not handed
        // to the WebView directly.
        chromeClientWrapper.setClient(client);
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        webViewClientWrapper.setClient(client);
    }
}
