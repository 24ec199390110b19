package com.galnotra.sdk.common.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    private const val TAG = "BitmapUtils"
    private const val SAVE_DIR = "lilith_sdk_images"

    /**
     * Opens the gallery to pick one image; the result comes to onActivityResult with requestCode.
     */
    @JvmStatic
    fun startImagePicker(activity: Activity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The file path of an image uri: the path of a file uri, or the media store's data column of a
     * content uri; null when it has none.
     */
    @JvmStatic
    fun getRealPathFromUri(activity: Activity?, uri: Uri?): String? {
        if (activity == null || uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        return try {
            @Suppress("DEPRECATION")
            val column = MediaStore.Images.Media.DATA
            activity.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getRealPathFromUri failed", e)
            null
        }
    }

    /**
     * Saves the bitmap as a PNG in the app's files and returns its path, or null when it can't be
     * written.
     */
    @JvmStatic
    fun saveBitmapToLocalPath(bitmap: Bitmap, context: Context?): String? {
        if (context == null) return null
        return try {
            val dir = File(context.filesDir, SAVE_DIR).apply { mkdirs() }
            val file = File(dir, "img_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            LLog.w(TAG, "saveBitmapToLocalPath failed", e)
            null
        }
    }
}
