/*
 * Lets a web page call Kotlin handlers by name. injectFunc stores a JSBridgeFunc in the shared
 * methods map and runs script in the LLWebView that defines window.parkJSBridge.<name>, which
 * passes its string argument on to invoke. invoke looks up the handler and parses the string into
 * a JSONObject. It then runs the handler on the activity's UI thread with a JSBridgeContext and
 * the sender set by config. Until config is called, handlers receive a null sender.
 */
package com.galnotra.sdk.webkit

import android.util.Log
import android.webkit.JavascriptInterface
import androidx.activity.ComponentActivity
import com.galnotra.sdk.webkit.bridge.JSBridgeContext
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

open class LLWebBaseJSBridge(open val activity: ComponentActivity) {

    private val TAG = "LLWebBaseJSBridge"

    companion object {

        val BRIDGE_NAME = "parkJSBridge"

        val VERSION = "2.4.1"

        val UA = " $BRIDGE_NAME/$VERSION"
    }

    /**
     * Concurrent map because injectFunc writes it from the caller's thread while invoke, a
     * JavaScript interface method, reads it on the WebView's background thread.
     */
    private val methods: MutableMap<String, JSBridgeFunc> = ConcurrentHashMap()

    internal var _msgSender: JSBridgeMsgSender? = null

    @JavascriptInterface
    fun invoke(methodName: String, args: String?) {
        Log.d(TAG, "invoke: name = $methodName, params = $args")

        val method = methods[methodName]
        if (method == null || !methods.containsKey(methodName)) {
            Log.d(TAG, "Not Found Method $methodName Or Implement")
            return
        }

        // Malformed or missing arguments fall back to an empty JSON object
        val jsonParams = args?.let { p -> runCatching { JSONObject(p) }.getOrNull() }
            ?: JSONObject()
        try {
            // Handlers run on the UI thread so they can touch views, and invoke returns before the
            // handler itself has run.
            activity.runOnUiThread {
                methods[methodName]?.invoke(JSBridgeContext(activity), jsonParams, _msgSender)
            }
        } catch (e: Exception) {
            Log.e(TAG, "invoke: exception", e)
        }
    }

    fun injectFunc(
        webview: LLWebView,
        methodName: String,
        method: JSBridgeFunc
    ) {
        Log.d(TAG, "injectJsMethod: $methodName")
        methods[methodName] = method

        val js = """
            function(str) {
                window.parkJSBridge.invoke("$methodName", str);
            }
            """.trimIndent()

        val script = """
            try {
                if (!window.$BRIDGE_NAME) {
                    window.$BRIDGE_NAME = {};
                }
                window.$BRIDGE_NAME.$methodName = $js;
            } catch (e) {
                console.error('Error Injecting Method:', e);
            }
            """.trimIndent()
        webview.evaluateJavascript(script, null)
    }

    internal fun config(msgSender: JSBridgeMsgSender) {
        this._msgSender = msgSender
    }
}
