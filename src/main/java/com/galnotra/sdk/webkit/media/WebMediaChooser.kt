package com.galnotra.sdk.webkit.media

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Picks media for a page: for an `<input type=file>` (results to the WebView's file callback) or
 * for the bridge's chooseMedia (one content URI). Each result passes the interceptors in order.
 * Built while the activity is being created, as it registers for activity results.
 */
class WebMediaChooser(private val activity: ComponentActivity) {

    internal val TAG = "WebMediaChooser"

    fun interface ResultInterceptor {
        fun intercept(uris: Array<Uri>): Array<Uri>
    }

    internal val _resultInterceptors = mutableListOf<ResultInterceptor>()
    internal var _filePathCallback: ValueCallback<Array<Uri>?>? = null
    internal var _urlChooseCallback: ((Uri?) -> Unit)? = null

    private val inputLauncher =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uris = if (result.resultCode == Activity.RESULT_OK) {
                WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                    ?: result.data?.clipData?.let { c -> Array(c.itemCount) { c.getItemAt(it).uri } }
            } else null
            if (uris == null) {
                _filePathCallback?.onReceiveValue(null)
                _filePathCallback = null
            } else {
                activity.lifecycleScope.launch { callbackForJSInputChoose(uris) }
            }
        }

    private val urlLauncher =
        activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            activity.lifecycleScope.launch { callbackForUrlChoose(uri) }
        }

    fun openJSInputChooser(
        fileChooserParams: WebChromeClient.FileChooserParams,
        filePathCallback: ValueCallback<Array<Uri>?>
    ) {
        // A chooser still open is answered empty first, as the page waits for one answer per input.
        _filePathCallback?.onReceiveValue(null)
        _filePathCallback = filePathCallback
        inputLauncher.launch(fileChooserParams.createIntent())
    }

    /** Picks one item of the MIME type (such as "image/\*") for the bridge. */
    fun chooseUrl(mimeType: String, callback: (Uri?) -> Unit) {
        _urlChooseCallback = callback
        urlLauncher.launch(mimeType)
    }
}
