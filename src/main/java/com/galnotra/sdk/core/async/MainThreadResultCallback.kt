/*
 * Forwards each result to the wrapped callback on the main thread, either directly when already
 * there or by posting to one Handler on the main looper.
 */
package com.galnotra.sdk.core.async

import android.os.Handler
import android.os.Looper

/**
 * 主线程回调包装器。
 *
 * 确保回调在主线程执行。
 */
@Suppress("IMPLICIT_NOTHING_AS_TYPE_PARAMETER")
internal class MainThreadResultCallback<T, E>(
    val delegate: ResultCallback<T, E>
) : ResultCallback<T, E> {

    override fun onComplete(result: CallResult<out T, out E>) {
        doOnMainThread { delegate.onComplete(result) }
    }

    private fun doOnMainThread(task: () -> Unit) {
        // Running inline on the main thread keeps delivery synchronous there.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            task.invoke()
        } else {
            handler.post(task)
        }
    }

    companion object {
        val handler = Handler(Looper.getMainLooper())
    }
}
