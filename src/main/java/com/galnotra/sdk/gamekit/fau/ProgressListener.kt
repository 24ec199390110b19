/*
 * Upload progress listener that works in whole percentages.
 */
package com.galnotra.sdk.gamekit.fau

/**
 * 上传进度监听：[FauProgressRequestBody] 按已写字节数回调，换算成百分比交给 [onProgress]。
 */
interface ProgressListener {
    fun onProgress(progress: Int)

    /**
     * For example, 512 of 2048 bytes gives 25; a zero total throws.
     */
    fun onProgress(current: Long, total: Long) = onProgress((current * 100 / total).toInt())
}
