package com.galnotra.sdk.gamekit.fau

/**
 * 上传进度回调 SAM 接口。
 *
 * @param progress 进度值。
 */
fun interface FauProgressCallback {
    /**
     * The scale of progress is set by whoever calls this, not by the interface.
     */
    fun onProgress(progress: Float)
}
