package com.galnotra.sdk.base.coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes only a continuation that is still waiting; a late or second result is dropped. */
fun <T> CancellableContinuation<T>.safeResume(value: T) {
    if (isActive) resume(value)
}
