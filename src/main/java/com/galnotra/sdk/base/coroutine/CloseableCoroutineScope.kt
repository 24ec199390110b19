/*
 * Scope whose context combines the given dispatcher, a SupervisorJob and a name, and whose close()
 * cancels the running children.
 */
package com.galnotra.sdk.base.coroutine

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

class CloseableCoroutineScope(
    coroutineName: String = "LilithSDKCoroutine",
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    customCoroutineContext: CoroutineContext? = null
) : Closeable, CoroutineScope {

    override val coroutineContext = run {
        val currenCoroutineContext = coroutineDispatcher + SupervisorJob() + CoroutineName(coroutineName)
        // The custom context is added last, so any element it holds, such as its own dispatcher or
        // Job, replaces the default with the same key.
        customCoroutineContext?.let { currenCoroutineContext + it } ?: currenCoroutineContext
    }

    override fun close() {
        // Only the children are cancelled and the Job itself stays active, so the scope can still
        // launch after close().
        coroutineContext.cancelChildren()
    }
}
