package com.galnotra.sdk.base.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import com.galnotra.sdk.R
import com.galnotra.sdk.base.js.JSBridgeBaseFunction
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.common.AndroidBug5497Workaround

class AccountVerificationActivity : SDKFullScreenBrowserActivity() {

    private var resultReceiver: ResultReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidBug5497Workaround.assistActivity(this)
        // With as?, a missing or wrong-typed extra leaves resultReceiver null, so reVerifySuccess
        // reports nothing.
        resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver
        header.visibility = View.GONE
        mViewBrowserView.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = mRootView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.NO_GRAVITY
        mRootView.layoutParams = layoutParams
        setBackgroundColor(Color.TRANSPARENT)

    }

    override fun setContentViewMargin(rect: Rect?) {
        // The given rect is ignored, so the content always has zero margins.
        super.setContentViewMargin(Rect())
    }

    override fun onWebViewReceivedError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Every load error shows the alert, and Retry reloads the page.
        showError(view)
    }

    override fun onWebViewReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        // Only main-frame HTTP errors show the alert, so failed sub-resources are ignored.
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
            .setPositiveButton(R.string.lilith_sdk_retry) { _, _ -> mViewBrowserView.reload() }
            .show()
    }

    override fun onCreateJSBridge(): JSBridgeBaseFunction = MyJSBridge(this, orientation)

    /**
     * Back is swallowed, so the user can't leave this screen with the back button.
     */
    override fun onBackPressed() {
        // no-op
    }

    private inner class MyJSBridge(activity: Activity, orientation: Int) :
        JSBridgeBaseFunction(activity, orientation) {
        @JavascriptInterface
        fun reVerifySuccess(args: String?) {
            // Only RESULT_OK is sent, with no data, and the activity is not finished here.
            resultReceiver?.send(Activity.RESULT_OK, null)
        }
    }
}
