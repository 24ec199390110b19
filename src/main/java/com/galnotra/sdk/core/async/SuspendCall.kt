/*
 * Bridges ResultCallback APIs to coroutines: the block gets a callback whose first result resumes
 * the suspended caller.
 */
package com.galnotra.sdk.core.async

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 把回调式调用转为挂起调用：成功返回数据，失败抛出 [GeneralException]。
 */
suspend fun <T, E> suspendCall(block: (ResultCallback<T, E>) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        val once = ContinuationOnce(continuation)
        // The callback goes through ContinuationOnce, so a second report is ignored. An Error
        // becomes a thrown GeneralException with the same code, message and extra.
        block(ResultCallback { result ->
            when (result) {
                is CallResult.Success -> once.resume(result.data)
                is CallResult.Error -> once.resumeWithException(result.toException())
            }
        })
    }
