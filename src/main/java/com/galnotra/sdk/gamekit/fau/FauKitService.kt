package com.galnotra.sdk.gamekit.fau

/** FAU SDK 门面（资源服务） */
interface FauKitService {

    /**
     * 上传文件。
     *
     * @param localFilePath 本地文件绝对路径
     * @param uid 用户 ID
     * @param callback 上传结果回调
     */
    @Deprecated("Use uploadFileV2")
    fun uploadFile(localFilePath: String, uid: Long, callback: FauResultCallback)

    /**
     * 取消一个正在上传的任务。
     *
     * @return 是否成功发出取消请求
     */
    fun cancelUpload(taskId: String?): Boolean

    /**
     * 上传文件（新版，支持扩展配置和进度回调）。
     *
     * @param config 上传配置
     * @param progressCallback 上传进度回调
     * @param finishCallback 上传完成回调
     * @return taskId 可用于 [cancelUpload] 取消该次上传
     */
    fun uploadFileV2(
        config: FauUploadConfig?,
        progressCallback: FauProgressCallback?,
        finishCallback: FauUploadV2Callback?
    ): String
}
