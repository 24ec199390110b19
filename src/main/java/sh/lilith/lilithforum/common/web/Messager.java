package sh.lilith.lilithforum.common.web;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a forum page's bridge call: calls the page function it named with
 * {"success": true|false[, "data": {...}]}, on the page's thread.
 */
public final class Messager {

    private Messager() {
    }

    public static void postMessage(WebView webView, String func, boolean success) {
        postMessage(webView, func, success, null);
    }

    public static void postMessage(WebView webView, String func, boolean success, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put("success", success).putOpt("data", data);
        } catch (JSONException ignored) {
            // keys are fixed, values a boolean and an object
        }
        webView.post(() -> webView.loadUrl("javascript:" + func + "(" + message + ");void(0);"));
    }
}
