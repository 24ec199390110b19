/*
 * Receives an upload's progress and its final success, code and description.
 */
package com.galnotra.sdk.gamekit.fau

/**
 * 文件上传进度与结果
 */
interface FauResultCallback {
    fun onProgress(progress: Float)

    fun onResult(isSuccess: Boolean, errorCode: Int, description: String?)
}
