/*
 * Cancellation handle for async work. It comes with a no-op task, a lambda-backed task, and
 * launchAsTask, which runs a suspend block in a coroutine and hands its result to a callback.
 */
package com.galnotra.sdk.core.async

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 可取消的异步任务。
 */
interface Task {
    fun cancel()
}

/**
 * 无需取消的任务。
 */
object EmptyTask : Task {
    override fun cancel() = Unit
}

fun cancellableTask(onCancel: () -> Unit): Task = object : Task {
    override fun cancel() = onCancel()
}

/**
 * 在 [scope] 中执行 [block]，结果交给 [callback]；返回的任务取消协程，取消后不再回调。
 */
fun <T> launchAsTask(
    scope: CoroutineScope,
    name: String,
    callback: ResultCallback<T, Unit>,
    block: suspend () -> T
): Task {
    val job = scope.launch {
        val result = try {
            CallResult.Success(block())
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Rethrown so that a cancelled job ends without calling the callback.
            throw e
        } catch (t: Throwable) {
            val error = t.toCallResult()
            // Prefixes the task name: name "check" and a plain exception with message "timeout"
            // give code -1 and message "check: timeout".
            CallResult.Error(error.errCode, "$name: ${error.errMsg}", Unit)
        }
        callback.onComplete(result)
    }
    return cancellableTask { job.cancel() }
}
