/*
 * No-op XLogService: logging, flush and uploadZipLog calls do nothing, zipLog yields no file, and
 * exception reports are dropped; form upload is the one call that answers its callback.
 */
package com.galnotra.sdk.common.offline.log

import android.content.Context
import com.galnotra.sdk.exception.LLHOfflineLogExceptionLevel
import java.io.File

internal class NullOfflineLog : XLogService {
    override fun init(context: Context) = Unit
    override fun d(tag: String?, msg: String?) = Unit
    override fun v(tag: String?, msg: String?) = Unit
    override fun i(tag: String?, msg: String?) = Unit
    override fun w(tag: String?, msg: String?) = Unit
    override fun e(tag: String?, msg: String?) = Unit
    override fun e(tag: String?, msg: String?, tr: Throwable?) = Unit
    override fun flush() = Unit
    override fun zipLog(context: Context, fileName: String?): File? = null
    override fun uploadZipLog(
        context: Context,
        uploadUrl: String?,
        fileName: String?,
        callback: XLogUploadCallback,
    ) = Unit

    override fun uploadZipLogByForm(
        context: Context,
        credential: OssPostObjectCredential,
        zipFile: File,
        callback: XLogUploadCallback,
    ) {
        // Reports failure at once so a caller waiting on the form-upload result still gets an
        // answer.
        callback.onUploadFinish(false)
    }

    override fun reportException(
        tag: String?,
        level: LLHOfflineLogExceptionLevel,
        module: String?,
        content: String?,
    ) = Unit
}
