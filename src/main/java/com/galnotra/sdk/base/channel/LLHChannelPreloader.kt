/*
 * Forwards preload queries, file copies and completion marks to the ChannelPreloadService
 * registered for the active channel type, and reports each step to ChannelPreloadFunnel. Every
 * public call looks the service up again through getActivePreloadService, so a change of active
 * channel takes effect on the next call. When no service is found, calls return an empty list or
 * false, or do nothing. No method throws: failures become empty results, false, Result.failure or
 * log lines. Funnel steps report 0 for success and 2 for failure, with a reason.
 */
package com.galnotra.sdk.base.channel

import android.net.Uri
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject

/**
 * 渠道预下载能力的快速访问代理
 */
object LLHChannelPreloader {

    private const val TAG = "LLHChannelPreloader"

    /**
     * The funnel gets a begin call and then one finish call on every path that finds a service: 0
     * with the filtered list, or 2 when the channel reports no support or anything throws.
     */
    fun queryFiles(): List<LLHPreloadFile> {
        val service = getActivePreloadService() ?: run {
            LLog.w(TAG, "queryFiles >>> no active preload service")
            return emptyList()
        }

        return try {
            ChannelPreloadFunnel.beginGetPredownloadInfo()
            if (service.isSupported()) {
                val files = service.queryFiles()

                // Failed files are logged and dropped: three files with one FAILED return two.
                val result = files.filter { file ->
                    if (file.state == LLHPreloadState.FAILED) {
                        LLog.d(TAG, "queryFiles >>> filter failed file, fileId=${file.fileId}")
                    }
                    file.state != LLHPreloadState.FAILED
                }
                ChannelPreloadFunnel.finishGetPredownloadInfo(0)
                result
            } else {
                LLog.i(TAG, "queryFiles >>> preload not supported by channel $service")
                ChannelPreloadFunnel.finishGetPredownloadInfo(2, "preload not supported by channel $service")
                emptyList()
            }
        } catch (t: Throwable) {
            LLog.w(TAG, "queryFiles >>> error", t)
            ChannelPreloadFunnel.finishGetPredownloadInfo(2, t.message ?: t.toString())
            emptyList()
        }
    }

    /**
     * Copies the content behind fileUri to dir/fileName and returns the new file. The call must
     * not run on the main thread.
     */
    fun copyToDir(dir: File, fileName: String, fileUri: Uri): Result<File> {
        // This is declared outside the try so the catch block can pass it to the funnel. It stays
        // null if a failure happens before the JSON is built.
        var params: String? = null

        return try {
            // 检查是否在 UI 线程调用, 是则直接失败
            if (AppUtils.isMainThread()) {
                LLog.w("ChannelPreload", "copyToDir >>> call on ui thread!")
                // This returns before beginCopyPredownload, so the funnel records nothing for a
                // main-thread call.
                return Result.failure(IllegalStateException("unsupported call from UI thread"))
            }
            val json = JSONObject()
            json.put("dir", dir.absolutePath)
            json.put("fileName", fileName)
            json.put("fileUri", fileUri.toString())
            // The same JSON text with dir, fileName and fileUri goes along with every finish
            // report of this copy.
            params = json.toString()
            ChannelPreloadFunnel.beginCopyPredownload(fileName, params)

            val context = SDKConfig.context
            if (null == context) {
                LLog.w("ChannelPreload", "copyToDir >>> context is null")
                ChannelPreloadFunnel.finishCopyPredownload(fileName, 2, "context is null", params)
                return Result.failure(IllegalStateException("context is null"))
            }

            val destFile = File(dir, fileName)
            // An existing file is never overwritten; the copy fails instead.
            if (destFile.exists()) {
                LLog.w(TAG, "copyToDir >>> destFile exists, destFile=$destFile")
                ChannelPreloadFunnel.finishCopyPredownload(fileName, 2, "destFile exists", params)
                return Result.failure(IllegalStateException("destFile exists"))
            }

            // A null stream is handled here. An exception thrown while opening, such as
            // FileNotFoundException, goes to the outer catch.
            val inputStream = context.contentResolver.openInputStream(fileUri)
            if (null == inputStream) {
                LLog.w(TAG, "copyToDir >>> openInputStream is null, fileUri=$fileUri")
                ChannelPreloadFunnel.finishCopyPredownload(fileName, 2, "fileUri open failed!", params)
                return Result.failure(IllegalArgumentException("fileUri open failed!"))
            } else {
                inputStream.use { input ->
                    try {
                        FileOutputStream(destFile, false).use {
                            input.copyTo(it)
                        }
                    } catch (e: Throwable) {
                        destFile.delete()
                        throw e
                    }
                }
            }
            // Success is reported only after both streams have been closed by use.
            ChannelPreloadFunnel.finishCopyPredownload(fileName, 0, params = params)
            Result.success(destFile)
        } catch (t: Throwable) {
            LLog.w(TAG, "copyToDir >>> error, fileUri=$fileUri", t)
            // The reason sent is the throwable's message, or its toString when the message is
            // null.
            ChannelPreloadFunnel.finishCopyPredownload(fileName, 2, t.message ?: t.toString(), params)
            Result.failure(t)
        }

    }

