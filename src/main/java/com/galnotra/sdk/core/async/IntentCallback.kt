package com.galnotra.sdk.core.async

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Callbacks can't travel inside an Intent: they stay here under an id that the Intent carries.
 */
private object IntentCallbacks {
    const val EXTRA_CALLBACK_ID = "com.galnotra.sdk.extra.CALLBACK_ID"
    val nextId = AtomicLong(1)
    val callbacks = ConcurrentHashMap<Long, ResultCallback<*, *>>()
}

/**
 * A null callback stores nothing.
 */
fun Intent.putCallback(resultCallback: ResultCallback<*, *>?): Intent {
    resultCallback ?: return this
    val id = IntentCallbacks.nextId.getAndIncrement()
    IntentCallbacks.callbacks[id] = resultCallback
    return putExtra(IntentCallbacks.EXTRA_CALLBACK_ID, id)
}

fun Intent.putUnitCallback(resultCallback: ResultCallback<*, Unit>?): Intent = putCallback(resultCallback)

/**
 * The callback that [putCallback] stored for this intent, handed out once.
 */
@Suppress("UNCHECKED_CAST")
fun Intent.getCallback(): ResultCallback<Any?, Any?>? {
    val id = getLongExtra(IntentCallbacks.EXTRA_CALLBACK_ID, 0L)
    return IntentCallbacks.callbacks.remove(id) as ResultCallback<Any?, Any?>?
}

@Suppress("UNCHECKED_CAST")
fun Intent.getUnitCallback(): ResultCallback<Any?, Unit>? = getCallback() as ResultCallback<Any?, Unit>?
