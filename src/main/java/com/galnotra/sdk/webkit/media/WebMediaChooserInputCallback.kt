/*
 * Passes the files picked for a page's file input through each result interceptor in turn, then
 * gives the result to the pending file-path callback once and clears it.
 */
package com.galnotra.sdk.webkit.media

import android.net.Uri
import android.util.Log

internal suspend fun WebMediaChooser.callbackForJSInputChoose(uris: Array<Uri>) {
    val resultInterceptors = _resultInterceptors
    // A throwing interceptor is logged and skipped, so its input goes on to the next interceptor.
    val results: Array<Uri> = resultInterceptors.fold(uris) { current, interceptor ->
        try {
            interceptor.intercept(current)
        } catch (e: Throwable) {
            Log.e(TAG, "callbackForJSUrlChoose intercept error", e)
            current
        }
    }
    _filePathCallback?.onReceiveValue(results)
    _filePathCallback = null
}
