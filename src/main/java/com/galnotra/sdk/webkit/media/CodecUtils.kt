package com.galnotra.sdk.webkit.media

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object CodecUtils {

    const val ANDROID_FILE_PROTOCOL = "content://"
    const val JS_FILE_PROTOCOL = "parkjsbridge://"

    /** The addresses the user picked for a page (chooseMedia); only these are read back as local files. */
    val pickedUris: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun encodeContentUri(url: String?): String {
        if (url == null || url.isBlank()) {
            return ""
        }
        if (url.startsWith(ANDROID_FILE_PROTOCOL)) {
            return url.replace(ANDROID_FILE_PROTOCOL, JS_FILE_PROTOCOL)
        }
        return url
    }

    fun decodeContentUri(url: String?): String {
        if (url == null || url.isBlank()) {
            return ""
        }
        if (url.startsWith(JS_FILE_PROTOCOL)) {
            return url.replace(JS_FILE_PROTOCOL, ANDROID_FILE_PROTOCOL)
        }
        return url
    }

    fun uriToFile(context: Context, uri: Uri): File? {
        // The match is on the exact string form of the Uri, so the entry in pickedUris must be
        // spelled the same way.
        if (uri.toString() !in pickedUris) return null
        return try {
            val type = WebMediaUtils.getMediaType(context, uri)

            val proj = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA)

            context.contentResolver.query(uri, proj, null, null, null)?.use { cursor ->
                val columnIndex = when (type) {
                    // A media type other than Image or Video falls back to column 0 of the
                    // projection. Exceptions from the type lookup, the query or the cursor all end
                    // in the catch below and give null.
                    WebMediaType.Image -> cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    WebMediaType.Video -> cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                    else -> 0
                }
                cursor.moveToFirst()
                val path = cursor.getString(columnIndex) ?: ""
                File(path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun decodeUrl2Path(
        context: Context,
        url: String,
        mediaDownloader: WebMediaDownloader
    ): Result<String> {
        // Only a failed download produces a failure Result. Blank input and local addresses that
        // cannot be resolved succeed with an empty path.
        if (url.isBlank()) return Result.success("")
        // Bridge-encoded content URIs and file addresses are resolved locally; anything else is downloaded.
        if (url.startsWith(JS_FILE_PROTOCOL)) {
            val uri = Uri.parse(decodeContentUri(url))
            val file = uriToFile(context, uri)
            return file?.let { Result.success(it.absolutePath) } ?: Result.success("")
        }
        // A picked file's address (chooseMedia hands it over as it is) is the local file, if it can be read.
        if (url.startsWith("file://")) {
            // A file address is not checked against pickedUris, only for readability. Anything
            // unreadable gives an empty path.
            return Result.success(Uri.parse(url).path?.let { File(it) }?.takeIf { it.canRead() }?.absolutePath ?: "")
        }
        return mediaDownloader.download(context, url).map { data ->
            data.file.absolutePath
        }
    }
}
