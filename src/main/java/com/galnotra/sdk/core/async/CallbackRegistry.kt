package com.galnotra.sdk.core.async

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * 按调用 ID 保存回调，结果到达时取出并回调一次。
 */
class CallbackRegistry<T, E> {
    private val nextId = AtomicLong(1)
    private val callbacks = ConcurrentHashMap<Long, ResultCallback<T, E>>()

    /**
     * Registers the callback under a new id; cancelling the task drops it.
     */
    fun newCall(callback: ResultCallback<T, E>): CallbackTask {
        val callId = nextId.getAndIncrement()
        callbacks[callId] = callback
        return CallbackTask(callId, this)
    }

    fun removeCallback(callId: Long) {
        callbacks.remove(callId)
    }

    /**
     * An unknown or null id, or one already answered, is ignored.
     */
    fun callSuccess(callId: Long?, data: T) {
        take(callId)?.onComplete(CallResult.Success(data))
    }

    fun callError(callId: Long?, errCode: Int, errMsg: String, extra: E) {
        take(callId)?.onComplete(CallResult.Error(errCode, errMsg, extra))
    }

    private fun take(callId: Long?): ResultCallback<T, E>? = callId?.let { callbacks.remove(it) }
}
