/*
 * Gives a single chosen URL, wrapped as a one-element array, to each interceptor in turn. The
 * first entry then goes to the pending URL callback, which is cleared after one call. A null URL
 * skips the interceptors, and an empty final array yields null.
 */
package com.galnotra.sdk.webkit.media

import android.net.Uri
import android.util.Log

internal suspend fun WebMediaChooser.callbackForUrlChoose(url: Uri?) {
    val interceptors = _resultInterceptors
    if (url == null) {
        _urlChooseCallback?.invoke(null)
        _urlChooseCallback = null
    } else {
        var uris = arrayOf(url)
        interceptors.forEach {
            try {
                uris = it.intercept(uris)
            } catch (e: Throwable) {
                Log.e(TAG, "callbackForUrlChoose intercept error", e)
            }
        }
        _urlChooseCallback?.invoke(uris.getOrNull(0))
        _urlChooseCallback = null
    }
}
