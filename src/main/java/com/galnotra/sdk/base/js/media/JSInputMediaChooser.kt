/*
 * One pending WebView callback is held between showFileChooser and onActivityResult, and each
 * callback is answered exactly once: with the picked Uris, an empty array on cancel or start
 * failure, or an empty array when a newer chooser replaces it. The host activity must forward
 * results, which are matched by REQUEST_CODE.
 */
package com.galnotra.sdk.base.js.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.galnotra.sdk.common.util.LLog

/**
 * The file chooser of a page's <input type="file"> in the full-screen browser: it opens the
 * system picker for the input's types and hands the picked files (none when cancelled) to the page.
 */
class JSInputMediaChooser {

    private var callback: ValueCallback<Array<Uri>>? = null

    fun showFileChooser(activity: Activity, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        // An earlier chooser still waiting is answered with no files, so that input is not left
        // hanging.
        this.callback?.onReceiveValue(arrayOf())
        this.callback = callback
        val intent = params?.createIntent()
            ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        try {
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: Exception) {
            LLog.e(TAG, "no file picker", e)
            // The field is cleared before answering, so a stray later result cannot call this
            // callback again.
            this.callback = null
            callback?.onReceiveValue(arrayOf())
        }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val clip = data?.clipData
        val uris = when {
            resultCode != Activity.RESULT_OK || data == null -> arrayOf()
            // A multi-selection arrives in clipData; three picked items give an array of three
            // Uris. A single pick uses data.data, or an empty array when that is null.
            clip != null -> Array(clip.itemCount) { clip.getItemAt(it).uri }
            else -> listOfNotNull(data.data).toTypedArray()
        }
        callback?.onReceiveValue(uris)
        callback = null
    }

    companion object {
        private const val TAG = "JSInputMediaChooser"
        const val REQUEST_CODE = 20001
    }
}
