/*
 * Streams a file as an OkHttp request body and reports progress as it goes. contentLength is the
 * file's length. writeTo moves the file through an okio Buffer into the sink. After each write it
 * passes the bytes sent so far and the file length to the listener.
 */
package com.galnotra.sdk.gamekit.fau

import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.source

/**
 * 给 [RequestBody] 包一层进度回调：边写边回调。
 *
 * - [contentLength] 由底层 [file] 直接给出。
 */
class FauProgressRequestBody(
    private val file: File,
    private val contentType: MediaType?,
    private val listener: ProgressListener,
) : RequestBody() {
    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        try {
            val source = file.source()
            source.use {
                val buffer = Buffer()
                var totalSize = 0L
                while (true) {
                    // 分段读入 buffer 后写入 sink。
                    val readSize = it.read(buffer, 2048L)
                    if (readSize == -1L) {
                        break
                    }
                    sink.write(buffer, readSize)
                    totalSize += readSize
                    // 通知 listener。
                    listener.onProgress(totalSize, file.length())
                }
            }
        } catch (io: IOException) {
            // IOException 原样向上抛出。
            throw io
        } catch (e: Exception) {
            // Any exception other than IOException is wrapped, so writeTo only throws IOException.
            throw IOException("reason is ", e)
        }
    }
}
