/*
 * Cancels a pending callback by removing its call ID from the registry it was created with.
 */
package com.galnotra.sdk.core.async

/**
 * 回调任务类。
 *
 * 封装异步回调的取消逻辑。
 */
class CallbackTask(
    /**
     * 回调ID。
     */
    val callId: Long,

    /**
     * 注册表。
     */
    private val registry: CallbackRegistry<*, *>
) : Task {

    /**
     * 取消回调（从注册表移除）。
     */
    override fun cancel() {
        registry.removeCallback(callId)
    }
}
