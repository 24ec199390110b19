/*
 * Receives whether the offline-log zip upload succeeded.
 */
package com.galnotra.sdk.log

/**
 * 离线日志压缩包上传结果（ParkLog）
 */
interface OnXLogUploadCallback {
    fun onUploadFinish(success: Boolean)
}
