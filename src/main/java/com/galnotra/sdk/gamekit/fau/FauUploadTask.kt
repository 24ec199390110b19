/*
 * Tracks one upload task: the OkHttp call currently doing the work, the temporary files to delete
 * afterwards, and a cancel flag, and it makes sure the finish callback is delivered at most once.
 * Callers install each call with installCall, push progress through postProgress, and end the task
 * with finishOnce. finishOnce cancels the call, deletes the temp files, drops the task from
 * FauUploadTaskRegistry and posts onFinish to the UI thread. After that, a tombstone left in
 * callRef makes any later installed call cancel itself.
 */
package com.galnotra.sdk.gamekit.fau

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okio.Timeout

/**
 * v2 fau 单任务上下文
 *
 * 生命周期语义：onFinish 一任务一次（[finished] CAS）。
 */
class FauUploadTask(
    val taskId: String = UUID.randomUUID().toString(),
    val requestId: String = UUID.randomUUID().toString(),
) {
    private val finished = AtomicBoolean(false)
    /**
     * Holds the current call, or TOMBSTONE once the task is cancelled or finished; null before the
     * first call is installed.
     */
    private val callRef = AtomicReference<Call?>(null)
    private val tmpFiles = mutableListOf<File>()

    @Volatile
    var cancelRequested: Boolean = false
        private set

    /** 业务侧进度回调的最大进度 */
    @Volatile
    var maxProgress: Float = 0f

    /** 是否已交付 finish */
    @Volatile
    private var finishDelivered: Boolean = false

    /** 业务侧 onFinish 回调引用 */
    @Volatile
    var pendingFinishCallback: FauUploadV2Callback? = null

    val isFinished: Boolean get() = finished.get()

    @Synchronized
    fun addTmpFile(file: File) {
        tmpFiles.add(file)
    }

    /**
     * 安装底层 OkHttp Call。若任务已被 cancel（tombstone），直接 cancel 该 call。
     */
    fun installCall(call: Call) {
        // Retries when another thread changes callRef between the read and the compare-and-set; a
        // call arriving after the tombstone is cancelled instead of stored, so it cannot outlive
        // the task.
        while (true) {
            val cur = callRef.get()
            if (cur === TOMBSTONE) {
                call.cancel()
                return
            }
            if (callRef.compareAndSet(cur, call)) return
        }
    }

    /** 标记已 cancel：写 tombstone 得到旧 call，主动 cancel */
    fun tombstoneAndCancelCall() {
        val old = callRef.getAndSet(TOMBSTONE)
        if (old != null && old !== TOMBSTONE) {
            old.cancel()
        }
    }

    /**
     * 抛独立 UI runnable 推送进度，且进度推送前校验 finished / finishDelivered。
     */
    fun postProgress(progress: Float, callback: FauProgressCallback?) {
        if (callback == null) return
        if (finished.get()) return
        // The runnable re-checks finishDelivered because it may run after the finish runnable;
        // progress arriving then is dropped, so it never follows onFinish.
        runOnUiThread {
            if (!finishDelivered) callback.onProgress(progress)
        }
    }

    /**
     * 结束任务（只生效一次）：取消 call、清理临时文件、移出 registry，并在 UI 线程回调 onFinish。
     * @return 本次调用是否真正结束了任务
     */
    fun finishOnce(
        errorCode: Int,
        errorMessage: String? = null,
        cdnUrl: String? = null,
        contentType: String? = null,
        finishCallback: FauUploadV2Callback,
    ): Boolean {
        // Only the first caller flips finished; later calls, e.g. a cancel racing a success,
        // return false and deliver nothing.
        if (!finished.compareAndSet(false, true)) return false
        // The tombstone goes in before temp files are deleted, so the running call is cancelled
        // and no new one can be installed once the files are gone.
        tombstoneAndCancelCall()
        cleanupTmpFiles()
        FauUploadTaskRegistry.remove(taskId)
        val result = FauUploadResult(
            taskId,
            cdnUrl,
            contentType,
            errorCode,
            errorMessage,
            requestId,
        )
        LLog.reportTraceLog(TAG, "[FAU] finish taskId=$taskId code=$errorCode contentType=$contentType")
        runOnUiThread {
            finishDelivered = true
            finishCallback.onFinish(result)
        }
        return true
    }

    @Synchronized
    fun cleanupTmpFiles() {
        for (f in tmpFiles) {
            try {
                if (f.exists()) f.delete()
            } catch (_: Throwable) {
                // ignore
            }
        }
    }

    fun requestCancel() {
        cancelRequested = true
    }

    companion object {
        private const val TAG = "FauKitService"

        /** Call 已被 cancel 后写入 callRef，用于阻断后续 installCall 误装 call */
        private val TOMBSTONE: Call = object : Call {
            override fun request(): Request = throw UnsupportedOperationException()
            override fun execute(): Response = throw UnsupportedOperationException()
            override fun enqueue(responseCallback: Callback) = throw UnsupportedOperationException()
            override fun cancel() = Unit
            override fun isExecuted(): Boolean = true
            override fun isCanceled(): Boolean = true
            override fun timeout(): Timeout = Timeout.NONE
            override fun clone(): Call = this
        }
    }
}
