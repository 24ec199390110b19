/*
 * Stateless file helpers that read text, drawables, JSON and Properties from raw resources, assets
 * and disk, copy resources or files to paths, measure directory trees, probe URLs and resolve
 * content URIs to file paths. Most methods catch their exceptions and report failure as null,
 * false or an empty string instead of throwing. Text from raw resources and assets goes through
 * one private stream reader that joins lines and closes the stream. The two copy-to-path methods
 * share the same skip-if-same-size logic, and uriToFile relies on getMediaType to choose which
 * cursor column to read.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore

import com.galnotra.sdk.common.constant.MediaType

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.Properties

import org.json.JSONObject

object FileUtils {
    private const val TAG = "FileUtils"
    /**
     * Chunk size for the read/write loops in copyRawToPath and copyAssetToPath.
     */
    private const val BUFFER_SIZE = 8096

    /**
     * Returns the entry with the oldest lastModified time, and it may be a subdirectory as well as
     * a file; returns null when dir is null, missing or not a directory, when listFiles gives
     * null, or when the directory is empty, because minByOrNull yields null then.
     */
    fun getFirstFile(dir: File?): File? {
        return if (dir == null || !dir.exists() || !dir.isDirectory) {
            null
        } else dir.listFiles()?.filter {
            it != null && it.exists()
        }?.minByOrNull {
            it.lastModified()
        }
    }

    /**
     * walk visits the root and every descendant top-down, so each directory's own File.length
     * value is added as well as each file's; a single file gives just its length and a null file
     * gives 0.
     */
    fun getFileSize(file: File?): Long {
        var size: Long = 0
        file?.walk()?.forEach {
            size += it.length()
        }
        return size
    }

    /**
     * readLine drops line terminators and '\n' is put only between lines, so "a\r\nb\n" becomes
     * "a\nb"; an exception mid-read keeps the text read so far, and a null stream gives "".
     */
    private fun readContentFromStream(stream: InputStream?): String {
        val content = StringBuilder()
        if (stream != null) {
            try {
                BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { reader ->
                    var first = true
                    var str: String?
                    while ((reader.readLine().also { str = it }) != null) {
                        if (!first) {
                            content.append('\n')
                        } else {
                            first = false
                        }
                        content.append(str)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return content.toString()
    }

    @JvmStatic
    fun readContentFromRaw(context: Context?, rawId: Int): String? {
        var ret: String? = null
        if (context != null) {
            try {
                ret = readContentFromStream(context.resources.openRawResource(rawId))
            } catch (e: Exception) {
                LLog.d(TAG, "readContentFromRaw fail", e)
            }
        }
        return ret
    }

    @JvmStatic
    fun readContentFromAsset(context: Context, path: String): String? {
        return try {
            val asset = context.assets.open(path)
            readContentFromStream(asset)
        } catch (e: Exception) {
            LLog.d(TAG, "readContentFromAsset fail", e)
            null
        }
    }

    /**
     * Setting the bitmap's density makes the BitmapDrawable scale it relative to the given density
     * rather than the decoder's default; an asset that does not decode as an image gives null.
     */
    @JvmStatic
    fun loadDrawableFromAsset(context: Context, path: String, density: Int): Drawable? {
        val stream = try {
            context.assets.open(path)
        } catch (e: Exception) {
            LLog.d(TAG, "loadDrawableFromAsset fail", e)
            return null
        }
        return try {
            stream.use {
                val bitmap = BitmapFactory.decodeStream(it)
                if (bitmap != null) {
                    bitmap.density = density
                    BitmapDrawable(context.resources, bitmap)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            LLog.d(TAG, "loadDrawableFromAsset fail", e)
            null
        }
    }

    /**
     * Returns false for a null context or file, a resource that cannot be opened, a file that
     * cannot be created or any I/O error.
     */
    fun copyRawToPath(context: Context?, rawId: Int, file: File?): Boolean {
        return if (context != null && file != null) {
            val stream = try {
                context.resources.openRawResource(rawId)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            try {
                stream.use { input ->
                    val size = input.available()
                    // The stream's available() count stands in for the resource size, so any
                    // existing file with that exact length counts as already copied and is kept.
                    if (file.exists()) {
                        // Same size means the file was already copied
                        if (file.length() == size.toLong()) {
                            // use is inline, so this return leaves copyRawToPath itself while use
                            // still closes the stream.
                            return true
                        }
                        file.delete()
                    }
                    file.parentFile?.mkdirs()
                    // If createNewFile returns false, nothing is written and the expression below
                    // yields false.
                    val create = file.createNewFile()
                    if (create && file.exists()) {
                        FileOutputStream(file).use {
                            val bytes = ByteArray(BUFFER_SIZE)
                            var cnt: Int
                            // read returns -1 at end of stream, which ends the loop; cnt limits
                            // each write to the bytes actually read.
                            while (input.read(bytes).also { read -> cnt = read } > 0) {
                                it.write(bytes, 0, cnt)
                            }
                        }
                    }
                    // A finished copy also ends here and returns true; false means the file
                    // could not be created.
                    create && file.exists()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else false
    }

    /**
     * Same flow as copyRawToPath, with the source opened by asset path; any null argument returns
     * false.
     */
    fun copyAssetToPath(context: Context?, assetpath: String?, file: File?): Boolean {
        return if (context != null && assetpath != null && file != null) {
            val stream = try {
                context.assets.open(assetpath)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            try {
                stream.use { input ->
                    val size = input.available()
                    if (file.exists()) {
                        // Same size means the file was already copied
                        if (file.length() == size.toLong()) {
                            return true
                        }
                        file.delete()
                    }
                    file.parentFile?.mkdirs()
                    val create = file.createNewFile()
                    if (create && file.exists()) {
                        FileOutputStream(file).use {
                            val bytes = ByteArray(BUFFER_SIZE)
                            var cnt: Int
                            while (input.read(bytes).also { read -> cnt = read } > 0) {
                                it.write(bytes, 0, cnt)
                            }
                        }
                    }
                    // A finished copy also ends here and returns true; false means the file
                    // could not be created.
                    create && file.exists()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else false
    }


    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "name" with no dot gives "name"
     * and "file." gives "".
     */
    fun getFileExtension(file: String?): String {
        return if (file.isNullOrEmpty()) {
            ""
        } else file.split(".").last()
    }

    @JvmStatic
    fun loadPropertiesFromFile(path: String?): Properties? {
        if (path == null) {
            return null
        }
        val file = File(path)
        if (!file.exists() || file.isDirectory) {
            return null
        }

        return try {
            val fis = FileInputStream(file)
            fis.use {
                Properties().apply {
                    load(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun exportPropertiesToFile(properties: Properties, path: String, append: Boolean) {
        val file = File(path)
        if (file.isDirectory) {
            return
        }
        try {
            if (!file.exists()) {
                val parentDirectory = file.parentFile
                if (parentDirectory != null && !parentDirectory.exists()) {
                    parentDirectory.mkdirs()
                }
                file.createNewFile()
            }

            if (!file.exists()) {
                return
            }

            FileOutputStream(file, append).use {
                properties.store(it, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Any exception while parsing the string, connecting or opening the input stream, including
     * from a null or malformed string, gives false.
     */
    fun fileIsExistInNetWork(urlStr: String?): Boolean {
        return try {
            val targetURL = URL(urlStr)
            // 获取连接
            val urlConnection = targetURL.openConnection()
            // 真正建立连接
            urlConnection.getInputStream().close()
            true
        } catch (e1: Exception) {
            e1.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun loadJSONFromAsset(context: Context, fileName: String): JSONObject? {
        try {
            context.assets.open(fileName).use { `is` ->
                val size = `is`.available()
                val buffer = ByteArray(size)
                `is`.read(buffer)

                val jsonString = String(buffer, charset =
                charset("UTF-8")
                )
                return JSONObject(jsonString)
            }

        } catch (ex: Exception) {
            LLog.e(TAG, "loadJSONFromAsset exception = $ex")
            return null
        }

    }

    @JvmStatic
    fun copyFile(srcFile: File, descFile: File) {
        try {
            FileInputStream(srcFile).use { fis ->
                FileOutputStream(descFile).use { fos ->
                    val buffer = ByteArray(1024)
                    var readCount: Int
                    while (fis.read(buffer).also { readCount = it } > 0) {
                        fos.write(buffer, 0, readCount)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun uriToFile(context: Context?, uri: Uri?): File? {
        if (context == null || uri == null) {
            return null
        }
        try {
            val type = getMediaType(context, uri)
            val filePathColumn =
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA)
            val cursor = context.contentResolver.query(uri, filePathColumn, null, null, null)
                ?: return null

            cursor.use {
                var columnIndex = 0
                if (type == MediaType.IMAGE) {
                    columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                } else if (type == MediaType.VIDEO) {
                    columnIndex = it.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                }
                // An empty cursor makes getString throw, and the catch below turns that into null.
                it.moveToFirst()
                val path = it.getString(columnIndex) ?: return null
                path.let {
                    return File(path)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * "image/png" maps to IMAGE, "video/mp4" to VIDEO, and "audio/mpeg" or a null type from the
     * resolver to UNKNOWN.
     */
    private fun getMediaType(context: Context, uri: Uri): MediaType {
        return context.contentResolver
            .getType(uri)?.run {
                when {
                    startsWith("image/") -> MediaType.IMAGE
                    startsWith("video/") -> MediaType.VIDEO
                    else -> MediaType.UNKNOWN
                }
            } ?: MediaType.UNKNOWN
    }
}
