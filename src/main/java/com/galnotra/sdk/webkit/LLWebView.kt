package com.galnotra.sdk.webkit

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import com.galnotra.sdk.webkit.client.LLWebChromeClient
import com.galnotra.sdk.webkit.client.LLWebViewClient
import org.json.JSONObject

/**
 * The WebView of the LLWeb pages: JavaScript on, [LLWebJSBridge] added as window.parkJSBridge, the
 * bridge's tag appended to the user agent. Clients set from outside are wrapped by
 * [LLWebViewClient]/[LLWebChromeClient], which stay the view's real clients. Answers to the page go
 * to window.parkJSBridge.onMessage({func, code, data}).
 */
@SuppressLint("SetJavaScriptEnabled")
class LLWebView(
    context: Context,
    ua: String,
    private val jsBridge: LLWebJSBridge
) : WebView(context), JSBridgeMsgSender {

    constructor(context: Context, jsBridge: LLWebJSBridge) : this(context, "", jsBridge)

    private val injected = LinkedHashMap<String, JSBridgeFunc>()

    private val viewClient = object : LLWebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // A new document drops the page-side stubs, so they are injected again.
            injected.forEach { (name, func) -> jsBridge.injectFunc(this@LLWebView, name, func) }
        }
    }

    private val chromeClient = LLWebChromeClient().apply {
        uiHandler = jsBridge.uiHandler
        fileHandler = jsBridge.fileHandler
        mediaChooser = jsBridge._mediaChooser
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.userAgentString = ua.ifBlank { settings.userAgentString ?: "" } + LLWebBaseJSBridge.UA
        super.setWebViewClient(viewClient)
        super.setWebChromeClient(chromeClient)
        addJavascriptInterface(jsBridge, LLWebBaseJSBridge.BRIDGE_NAME)
        jsBridge.config(this)
    }

    override fun setWebViewClient(client: WebViewClient) {
        viewClient.customClient = client
    }

    override fun setWebChromeClient(client: WebChromeClient?) {
        chromeClient.customClient = client
    }

    fun injectJsMethod(methodName: String, method: JSBridgeFunc) {
        injected[methodName] = method
        jsBridge.injectFunc(this, methodName, method)
    }

    override fun sendSuccessSimpleMsgToJS(funcName: String) = sendMsgToJS(funcName, LLWebJSBridge.ERR_NONE, null)

    override fun sendFailMsgToJS(funcName: String) = sendMsgToJS(funcName, LLWebJSBridge.ERR_UNKNOWN, null)

    override fun sendMsgToJS(funcName: String, code: Int, data: Any?) {
        val msg = JSONObject().put("func", funcName).put("code", code).put("data", data ?: JSONObject())
        val name = LLWebBaseJSBridge.BRIDGE_NAME
        post { evaluateJavascript("window.$name && window.$name.onMessage && window.$name.onMessage($msg)", null) }
    }
}
