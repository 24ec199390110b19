/*
 * Wraps WebView's chrome callbacks so an optional customClient sees progress, title and icon
 * events, and handles file-chooser requests itself when customClient does not claim them. For file
 * chooser requests, customClient is asked first; otherwise uiHandler is asked for media
 * permissions and, once they are granted, mediaChooser is expected to fill filePathCallback. All
 * handler fields are optional and can be set after construction, because each call reads them at
 * the moment it is made.
 */
package com.galnotra.sdk.webkit.client

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.galnotra.sdk.webkit.LLWebFileAccessHandler
import com.galnotra.sdk.webkit.LLWebUIHandler
import com.galnotra.sdk.webkit.bridge.getMediaPermissions
import com.galnotra.sdk.webkit.media.WebMediaChooser

class LLWebChromeClient : WebChromeClient() {

    var customClient: WebChromeClient? = null

    var uiHandler: LLWebUIHandler? = null

    var fileHandler: LLWebFileAccessHandler? = null

    var mediaChooser : WebMediaChooser? = null

    /**
     * Only customClient receives progress updates; the base implementation is not called.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        customClient?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        customClient?.onReceivedTitle(view, title)
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        customClient?.onReceivedIcon(view, icon)
    }

    override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
        super.onReceivedTouchIconUrl(view, url, precomposed)
        customClient?.onReceivedTouchIconUrl(view, url, precomposed)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>?>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        Log.d("LLWebChromeClient", "onShowFileChooser. fileChooserParams=$fileChooserParams")
        // A true result means customClient has taken ownership of filePathCallback, so this client
        // must not invoke it as well.
        if (customClient?.onShowFileChooser(
                webView,
                filePathCallback,
                fileChooserParams
            ) == true
        ) {
            return true
        }
        // Returning false with no uiHandler tells WebView the chooser was not handled, so this
        // client never touches filePathCallback.
        val uiHandler = this.uiHandler ?: return false
        // The permission check is asynchronous, so the lambda runs later; passing null to the
        // callback rejects the request, and the page's file input then receives no files.
        uiHandler.ensureFilePermissions(accept = getMediaPermissions()) { granted ->
            if (granted) {
                mediaChooser?.openJSInputChooser(
                    fileChooserParams,
                    filePathCallback
                )
            } else {
                // Reject all
                filePathCallback.onReceiveValue(null)
            }
        }
        return true
    }
}
