package sh.lilith.lilithpsp.common;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * One bridge call of the support page, named by the handler the page gave in its jsbridge:// url:
 * its params are asked of the page, and its answer goes back to the page.
 */
public class JSBridgeModel {
    public interface Callback {
        void getParams(String content, JSBridgeModel model);
    }

    public final String handler;

    JSBridgeModel(String handler) {
        this.handler = handler;
    }

    /**
     * Asks the page for the handler's params (Bridge.getParam); the page hands them to
     * LilithPSPJavascriptCallbackHelper.getParamString, which gives them to the callback once.
     */
    public void getParams(WebView webView, Callback callback) {
        LilithPSPJavascriptCallbackHelper helper = LilithPSPJavascriptCallbackHelper.getInstance();
        helper.addCallback(handler, (name, json) -> {
            if (handler.equals(name)) {
                // removed after the helper's loop over its callbacks
                new Handler(Looper.getMainLooper()).post(() -> helper.removeCallback(handler));
                callback.getParams(json, this);
            }
        });
        webView.loadUrl("javascript:" + LilithPSPJavascriptCallbackHelper.getJavaScriptName()
                + ".getParamString('" + handler + "', Bridge.getParam('" + handler + "'));void(0);");
    }

    /** Answers the page: Bridge.postMessage(message), on the page's thread. */
    public void postMessage(WebView webView, JSONObject message) {
        if (webView != null) {
            webView.post(() -> webView.loadUrl("javascript:Bridge.postMessage(" + message + ");void(0);"));
        }
    }
}
