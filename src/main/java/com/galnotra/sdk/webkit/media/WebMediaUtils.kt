/*
 * Reads the size, file extension, display name and EXIF orientation of images and videos, copies
 * files into the shared gallery, and downscales images into the app cache. The content-URI image
 * path queries MediaStore first, decodes the bitmap when the width or height is blank, then reads
 * orientation through queryImageOrientation. Every orientation code goes through convertOri2Str,
 * which turns it into "up", "down", "left", "right" or an empty string. insertMedia picks a plain
 * file copy below Android Q and a MediaStore insert plus stream copy from Q on. compressImage
 * turns a URI into a file through CodecUtils, and only images are scaled and written out as PNG.
 */
package com.galnotra.sdk.webkit.media

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import androidx.loader.content.CursorLoader
import com.galnotra.sdk.webkit.utils.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object WebMediaUtils {
    private const val TAG ="WebMediaUtils"

    fun getSuffixName(urlStr: String): String {
        return try {
            val uri = Uri.parse(urlStr)
            val lastName = uri.lastPathSegment
            val lastIndex = lastName?.lastIndexOf('.') ?: -1
            val suffixName = if (lastIndex >= 0) {
                lastName!!.substring(lastIndex + 1)
            } else {
                ""
            }
            ".$suffixName"
        } catch (e: Exception) {
            e.printStackTrace()
            ".jpg"
        }
    }

    /**
     * Decides only from the resolver's MIME type prefix: "image/png" gives Image and "video/mp4"
     * gives Video. An unknown or null type gives Unknown. A null uri throws at the !! before any
     * lookup.
     */
    fun getMediaType(context: Context, uri: Uri?): WebMediaType {
        val contentResolver: ContentResolver = context.contentResolver
        val mimeType: String? = contentResolver.getType(uri!!)
        // 判断媒体类型
        if (mimeType != null) {
            return if (mimeType.startsWith("image/")) {
                WebMediaType.Image
            } else if (mimeType.startsWith("video/")) {
                WebMediaType.Video
            } else {
                WebMediaType.Unknown
            }
        }
        return WebMediaType.Unknown
    }

    /**
     * Returns null only when the resolver query gives no cursor. Cursor errors such as an empty
     * result are logged, and the values read so far are kept.
     */
    fun getImageInfo(context: Context, uri: Uri): WebMediaInfo? {
        val projection = arrayOf(
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
        )
        context.contentResolver.query(
            uri,
            projection,
            null,
            null,
            null,
        )?.use {
            var fileName = ""
            var width: String? = null
            var height: String? = null
            try {
                it.moveToFirst()
                var idx = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                fileName = it.getString(idx)
                idx = it.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                width = it.getString(idx)
                idx = it.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                height = it.getString(idx)
            } catch (e: Throwable) {
                Log.w(TAG, "getImageInfo: query error", e)
            }
            // 如果 MediaStore 的宽高为空，就手动查询
            if (width.isNullOrBlank() || height.isNullOrBlank()) {
                val size = getBitmapSize(context, uri)
                if (size != null) {
                    width = size.width.toString()
                    height = size.height.toString()
                }
            }
            val suffixName = getSuffixName(fileName)
            // Orientation comes from a second, separate read of the same URI.
            val ori = queryImageOrientation(context, uri)
            // A blank width or height falls back to 0. Note that "".toInt() would throw, so the
            // size fallback above must fill both values first.
            return WebMediaInfo(width?.toInt() ?: 0, height?.toInt() ?: 0, suffixName, fileName, ori)
        }
        return null
    }
    /**
     * Reads the video width and height from the file's metadata and uses an empty orientation
     * string. Missing width or height metadata fails at the !!, is caught, and makes the method
     * return null.
     */
    fun queryVideoInfo(context: Context, file: File): WebMediaInfo? {
        var mmr: MediaMetadataRetriever? = null
        try {
            mmr = MediaMetadataRetriever()
            mmr.setDataSource(file.absolutePath)
            val width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val title = file.name
            val formatStr = getFileExtension(file)
            return WebMediaInfo(width!!.toInt(), height!!.toInt(), formatStr, title, "")
        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            // Runs on both the success path and the failure path, so the retriever is always
            // released.
            try {
                mmr?.release()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }

    /**
     * Always returns an info object. If EXIF reading fails, the orientation is "" and the
     * dimensions still come from the bounds decode.
     */
    fun getImageInfo(file: File): WebMediaInfo {
        val options = BitmapFactory.Options()
        // Only the header is parsed, with no pixel allocation. If the file can't be decoded,
        // outWidth and outHeight come back as -1, and those values are passed on.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        return try {
            val exif = ExifInterface(file.absolutePath)
            val orientation =
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            Log.d(TAG, "getImageInfo: orientation $orientation")
            val width: Int = options.outWidth
            val height: Int = options.outHeight
            val formatStr = getFileExtension(file)
            val title: String = file.name
            val ori = convertOri2Str(orientation)
            WebMediaInfo(width, height, formatStr, title, ori)
        } catch (exception: Exception) {
            exception.printStackTrace()
            val width: Int = options.outWidth
            val height: Int = options.outHeight
            val formatStr = getFileExtension(file)
            val title: String = file.name
            WebMediaInfo(width, height, formatStr, title, "")
        }
    }
    /**
     * Decodes the full bitmap just to read its size. The method returns null when the stream can't
     * be opened, or when decoding fails and the property access on the null bitmap throws, because
     * every Throwable is caught.
     */
    private fun getBitmapSize(context: Context, uri: Uri) :Size? {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                Size(bitmap.width, bitmap.height)
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * From Android N on, EXIF is read straight from the content stream. On older versions, the
     * file path comes from the DATA column through a CursorLoader that runs synchronously on the
     * calling thread. The two branches use different defaults, UNDEFINED and NORMAL, but both map
     * to "up".
     */
    private fun queryImageOrientation(context: Context, uri: Uri) :String {
        var orientation = ExifInterface.ORIENTATION_UNDEFINED

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                context.contentResolver.openInputStream(uri)?.use {
                    val attr = ExifInterface.BITS_PER_SAMPLE_RGB
                    val exif = ExifInterface(it)
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                }
            } catch (e: Throwable) {
                // 读取失败时保持默认方向
            }
        } else {
            try {
                val projection = arrayOf(MediaStore.MediaColumns.DATA)
                val cursorLoader = CursorLoader(context, uri, projection, null, null, null)
                cursorLoader.loadInBackground()?.use {
                    val column_index: Int = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                    it.moveToFirst()
                    val imagePath = it.getString(column_index)
                    val exif = ExifInterface(imagePath)
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
        return convertOri2Str(orientation)
    }

    /**
     * Returns the text after the last dot, keeping its case. "photo.JPG" gives "JPG", "archive."
     * gives "", and ".hidden" gives "hidden".
     */
    private fun getFileExtension(file: File): String {
        val fileName = file.name
        val dotIndex = fileName.lastIndexOf('.')
        if (dotIndex != -1 && dotIndex < fileName.length - 1) {
            val ext = fileName.substring(dotIndex + 1)
            if (TextUtils.isEmpty(ext).not()) {
                return ext
            }
        }
        return ""
    }

    /**
     * Returns false when the file doesn't exist, when the type is neither Image nor Video on Q and
     * later, when the insert gives no URI, or when the copy throws. The MIME type falls back to
     * type.mimeType only when the lowercased extension is unknown.
     */
    fun insertMedia(context: Context, resource: File, type: WebMediaType): Boolean {
        // The file's own type (the media store refuses the chooser's "image/*").
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(resource).lowercase()) ?: type.mimeType
        val resourceName = resource.name
        return try {
            if (!resource.exists()) {
                return false
            }
            // Below Q, the file is copied directly into a public directory, images go to Pictures
            // rather than DCIM, and Unknown types also go to Movies.
            if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                saveFileToGallery(resource, type)
                return true
            } else {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, resourceName)
                val contentResolver = context.contentResolver
                val uri: Uri? = when (type) {
                    WebMediaType.Image -> {
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType)
                        values.put(
                            MediaStore.Images.ImageColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DCIM
                        )
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    }
                    WebMediaType.Video -> {
                        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType)
                        values.put(
                            MediaStore.Video.VideoColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_MOVIES
                        )
                        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                    }
                    else -> null
                }
                if (uri == null) {
                    return false
                }
                // 写入
                try {
                    contentResolver.openOutputStream(uri).use { outputStream ->
                        FileInputStream(resource).use { inputStream ->
                            android.os.FileUtils.copy(inputStream, outputStream!!)
                        }
                    }
                } catch (e: Exception) {
                    // Removes the row that was just inserted, so a failed copy does not leave an
                    // empty gallery entry. The exception is then rethrown to the outer catch,
                    // which returns false.
                    contentResolver.delete(uri, null, null)
                    throw e
                }
                Log.d(TAG, "insertMedia: finish Q")
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The destination keeps the source file name. The directory is created first because it may
     * not exist on the device.
     */
    private fun saveFileToGallery(file: File, type: WebMediaType) {
        // 选择公共文件夹
        val publicDir = if (type == WebMediaType.Image) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        }

        // 创建目录
        if (!publicDir.exists()){
            publicDir.mkdirs()
        }
        val destFile = File(publicDir, file.name)
        // 复制文件
        FileUtils.copyFile(file, destFile)

    }
    /**
     * The mediaType string is compared with WebMediaType.Image.type. Any other value returns the
     * resolved file unchanged. A failed resolution or any exception gives null.
     */
    fun compressImage(context: Context, uri: String, quality: String, mediaType :String): File? {
        return try {
            val uri = Uri.parse(uri)
            val srcFile = CodecUtils.uriToFile(context, uri)
            if (srcFile == null)  {
                null
            } else if (WebMediaType.Image.type == mediaType) {
                compressBitmapFile(context, srcFile, quality)
            } else{
                srcFile
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * Maps the quality keyword to a scale factor. For example, a 4000x3000 image at "medium"
     * becomes 2800x2100, and at "low" a 1080x1920 image becomes 540x960. An unrecognised keyword
     * returns the original file, but only after the full decode below has already run.
     */
    private fun compressBitmapFile(context: Context, imgFile: File?, quality: String): File? {
        if (imgFile == null || !imgFile.exists() || imgFile.length() <= 0L) {
            return null
        }
        Log.d(TAG, "before compress: original ${imgFile.length()}, name = ${imgFile.name}")
        val options = BitmapFactory.Options()
        // A null bitmap here makes the width access below throw. compressImage catches that and
        // returns null.
        val bitmap = BitmapFactory.decodeFile(imgFile.absolutePath, options)

        val width = bitmap.width
        val height = bitmap.height
        var scale = 1.0
        when (quality) {
            "high" -> {
                scale = 0.9
            }
            "medium" -> {
                scale = 0.7
            }
            "low" -> {
                scale = 0.5
            }
            else -> {
                return imgFile
            }
        }
        val newWidth = (width * scale).toInt()
        val newHeight = (height * scale).toInt()

        // With filtering off, the scaling uses nearest-neighbour sampling instead of bilinear
        // smoothing.
        val compressedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
        return bitmapToFile(context, compressedBitmap, imgFile.name)

    }
    /**
     * Writes into the cache directory under the source name, replacing any earlier cached file
     * with that name.
     */
    private fun bitmapToFile(context: Context,bitmap: Bitmap, fileName: String) : File {
        val cacheDir = context.cacheDir // 或 context.externalCacheDir
        val file = File(cacheDir, fileName)
        try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        //将bitmap转换为byte[]
        val bos = ByteArrayOutputStream()
        //参数：png格式，0质量，输出流
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)
        val bitmapData = bos.toByteArray()

        // 创建一个新的输出流
        try {
            FileOutputStream(file).use { fos ->
                fos.write(bitmapData)
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
        Log.d(TAG, "after compress: original ${file.length()}, name = ${file.name}")
        return file
    }
    /**
     * The mirrored, transposed and transverse EXIF codes fall to the empty-string branch.
     */
    private fun convertOri2Str(orientation: Int):String {
        return when (orientation) {
            ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.ORIENTATION_NORMAL -> {
                "up"
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                "down"
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                "left"
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                "right"
            }
            else -> {
                ""
            }
        }
    }
}
