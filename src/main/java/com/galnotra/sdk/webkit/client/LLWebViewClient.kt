package com.galnotra.sdk.webkit.client

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnotra.sdk.webkit.media.CodecUtils
import com.galnotra.sdk.webkit.media.WebMediaType
import com.galnotra.sdk.webkit.media.WebMediaUtils
import java.io.FileInputStream

open class LLWebViewClient : WebViewClient() {

    val TAG = "LLWebViewClient"

    /**
     * Whenever customClient is set, every override here consults it first.
     */
    var customClient: WebViewClient? = null

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String?
    ): Boolean {
        val destUrl = url
        Log.d(TAG, "shouldOverrideUrlLoading: $destUrl, customClient=$customClient")
        val context = view.context
        // Returning false lets WebView load the URL itself, which is also the result when there is
        // no URL to route or no Context is available for starting activities.
        if (destUrl.isNullOrBlank() || context == null) {
            return false
        }
        // runCatching is inline, so the return true inside it exits this method directly; any
        // exception, such as a malformed intent URI, yields false.
        return runCatching {
            if (customClient?.shouldOverrideUrlLoading(view, destUrl) == true) {
                return true
            }
            when {
                // The prefix check matches both http and https, which stay inside the WebView.
                destUrl.startsWith("http") -> false
                destUrl.startsWith("intent://") -> handleIntentUrl(context, view, destUrl)
                else -> handleCommunication(context, destUrl)
            }
        }.onFailure {
            Log.e(TAG, "shouldOverrideUrlLoading error!", it)
        }.getOrDefault(false)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        // The request-based overload delegates to the String overload, so both API levels share
        // one routing path; a null request is never overridden.
        return request?.let { shouldOverrideUrlLoading(view, request.url.toString()) } ?: false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        runCatching {
            Log.d(TAG, "onPageStarted: $url, customClient=$customClient")
            customClient?.onPageStarted(view, url, favicon)
            // Pages with other schemes are stopped only after customClient has been notified, so
            // it still sees the start event.
            if (!url.startsWith("http")) {
                view.stopLoading()
            }
        }.onFailure {
            Log.e(TAG, "onPageStarted error!", it)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        runCatching {
            Log.d(TAG, "onPageFinished: $url, customClient=$customClient")
            customClient?.onPageFinished(view, url)
            // Cookies are written to persistent storage after each finished page, so a session
            // survives the process being killed.
            CookieManager.getInstance().flush()
        }.onFailure {
            Log.e(TAG, "onPageFinished error!", it)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        return runCatching {
            // A non-null response from customClient wins; only a null from it, or a missing
            // customClient, reaches the local-file handling below.
            customClient?.shouldInterceptRequest(view, request) ?: run {
                val url = request.url.toString()
                Log.d(TAG, "shouldInterceptRequest: $url")
                // The URL carries an encoded content URI, which CodecUtils decodes and then
                // resolves to a local file.
                if (url.startsWith("parkjsbridge://")) {
                    val decodedContentUri = CodecUtils.decodeContentUri(url)

                    val contentUri = Uri.parse(decodedContentUri)
                    val context = view.context
                    val localFile = CodecUtils.uriToFile(context, contentUri)
                    if (localFile != null) {
                        Log.i(TAG, "本地图片路径：${localFile.absolutePath}")
                        // 返回本地文件的 InputStream
                        try {
                            val inputStream = FileInputStream(localFile)
                            // Only content that WebMediaUtils reports as Image is served with the
                            // image MIME type; every other result, including unrecognised media,
                            // is served as video.
                            if (WebMediaUtils.getMediaType(view.context, contentUri) == WebMediaType.Image) {
                                WebResourceResponse(WebMediaType.Image.mimeType, "UTF-8", inputStream)
                            } else {
                                WebResourceResponse(WebMediaType.Video.mimeType, "UTF-8", inputStream)
                            }
                        } catch (ex: Exception) {
                            Log.e(TAG, "Read local file error!", ex)
                            null
                        }
                    } else {
                        // 处理文件不存在的情况
                        null
                    }
                } else {
                    null
                }
            }
        }.onFailure {
            Log.e(TAG, "shouldInterceptRequest error!", it)
        }.getOrNull()
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        Log.e(TAG, "received error: $errorCode, desc: $description, failingUrl: $failingUrl")
        runCatching {
            customClient?.onReceivedError(view, errorCode, description, failingUrl)
        }.onFailure {
            Log.e(TAG, "onReceivedError error!", it)
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        Log.e(TAG, "received error: $error")
        runCatching {
            customClient?.onReceivedError(view, request, error)
        }.onFailure {
            Log.e(TAG, "onReceivedError error!", it)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse?
    ) {
        Log.e(TAG, "received http error: $errorResponse")
        runCatching {
            // Because onReceivedHttpError returns Unit, the elvis operator only reaches super when
            // customClient is null; the same holds for the SSL and unhandled-key handlers below.
            customClient?.onReceivedHttpError(view, request, errorResponse)
                ?: super.onReceivedHttpError(view, request, errorResponse)
        }.onFailure {
            Log.e(TAG, "onReceivedHttpError error!", it)
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
        Log.e(TAG, "received ssl error: $error")
        runCatching {
            // With no customClient, the base handler runs, and WebView's default response to an
            // SSL error is to cancel the load.
            customClient?.onReceivedSslError(view, handler, error)
                ?: super.onReceivedSslError(view, handler, error)
        }.onFailure {
            Log.e(TAG, "onReceivedSslError error!", it)
        }
    }

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
        return runCatching {
            // Here customClient's Boolean is used as given, super is used only when customClient
            // is null, and an exception means the key is not consumed.
            customClient?.shouldOverrideKeyEvent(view, event)
                ?: super.shouldOverrideKeyEvent(view, event)
        }.onFailure {
            Log.e(TAG, "shouldOverrideKeyEvent error!", it)
        }.getOrDefault(false)
    }

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
        runCatching {
            customClient?.onUnhandledKeyEvent(view, event)
                ?: super.onUnhandledKeyEvent(view, event)
        }.onFailure {
            Log.e(TAG, "onUnhandledKeyEvent error!", it)
        }
    }

    private fun handleIntentUrl(context: Context, webView: WebView, url: String): Boolean {
        // parseUri throws on a malformed URI; that exception reaches the caller's runCatching,
        // which returns false.
        val urlDecoded = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)

        return urlDecoded?.let {
            webView.stopLoading()

            // Only allow browsable activities to be opened from web content
            it.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing component and selector, together with the BROWSABLE category, stops page
            // content from targeting a specific non-browsable component.
            it.component = null
            it.selector = null

            // Check if app available for intent to start Activity
            if (context.packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(it)
            } else {
                // Fallback to default web url if app not available
                it.getStringExtra("browser_fallback_url")?.let { fallback -> webView.loadUrl(fallback) }
            }

            // Prevent webview from loading the URL
            true
        } ?: false
    }

    /**
     * 处理tel:/mailto:等通讯协议，拨打电话/发送邮件
     * @return true: 已处理 false: 非通讯协议
     */
    private fun handleCommunication(context: Context, url: String) : Boolean {
        if (url.startsWith("tel:")) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            // Check if there's an app available to handle this intent
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
            // The method returns true even when no dialer exists, so WebView never attempts to
            // load the tel: URL.
            return true
        } else if (url.startsWith("mailto:")) {
            // Everything after the seven-character mailto: prefix becomes the single recipient
            // entry, while the full URL is also set as the intent data.
            val emailAddress = arrayOf(url.substring("mailto:".length))
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse(url)
                putExtra(Intent.EXTRA_EMAIL, emailAddress)
            }
            // Check if there's an app available to handle this intent
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
            return true
        }
        // Any other scheme returns false, so WebView starts loading it, and onPageStarted then
        // stops it.
        return false
    }
}