    /**
     * The funnel's deletePredownloadResource step runs only if markFinished returns normally. Any
     * failure is only logged.
     */
    fun markFileFinished(fileId: String, success: Boolean) {
        val service = getActivePreloadService() ?: run {
            LLog.w(TAG, "markFileFinished >>> no active preload service, fileId=$fileId, success=$success")
            return
        }
        runCatching {
            service.markFinished(fileId, success)
            ChannelPreloadFunnel.deletePredownloadResource(fileId, success)
        }.onFailure { t ->
            LLog.w(TAG, "markFileFinished >>> error, fileId=$fileId, success=$success", t)
        }
    }

    /**
     * This does the same for every file: markFinished gets no file id, and the funnel receives a
     * null id.
     */
    fun markAllFileFinished(success: Boolean) {
        val service = getActivePreloadService() ?: run {
            LLog.w(TAG, "markFileFinished >>> no active preload service, success=$success")
            return
        }
        runCatching {
            service.markFinished(success = success)
            ChannelPreloadFunnel.deletePredownloadResource(null, success)
        }.onFailure { t ->
            LLog.w(TAG, "markFileFinished >>> error, success=$success", t)
        }
    }

    /**
     * Returns false when no service is active or when the service's own check throws.
     */
    fun isSupported(): Boolean {
        val service = getActivePreloadService() ?: run {
            LLog.i(TAG, "isSupported >>> no active preload service")
            return false
        }
        return runCatching {
            service.isSupported()
        }.onFailure { t ->
            LLog.w(TAG, "isSupported >>> error", t)
        }.getOrDefault(false)
    }

    /**
     * Resolves the active channel type through ChannelServiceFactory, then asks ServiceManager for
     * a ChannelPreloadService registered under that type's toPreloadName(). No active type, no
     * registered service or any throwable yields null.
     */
    private fun getActivePreloadService(): ChannelPreloadService? {
        return kotlin.runCatching {
            val activeChannelType = ChannelServiceFactory.getInstance().getActiveChannelType()
            if (null == activeChannelType) {
                LLog.d(TAG, "getActivePreloadService >>> no active channel type")
                null
            } else {
                val service = ServiceManager.getInstance()
                    .get(ChannelPreloadService::class.java, activeChannelType.toPreloadName())
                if (null == service) {
                    LLog.d(TAG, "getActivePreloadService >>> service not found for ${activeChannelType.channelName}")
                } else {
                    LLog.d(TAG, "getActivePreloadService >>> activeChannel=$activeChannelType")
                }
                service
            }
        }.onFailure { t ->
            LLog.w(TAG, "getActivePreloadService >>> error", t)
        }.getOrNull()
    }

}
