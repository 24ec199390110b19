/*
 * Finds a QR code in an image, given either as a content URI or as a Bitmap. The URI path decodes
 * the image downscaled by a power of two and passes it to the Bitmap path. That path turns the
 * pixels into luminance, binarizes them and runs the QR reader. A failure at any step gives null.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads a QR code from a picture, such as one picked from the album.
 */
object QRCodeDecoder {
    private const val TAG = "QRCodeDecoder"
    private const val MAX_SIDE = 1024

    /**
     * The QR code in the image at uri, or null when the image can't be read or holds none.
     */
    fun decode(context: Context, uri: Uri): Result? {
        val bitmap = loadBitmap(context, uri) ?: return null
        return decode(bitmap)
    }

    fun decode(bitmap: Bitmap): Result? {
        val width = bitmap.width
        val height = bitmap.height
        // One ARGB int per pixel, row after row with a stride of width.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        return try {
            QRCodeReader().decode(binaryBitmap, mapOf(DecodeHintType.TRY_HARDER to true))
        } catch (e: NotFoundException) {
            null
        } catch (e: Exception) {
            LLog.w(TAG, "decode failed", e)
            null
        }
    }

    private fun loadBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds set, only the size is read into bounds and no pixels are
            // decoded, which is why the stream is opened a second time below.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // A 4000x3000 image takes sample 1, 2 and then 4, where 1000 and 750 are both within
            // MAX_SIDE, so it decodes at a quarter of each side.
            while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                sample *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            LLog.w(TAG, "loadBitmap failed", e)
            null
        }
    }
}
