package com.galnotra.sdk.gamekit.fau

/** FAU 上传结果真值。 */
data class FauUploadResult(
    val taskId: String,
    val cdnUrl: String?,
    val contentType: String?,
    val errorCode: Int,
    val errorMessage: String?,
    val requestId: String
)
