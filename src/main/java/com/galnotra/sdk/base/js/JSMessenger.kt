package com.galnotra.sdk.base.js

import android.webkit.WebView
import com.galnotra.sdk.base.web.BrowserView
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Answers the calls of the full-screen browser's page (window.parkJSBridge): each call names its
 * JS callback ("func"), which gets {"code": 0 for success or an error code, "data": ...}. The
 * answers go to the browser created or resumed last, the one on top.
 */
object JSMessenger {
    private const val TAG = "JSMessenger"

    private var viewRef: WeakReference<BrowserView>? = null

    fun create(view: BrowserView) {
        viewRef = WeakReference(view)
    }

    fun resume(view: BrowserView) {
        viewRef = WeakReference(view)
    }

    fun destroy(view: BrowserView) {
        if (viewRef?.get() === view) viewRef = null
    }

    fun sendSuccessSimpleMsgToJS(func: String) = sendMsgToJS(func, 0, null)

    fun sendFailMsgToJS(func: String, code: Int) = sendMsgToJS(func, code, null)

    fun sendMsgToJS(func: String?, code: Int, data: Any?) = sendMsgToJS(viewRef?.get(), func, code, data)

    /** A blank func (the page wants no answer) or a closed browser sends nothing. */
    fun sendMsgToJS(view: WebView?, func: String?, code: Int, data: Any?) {
        if (func.isNullOrBlank() || view == null) {
            LLog.w(TAG, "no answer for $func")
            return
        }
        val msg = JSONObject().put("code", code).put("data", data ?: JSONObject())
        view.post { view.evaluateJavascript("window.$func && window.$func($msg)", null) }
    }
}
