package com.galnotra.sdk.webkit

/**
 * Uploads a local file that a page picked (FAU), answering the file's URL or an error.
 */
interface LLWebFileAccessHandler {
    fun uploadFile(path: String, callback: (url: String?, error: String?) -> Unit)
}
