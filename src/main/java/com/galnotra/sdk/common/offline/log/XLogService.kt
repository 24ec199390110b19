package com.galnotra.sdk.common.offline.log

import android.content.Context
import com.galnotra.sdk.exception.LLHOfflineLogExceptionLevel
import java.io.File

/**
 * 离线日志能力适配接口。
 */
internal interface XLogService {

    /**
     * NullOfflineLog implements every method as a no-op, so callers must not assume that init or
     * logging had any effect.
     */
    fun init(context: Context)

    fun d(tag: String?, msg: String?)

    fun v(tag: String?, msg: String?)

    fun i(tag: String?, msg: String?)

    fun w(tag: String?, msg: String?)

    fun e(tag: String?, msg: String?)

    fun e(tag: String?, msg: String?, tr: Throwable?)

    /**
     * flush returns nothing and takes no callback, so callers cannot learn whether buffered
     * entries were written.
     */
    fun flush()

    /**
     * 将离线日志文件打包成 zip。
     *
     * @param fileName 需要打包的基础文件名。
     * @return 打包后的 zip 文件，可能为 null。
     */
    fun zipLog(context: Context, fileName: String?): File?

    /**
     * 上传离线日志 zip。
     *
     * @param uploadUrl 上传地址。
     * @param fileName 需要打包的基础文件名。
     * @param callback 上传结果回调。
     */
    fun uploadZipLog(context: Context, uploadUrl: String?, fileName: String?, callback: XLogUploadCallback)

    /**
     * 将给定 zip 文件按 OSS POST Object 表单直传。
     *
     * @param credential OSS POST Object 直传凭证。
     * @param zipFile 需要上传的离线日志 zip 文件。
     * @param callback 上传结果回调。
     */
    fun uploadZipLogByForm(
        context: Context,
        credential: OssPostObjectCredential,
        zipFile: File,
        callback: XLogUploadCallback,
    )

    /**
     * 上报离线日志异常。
     *
     * @param level 异常级别。
     */
    fun reportException(
        tag: String?,
        level: LLHOfflineLogExceptionLevel,
        module: String?,
        content: String?,
    )
}
