/*
 * Streams a local file into an OkHttp request body in 8 KiB segments and reports upload progress
 * as a fraction from 0 to 1. Before each segment it checks the shared task's cancel and finished
 * flags and aborts by throwing IOException. Progress is kept in task.maxProgress, so callbacks
 * fire only when the fraction grows by at least 0.01 or reaches 1. Any non-IO failure is wrapped
 * in an IOException.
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
 * 上传进度包装体：
 * 写入时检查任务取消/结束状态，并按步长节流进度回调。
 */
internal class FauProgressRequestBodyV2(
    private val file: File,
    private val contentType: MediaType?,
    private val task: FauUploadTask,
    private val onProgress: (Float) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = file.length()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The length is read again at write time; for an empty or missing file it is 0, so no
        // progress is ever reported.
        val totalBytes = file.length()
        try {
            file.source().use { source ->
                val buffer = Buffer()
                var uploadedBytes = 0L

                while (true) {
                    // Checked before every read, so cancellation takes effect between segments,
                    // and a task that is already finished fails before any byte is sent.
                    if (task.cancelRequested || task.isFinished) {
                        throw IOException("fau task cancelled")
                    }

                    val bytesRead = source.read(buffer, SEGMENT_SIZE)
                    if (bytesRead == -1L) {
                        break
                    }

                    sink.write(buffer, bytesRead)
                    uploadedBytes += bytesRead
                    maybeNotifyProgress(uploadedBytes, totalBytes)
                }
            }
        } catch (error: IOException) {
            // Rethrown unchanged so the cancellation IOException keeps its own message instead of
            // being wrapped.
            throw error
        } catch (error: Exception) {
            throw IOException("fau write failed", error)
        }
    }

    private fun maybeNotifyProgress(
        uploadedBytes: Long,
        totalBytes: Long
    ) {
        if (totalBytes <= 0L) {
            return
        }

        val progress = (uploadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0F, 1F)
        // maxProgress lives on the task, so a repeated writeTo stays silent until it passes the
        // earlier peak.
        if (progress <= task.maxProgress) {
            return
        }
        // Example: with maxProgress 0.50, 0.505 is skipped and 0.51 is reported; 1.0 bypasses the
        // step check.
        if (progress < 1F && progress - task.maxProgress < THROTTLE_STEP) {
            return
        }

        task.maxProgress = progress
        onProgress(progress)
    }

    companion object {
        private const val SEGMENT_SIZE = 8 * 1024L
        private const val THROTTLE_STEP = 0.01F
    }
}
