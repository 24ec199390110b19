package com.galnotra.sdk.core.async

/**
 * 值持有者任务类。
 *
 * 持有异步操作的返回值，支持取消。
 *
 * @param T 值类型。
 */
class ValueHolderTask<T>(
    @Volatile var value: T?
) : Task {

    /**
     * 取消任务并清空值。
     */
    override fun cancel() {
        // @Volatile makes the cleared value visible to other threads; null then means cancelled or
        // never set.
        value = null
    }
}
