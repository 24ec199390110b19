/*
 * Shows a re-verification web page in a full-screen web activity with its header hidden and its
 * root and web view transparent, so the page appears over whatever lies behind it. The page
 * reports success by calling the injected JS method reVerifySuccess, which sends RESULT_OK through
 * the ResultReceiver passed in the intent extra resultReceiver. Load failures open a retry alert
 * that reloads the web view. The back key is ignored, so the page cannot be dismissed that way.
 */
package com.galnotra.sdk.base.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import com.galnotra.sdk.R
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

class AccountVerificationActivity : FullScreenWebActivity() {

    private var resultReceiver: ResultReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a page to load the browser has already finished, before its views were made.
        if (isFinishing) return
        // Null when the extra is missing or is not a ResultReceiver; the JS callback then sends
        // nothing.
        resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver
        header.visibility = View.GONE
        webView?.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = mRootView.layoutParams as FrameLayout.LayoutParams
        // Clears the gravity of the root view within its FrameLayout parent.
        layoutParams.gravity = Gravity.NO_GRAVITY
        mRootView.layoutParams = layoutParams
        mRootView.setBackgroundColor(Color.TRANSPARENT)
        injectJSMethod("reVerifySuccess", JSBridgeFunc { _, _, _ ->
            resultReceiver?.send(Activity.RESULT_OK, null)
        })
    }

    override fun onReceiveError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        showError(view)
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse?
    ) {
        // Only main-frame HTTP errors raise the alert, so failing subresources such as images are
        // ignored, whereas onReceiveError above alerts for every error it receives.
        if (request.isForMainFrame) {
            showError(view)
        }
    }

    /**
     * Show error when webview Error
     * @param view
     * webview
     */
    private fun showError(view: WebView) {
        Alert.Builder(this)
            .setTitle(R.string.lilith_sdk_network_connect_failed)
            .setMessage(R.string.lilith_sdk_internet_issues)
            .setPositiveButton(R.string.lilith_sdk_retry) { _, _ -> view.reload() }
            .show()
    }

    override fun onBackPressed() {
        // no-op
    }
}
