package com.galnotra.sdk.base.strategy.pay.cashier

import android.os.Bundle
import android.os.ResultReceiver
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

/**
 * The web cashier's page (CashierServiceImpl.showCashier): the cashier address in "extra_params"
 * and the purchase's CashierResultReceiver in "resultReceiver". The page tells its result through
 * the "CashierPayResult" bridge call, {code, error_name, ext} (0 paid, -111 the player chose the
 * store, 10036114 cancelled, 10036121 failed, 10036152 processing); a page that can't be loaded
 * hands the purchase to the store (-112), and leaving the page without a result cancels it.
 */
class CashierActivity : FullScreenWebActivity() {

    private var receiver: ResultReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        receiver = intent.getParcelableExtra("resultReceiver")
        super.onCreate(savedInstanceState)
        injectJSMethod("CashierPayResult", JSBridgeFunc { _, params, _ ->
            sendResult(params.optInt("code", -1), params.optString("error_name"), params.optString("ext"))
            finish()
        })
    }

    override fun onReceiveError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceiveError(view, errorCode, description, failingUrl)
        sendResult(-112, description, "")
        finish()
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        sendResult(-112, errorResponse?.reasonPhrase, "")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        sendResult(10036114, "payment_cancel", "")
    }

    /** The page's one result: later ones are dropped. */
    private fun sendResult(code: Int, errorName: String?, ext: String?) {
        receiver?.send(code, Bundle().apply {
            putString("error_name", errorName)
            putString("ext", ext)
        })
        receiver = null
    }
}
