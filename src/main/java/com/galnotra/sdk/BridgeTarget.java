package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.js.JSCall;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A set of calls that a page makes through jsbridge:// URLs (LilithSDKWebApi): each method marked
 * {@link JSCall} takes the page's params and a {@link BridgeCallback} for its answer. Events that
 * the SDK raises go to the page as window.lilithBridge.handleEvent(name, json).
 */
public class BridgeTarget {

    private final WeakReference<Activity> activityRef;
    private final LilithSDKWebApi.ILilithWebView webView;

    /**
     * The answer to one call: once tells the page whether its callback is used up, data is the
     * answer (null for none).
     */
    public interface BridgeCallback {
        void onResult(String once, LilithSDKWebApi.ILilithWebView view, JSONObject data);
    }

    public BridgeTarget(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        this.activityRef = new WeakReference<>(activity);
        this.webView = webView;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    protected void sendEvent(String name, JSONObject data) {
        if (webView == null) {
            return;
        }
        webView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.handleEvent('%s', '%s')",
                LilithSDKWebApi.LilithSDKWebHandler.escapeJsString(name),
                LilithSDKWebApi.LilithSDKWebHandler.escapeJsString(data == null ? null : data.toString())));
    }
}
