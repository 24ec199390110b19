/*
 * Implements XLogService by forwarding logging, zipping, flushing and URL upload to ParkLog, and
 * uploads a zip itself as a multipart form POST through OkHttp. init starts ParkLog and then
 * writes a log_init event. reportException logs the content as an error and then notifies
 * LLHExceptionManager's registered callback. The simple log methods let ParkLog's exceptions
 * through, while init, the three-argument e, reportException, zipLog and both upload methods catch
 * them.
 */
package com.galnotra.sdk.offline.log.xlog

import android.content.Context
import com.galnotra.sdk.common.offline.log.LogModule
import com.galnotra.sdk.common.offline.log.OfflineLogContent
import com.galnotra.sdk.common.offline.log.OssPostObjectCredential
import com.galnotra.sdk.common.offline.log.XLogService
import com.galnotra.sdk.common.offline.log.XLogUploadCallback
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.exception.LLHExceptionManager
import com.galnotra.sdk.exception.LLHOfflineLogExceptionLevel
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.log.OnXLogUploadCallback
import com.galnotra.sdk.log.ParkLog
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

internal class XLogProxy : XLogService {

    private val TAG = "XLogProxy"

    override fun init(context: Context) {
        try {
            // A failure here goes to LLog, since ParkLog itself may not be usable.
            ParkLog.init(context)
        } catch (e: Exception) {
            LLog.e(TAG, "init exception", e)
        }
        // Writing the init event may throw IOException; every Throwable is dropped so that init
        // always returns normally.
        try {
            ParkLog.i(
                LogModule.LOG.value, logInitContent()
            )
        } catch (t: Throwable) {
        }
    }

    /**
     * v, i, d, w and the two-argument e have no try/catch, so an exception from ParkLog reaches
     * the caller.
     */
    override fun v(tag: String?, msg: String?) {
        ParkLog.v(tag,msg)
    }

    override fun i(tag: String?, msg: String?) {
        ParkLog.i(tag,msg)
    }

    override fun d(tag: String?, msg: String?) {
        ParkLog.d(tag,msg)
    }

    override fun w(tag: String?, msg: String?) {
        ParkLog.w(tag,msg)
    }

    override fun e(tag: String?, msg: String?) {
        ParkLog.e(tag,msg)
    }

    override fun e(tag: String?, msg: String?, tr: Throwable?) {
        try {
            ParkLog.e(tag,msg,tr)
        } catch (e: Exception) {
        }
    }

    /**
     * Content is always logged under the given tag. The callback fires only when level is at least
     * registerLevel, and ?. skips it when no callback is registered.
     */
    override fun reportException(tag: String?, level: LLHOfflineLogExceptionLevel, module: String?, content: String?) {
        try {
            e(tag, content)
            if (level >= LLHExceptionManager.registerLevel) {
                LLHExceptionManager.registerCallback?.onNotify(level, module, content)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Returns null both when zipping throws and when ParkLog itself returns null.
     */
    override fun zipLog(context: Context, fileName: String?): File? {
        return try {
            ParkLog.zipLog(context, fileName)
        } catch (e: Exception) {
            LLog.e(TAG, "zipLog exception", e)
            null
        }
    }

    override fun uploadZipLog(context: Context, uploadUrl: String?, fileName: String?, callback: XLogUploadCallback) {
        try {
            // If ParkLog.uploadZipLog throws before taking the listener, callback is never
            // invoked.
            ParkLog.uploadZipLog(context, uploadUrl, fileName, object : OnXLogUploadCallback {
                override fun onUploadFinish(success: Boolean) {
                    callback.onUploadFinish(success)
                }
            })
        } catch (e: Exception) {
            LLog.e(TAG, "uploadZipLog exception", e)
        }
    }

    override fun uploadZipLogByForm(
        context: Context,
        credential: OssPostObjectCredential,
        zipFile: File,
        callback: XLogUploadCallback
    ) {
        // Fails fast with false before doing any network work.
        if (!credential.isComplete || !zipFile.exists()) {
            LLog.w(TAG, "uploadZipLogByForm: invalid credential or missing zip")
            callback.onUploadFinish(false)
            return
        }
        // success stays false on any exception, so every path after the check invokes callback
        // exactly once.
        var success = false
        try {
            // Null credential fields are sent as empty strings. The zip is streamed from disk as
            // an octet-stream part named file.
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", credential.objectKey ?: "")
                .addFormDataPart("OSSAccessKeyId", credential.ossAccessKeyId ?: "")
                .addFormDataPart("policy", credential.policy ?: "")
                .addFormDataPart("Signature", credential.signature ?: "")
                .addFormDataPart(
                    "file",
                    zipFile.name,
                    RequestBody.create("application/octet-stream".toMediaTypeOrNull(), zipFile)
                )
                .build()
            // A null uploadHost becomes an empty URL, which makes the builder throw; the catch
            // then reports false.
            val request = Request.Builder()
                .url(credential.uploadHost ?: "")
                .post(body)
                .build()
            // execute() blocks the calling thread, so on Android this cannot run on the main
            // thread. use closes the response, and success is true only for 2xx codes.
            OkHttpDefaults.defaultClient().newCall(request).execute().use { response ->
                success = response.isSuccessful
                LLog.i(TAG, "uploadZipLogByForm: responseCode=${response.code}, success=$success")
            }
        } catch (e: Exception) {
            LLog.e(TAG, "uploadZipLogByForm exception", e)
        }
        callback.onUploadFinish(success)
    }

    override fun flush() {
        ParkLog.flush()
    }

    private companion object {
        /**
         * @suppress
         */
        const val EVENT_LOG_INIT = "log_init"
    }

    @Throws(IOException::class)
    private fun logInitContent(): String {
        // Builds the payload of the log_init event written by init.
        return OfflineLogContent.event(EVENT_LOG_INIT)
    }
}
