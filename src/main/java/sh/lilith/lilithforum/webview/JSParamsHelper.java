/*
 * Reads a named value from the page loaded in a WebView and returns it to Java through a one-shot
 * callback stored under that name. getParams registers the callback, then runs JavaScript that
 * calls Bridge.getParam(key) and passes the answer to getParamString on the object named by
 * getJavaScriptName. That name must map to an instance of this class for the value to come back.
 * getParamString finds the callback by key and calls it, and the wrapper removes itself
 * afterwards.
 */
package sh.lilith.lilithforum.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JSParamsHelper {

    private static final JSParamsHelper INSTANCE = new JSParamsHelper();

    public interface Callback {
        void onResult(String result);
    }

    private final Map<String, Callback> mCallbacks = Collections.synchronizedMap(new HashMap<>());

    public void addCallback(String key, Callback callback) {
        mCallbacks.put(key, callback);
    }

    public void removeCallback(String key) {
        mCallbacks.remove(key);
    }

    public void getParams(WebView webView, String key, Callback callback) {
        if (callback == null) {
            return;
        }
        // A null key or WebView reports null at once rather than waiting for an answer that never
        // comes.
        if (key == null || webView == null) {
            callback.onResult(null);
            return;
        }
        // Registered on the singleton's map whatever instance this is. A second request with the
        // same key replaces the earlier pending callback.
        JSParamsHelper.getInstance().addCallback(key, result -> {
            callback.onResult(result);
            JSParamsHelper.getInstance().removeCallback(key);
        });
        String javaScript = "Bridge.getParam('" + key + "')";
        // The trailing void(0) keeps the javascript: URL from replacing the page with the value of
        // the expression.
        webView.loadUrl("javascript:" + getJavaScriptName()
                + ".getParamString(" + javaScript + ", '" + key + "'" + ");void(0);");
    }

    @JavascriptInterface
    public void getParamString(String value, String key) {
        // A key with no pending callback, because it was already answered or never asked for, is
        // ignored.
        Callback callback = mCallbacks.get(key);
        if (callback != null) {
            callback.onResult(value);
        }
    }

    public static JSParamsHelper getInstance() {
        return INSTANCE;
    }

    public static String getJavaScriptName() {
        return "LilithForumJavascriptCallbackHelper";
    }
}
