/*
 * A WebViewClient whose overrides each read the client field at call time and pass the event on to
 * it. A client set between two events therefore handles every event from the next one on. Without
 * a client, the two URL-loading overrides return the WebViewClient default, and the page and error
 * callbacks do nothing.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web client that a BrowserView keeps for good: it hands each page event to the client set
 * last (setClient), or does the default when there is none.
 */
public class BrowserWebViewClient extends WebViewClient {
    /**
     * Null until setClient is called. Every override checks it before forwarding.
     */
    private WebViewClient client;

    public void setClient(WebViewClient client) {
        this.client = client;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both URL-loading overloads are forwarded, because the WebView calls the request form on
        // newer API levels and the string form on older ones. Without a client, the default
        // returns false and the WebView loads the URL itself.
        return client != null ? client.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return client != null ? client.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    /**
     * The deprecated error overload is forwarded as well, so a client that overrides only this
     * form still receives errors.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (client != null) {
            client.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (client != null) {
            client.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
