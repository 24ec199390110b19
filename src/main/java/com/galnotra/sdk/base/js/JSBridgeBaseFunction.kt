/*
 * Page calls arrive as JSON strings on a WebView background thread and are parsed leniently by
 * json(). Each view change or activity start is moved to the UI thread with runOnUiThread. The
 * title bar views are touched only after initWebUI stores them, so before that the navigation
 * calls change nothing on screen. Listener calls fail until initAppFunction supplies the event
 * source. The scan flow keeps its callback name in scanFunc from openNativeQRCodeScanner until
 * onActivityResult, which the host activity must forward.
 */
package com.galnotra.sdk.base.js

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import com.galnotra.sdk.base.js.app.JSBridgeAppFunction
import com.galnotra.sdk.base.js.ui.JSBridgeUIServiceImpl
import com.galnotra.sdk.base.web.BrowserView
import com.galnotra.sdk.common.util.LLog
import com.google.zxing.client.android.Intents
import org.json.JSONObject

/**
 * The full-screen browser's page bridge (window.parkJSBridge). Each call takes the page's JSON;
 * its "func" names the JS function that gets the answer through [JSMessenger] ({"code": 0 or an
 * error code, "data"}). Toasts and alerts go through [JSBridgeUIServiceImpl], the title bar is the
 * browser's own, the app's events come from [JSBridgeAppFunction], and the QR scanner's result
 * comes back through [onActivityResult].
 */
open class JSBridgeBaseFunction(protected val activity: Activity, protected val orientation: Int) {

    private var header: View? = null
    private var closeButton: View? = null
    private var backButton: View? = null
    private var title: TextView? = null
    private var appFunction: JSBridgeAppFunction? = null
    private var scanFunc: String? = null

    fun initWebUI(root: View?, header: View?, webView: BrowserView?, close: View?, back: View?, title: TextView?) {
        this.header = header
        this.closeButton = close
        this.backButton = back
        this.title = title
    }

    fun initAppFunction(appFunction: JSBridgeAppFunction?) {
        this.appFunction = appFunction
    }

    /**
     * Null or malformed input becomes an empty object, so optString returns "" and optBoolean
     * returns its default. For example, "abc" gives {} and a blank func, so JSMessenger sends no
     * answer.
     */
    private fun json(params: String?) = runCatching { JSONObject(params ?: "") }.getOrDefault(JSONObject())

    @JavascriptInterface
    fun close(params: String?) {
        // The params are not read, so the page gets no answer before the activity finishes.
        activity.runOnUiThread { activity.finish() }
    }

    @JavascriptInterface
    fun showToast(params: String?) = JSBridgeUIServiceImpl.showToast(activity, params ?: "")

    @JavascriptInterface
    fun showAlert(params: String?) = JSBridgeUIServiceImpl.showAlert(activity, params ?: "")

    /** {"title", "showBackBtn", "showCloseBtn", "func"}: shows the title bar. */
    @JavascriptInterface
    fun showNavigationBar(params: String?) {
        val json = json(params)
        activity.runOnUiThread {
            header?.visibility = View.VISIBLE
            // The title changes only when the key is present, so a call without it keeps the
            // earlier text.
            if (json.has("title")) title?.text = json.optString("title")
            // A missing flag means true, so {} shows both buttons.
            backButton?.visibility = if (json.optBoolean("showBackBtn", true)) View.VISIBLE else View.GONE
            closeButton?.visibility = if (json.optBoolean("showCloseBtn", true)) View.VISIBLE else View.GONE
            // This runs after the view changes in the same UI-thread block, so the page hears
            // success only once the bar is shown.
            JSMessenger.sendSuccessSimpleMsgToJS(json.optString("func"))
        }
    }

    @JavascriptInterface
    fun hideNavigationBar(params: String?) {
        activity.runOnUiThread {
            header?.visibility = View.GONE
            JSMessenger.sendSuccessSimpleMsgToJS(json(params).optString("func"))
        }
    }

    /** {"event": "appForeground" | "appBackground", "func"} */
    @JavascriptInterface
    fun addEventListener(params: String?) {
        val json = json(params)
        val func = json.optString("func")
        // A missing appFunction gives null and an unknown event gives false, and both send -400.
        // On success nothing is sent now; the func is called later, once per matching event.
        if (appFunction?.addEventListener(json.optString("event"), func) != true) {
            JSMessenger.sendFailMsgToJS(func, ERR_PARAMS)
        }
    }

    /** {"func"}: opens the QR scanner; func gets {"result": the scanned text}. */
    @JavascriptInterface
    fun openNativeQRCodeScanner(params: String?) {
        // The callback name is stored before the UI-thread hop, and a second call before the
        // result replaces it, so only the latest func is answered.
        scanFunc = json(params).optString("func")
        activity.runOnUiThread {
            runCatching {
                // The activity is named by string, so if it is not in the app the start throws,
                // and the catch below answers -1.
                val intent = Intent().setClassName(activity, "com.galnotra.sdk.base.activity.CustomScanActivity")
                activity.startActivityForResult(intent, REQUEST_SCAN)
            }.onFailure {
                LLog.e(TAG, "open scanner", it)
                JSMessenger.sendFailMsgToJS(scanFunc ?: "", ERR_UNKNOWN)
            }
        }
    }

    /**
     * The request code filter lets the host pass every result here and to JSInputMediaChooser
     * alike, because their codes differ (20002 and 20001).
     */
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_SCAN) {
            return
        }
        // With no pending scan, a result is dropped. Clearing scanFunc before answering keeps a
        // repeated result from answering twice.
        val func = scanFunc ?: return
        scanFunc = null
        // A cancel (not RESULT_OK), a missing Intent or a missing extra all yield null and so the
        // -1 failure.
        val text = data?.takeIf { resultCode == Activity.RESULT_OK }?.getStringExtra(Intents.Scan.RESULT)
        if (text == null) {
            JSMessenger.sendFailMsgToJS(func, ERR_UNKNOWN)
        } else {
            JSMessenger.sendMsgToJS(func, 0, JSONObject().put("result", text))
        }
    }

    companion object {
        private const val TAG = "JSBridgeBaseFunction"
        private const val REQUEST_SCAN = 20002
        private const val ERR_UNKNOWN = -1
        private const val ERR_PARAMS = -400
    }
}
