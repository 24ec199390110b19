package com.galnotra.sdk.gamekit.fau

/**
 * V2 fau 上传结果回调，业务侧通过 onFinish 拿到 [FauUploadResult]。
 */
interface FauUploadV2Callback {
    /**
     * finishOnce calls this at most once per task, always on the UI thread.
     */
    fun onFinish(result: FauUploadResult)
}
