/*
 * Downloads a URL with OkHttp and stores the body in a new temporary file in the app's cache
 * directory. The asynchronous callback is bridged into a suspend function that resumes exactly
 * once. It resumes with a Result holding the file or the error, so download never throws to its
 * caller. One client, held in the companion, is shared by every instance.
 */
package com.galnotra.sdk.webkit.media

import android.content.Context
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class WebMediaDownloader {

    private val TAG = "WebMediaDownloader"

    companion object {
        /**
         * With zero idle connections allowed in the pool, connections are not kept for reuse
         * between downloads.
         */
        private val client = OkHttpClient.Builder()
            .connectionPool(
                ConnectionPool(
                    0,
                    1,
                    TimeUnit.MINUTES
                )
            ).build()
    }

    data class DownloadResult(val file: File)

    suspend fun download(context: Context, url: String): Result<DownloadResult> {
        return suspendCancellableCoroutine {
            try {
                val request = Request.Builder()
                    .url(url)
                    .build()
                val call = client.newCall(request)
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Network failures reach the caller as a failed Result rather than as an
                        // exception.
                        it.resume(Result.failure(e))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // runCatching turns every error below into a failed Result; for example, a
                        // 404 becomes "Unexpected response code 404". response.use closes the
                        // response on both paths.
                        val result = runCatching {
                            response.use { resp ->
                                if (!resp.isSuccessful) {
                                    throw IOException("Unexpected response code ${resp.code}")
                                }
                                val body = resp.body ?: throw IOException("Empty response body")
                                // Each download gets a new uniquely named file in cacheDir, and
                                // nothing here deletes it. It keeps the extension of the url, else
                                // of the response's type.
                                val suffix = WebMediaUtils.getSuffixName(url).takeIf { it.length > 1 }
                                    ?: body.contentType()?.let { t -> MimeTypeMap.getSingleton().getExtensionFromMimeType("${t.type}/${t.subtype}") }?.let { ".$it" }
                                // If neither the URL nor the content type gives a suffix, suffix
                                // is null, and createTempFile then uses ".tmp". For example, a URL
                                // with no extension served as "image/png" gets ".png".
                                val file = File.createTempFile("web_media", suffix, context.cacheDir)
                                body.byteStream().use { input ->
                                    file.outputStream().use { output -> input.copyTo(output) }
                                }
                                DownloadResult(file)
                            }
                        }
                        // This always runs after the response is closed, with either the file or
                        // the caught error.
                        it.resume(result)
                    }
                })
            } catch (e: Throwable) {
                // Setup errors, such as an invalid URL rejected by Request.Builder, are a failed Result too.
                Log.e(TAG, "download error!", e)
                it.resume(Result.failure(e))
            }
        }
    }
}
