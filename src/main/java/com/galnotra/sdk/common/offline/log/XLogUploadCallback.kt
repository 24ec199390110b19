/*
 * A single callback reporting whether the offline log upload succeeded.
 */
package com.galnotra.sdk.common.offline.log

/**
 * 离线日志压缩包上传结果
 */
interface XLogUploadCallback {
    fun onUploadFinish(success: Boolean)
}
