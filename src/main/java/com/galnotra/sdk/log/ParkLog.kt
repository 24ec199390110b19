package com.galnotra.sdk.log

import android.content.Context
import com.galnotra.sdk.httpkit.OkHttpDefaults
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The SDK's offline log (xlog): lines are buffered in memory and written to one file a day under
 * files/xlog by flush (or once the buffer passes 16 KB); zipLog packs every log file into
 * <external files>/park/<name>.zip, and uploadZipLog PUTs that zip to an upload address. Nothing is kept
 * before init.
 */
object ParkLog {
    private const val FLUSH_BYTES = 16 * 1024

    private var logDir: File? = null
    private var zipDir: File? = null
    private val buffer = StringBuilder()

    @Synchronized
    fun init(context: Context) {
        logDir = File(context.filesDir, "xlog").apply { mkdirs() }
        // where the support page's bridge (PSPJsBridge) looks for the zip it offers for upload
        zipDir = File(context.getExternalFilesDir("") ?: context.filesDir, "park").apply { mkdirs() }
    }

    fun v(tag: String?, msg: String?) = write('V', tag, msg)

    fun d(tag: String?, msg: String?) = write('D', tag, msg)

    fun i(tag: String?, msg: String?) = write('I', tag, msg)

    fun w(tag: String?, msg: String?) = write('W', tag, msg)

    fun e(tag: String?, msg: String?) = write('E', tag, msg)

    fun e(tag: String?, msg: String?, tr: Throwable?) =
        write('E', tag, if (tr == null) msg else "$msg\n" + StringWriter().also { tr.printStackTrace(PrintWriter(it)) })

    @Synchronized
    private fun write(level: Char, tag: String?, msg: String?) {
        logDir ?: return
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        buffer.append(time).append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n')
        if (buffer.length >= FLUSH_BYTES) flush()
    }

    @Synchronized
    fun flush() {
        val dir = logDir ?: return
        if (buffer.isEmpty()) return
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        File(dir, "park_$day.xlog").appendText(buffer.toString())
        buffer.setLength(0)
    }

    /** The zip of every log file, or null before init or when nothing was logged. */
    fun zipLog(context: Context, fileName: String?): File? {
        flush()
        val files = logDir?.listFiles()?.filter { it.isFile }.orEmpty()
        val dir = zipDir ?: return null
        if (files.isEmpty()) return null
        val zip = File(dir, "${fileName ?: "xlog"}.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            for (file in files) {
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip
    }

    /** Uploads the zip that zipLog made under [fileName] (made now when missing) with a PUT to [uploadUrl]. */
    fun uploadZipLog(context: Context, uploadUrl: String?, fileName: String?, callback: OnXLogUploadCallback) {
        val zip = zipDir?.let { File(it, "${fileName ?: "xlog"}.zip") }?.takeIf { it.exists() } ?: zipLog(context, fileName)
        if (zip == null || uploadUrl.isNullOrEmpty()) return callback.onUploadFinish(false)
        val request = Request.Builder().url(uploadUrl).put(zip.asRequestBody("application/zip".toMediaType())).build()
        OkHttpDefaults.defaultClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onUploadFinish(false)

            override fun onResponse(call: Call, response: Response) = response.use { callback.onUploadFinish(it.isSuccessful) }
        })
    }
}
