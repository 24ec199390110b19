// Stands in for the EXIF helper of the Android camera samples (com.example.android.camera.utils, not a
// published library), which ImageViewerFragment calls: the matrix that turns a photo upright for its
// EXIF orientation tag.
package com.example.android.camera.utils

import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

/** The transformation that shows a photo with the given EXIF orientation upright; none for an unknown one. */
fun decodeExifOrientation(exifOrientation: Int): Matrix = Matrix().apply {
    when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> postScale(1f, -1f)
        ExifInterface.ORIENTATION_TRANSPOSE -> { postScale(-1f, 1f); postRotate(270f) }
        ExifInterface.ORIENTATION_TRANSVERSE -> { postScale(-1f, 1f); postRotate(90f) }
    }
}
