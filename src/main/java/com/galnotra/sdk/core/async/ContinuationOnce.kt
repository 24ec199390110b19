/*
 * Wraps a Continuation so that only the first resume reaches it, and reports the delegate's
 * coroutine context as its own.
 */
package com.galnotra.sdk.core.async

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * 只恢复一次的 continuation，之后的结果被丢弃。
 */
class ContinuationOnce<T>(private val delegate: Continuation<T>) : Continuation<T> {
    private val resumed = AtomicBoolean(false)

    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<T>) {
        // compareAndSet lets exactly one of several racing resumes through; later successes or
        // failures are dropped silently.
        if (resumed.compareAndSet(false, true)) {
            delegate.resumeWith(result)
        }
    }
}
