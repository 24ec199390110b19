/*
 * When the lifecycle reaches AgreementConfirmed, checks the recorded collection credential. If it
 * is complete and unexpired, and its create_time differs from the stored baseline, the local logs
 * are zipped and posted with it. ClientLogCollectStore holds the shared state: the recorded
 * credential, the create_time of the last successful upload, and a debug status string. The upload
 * runs on the IO dispatcher inside the lifecycle scope. Only a successful upload advances the
 * baseline, so after a failure the same credential is not skipped by the baseline check next time.
 */
package com.galnotra.sdk.common.offline.log

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClientLogCollectInterceptor : SDKLifecycleInterceptor {

    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.AgreementConfirmed)

    override val priority: Int = SDKLifecycleInterceptor.Priority_Low


    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        // Guards the handler even though AgreementConfirmed is the only observed state.
        if (data.newState != SDKLifecycle.State.AgreementConfirmed) return
        // Errors thrown before the coroutine starts are logged and swallowed, so they never reach
        // the lifecycle caller.
        try {
            handleAgreementConfirmed(sdkLifecycle)
        } catch (t: Throwable) {
            LLog.w(TAG, "onAgreementConfirmed collect error", t)
        }
    }

    private fun handleAgreementConfirmed(sdkLifecycle: SDKLifecycle) {
        // A missing credential or an empty createTime returns quietly, without setting a debug
        // status.
        val info = ClientLogCollectStore.recorded ?: return
        val createTime = info.createTime
        if (createTime.isNullOrEmpty()) return

        // 凭证过期或关键字段缺失 → 跳过
        if (!info.hasRequiredUploadFields() || info.isExpired(nowSeconds())) {
            LLog.i(TAG, "skip: credential expired / missing fields")
            ClientLogCollectStore.setLastStatusForDebug("跳过：凭证过期/字段缺失")
            return
        }

        // create_time 未变 → 跳过
        if (ClientLogCollectStore.baseline == createTime) {
            LLog.i(TAG, "skip: create_time unchanged")
            ClientLogCollectStore.setLastStatusForDebug("跳过：create_time 未变化")
            return
        }

        startUpload(info, sdkLifecycle)
    }

    private fun startUpload(info: ClientLogCollectInfo, sdkLifecycle: SDKLifecycle) {
        LLog.i(TAG, "start collect createTime=${info.createTime}")
        ClientLogCollectStore.setLastStatusForDebug("采集已触发")
        sdkLifecycle.lifecycleScope.launch(Dispatchers.IO) {
            // A missing context ends the coroutine before any zip exists, so there is nothing to
            // delete.
            val context: Context = SDKConfig.context ?: run {
                LLog.w(TAG, "upload result=fail (no context)")
                ClientLogCollectStore.setLastStatusForDebug("上传失败")
                return@launch
            }
            var zipFile: File? = null
            try {
                val xLog = XLogFactory.getInstance()
                // Flushes before zipping, so that entries the logger still buffers can reach the
                // archive.
                xLog.flush()
                val fileName = buildZipFileName()
                zipFile = xLog.zipLog(context, fileName)
                if (zipFile == null) {
                    LLog.w(TAG, "upload result=fail (zip null)")
                    ClientLogCollectStore.setLastStatusForDebug("上传失败")
                    return@launch
                }
                // 上传前清理残留的旧客户端采集压缩包
                cleanupStaleClientLogZips(zipFile)
                val credential = OssPostObjectCredential(
                    info.uploadHost,
                    "${info.uploadKeyPrefix ?: ""}${zipFile.name}",
                    info.uploadPolicy,
                    info.ossAccessKeyId,
                    info.uploadSignature
                )
                // A non-null val captures the file for the callback, because the var zipFile
                // cannot be smart-cast inside the anonymous object.
                val target: File = zipFile
                xLog.uploadZipLogByForm(
                    context, credential, zipFile, object : XLogUploadCallback {
                        override fun onUploadFinish(success: Boolean) {
                            LLog.i(TAG, "upload result=${if (success) "success" else "fail"}")
                            if (success) {
                                // Only success moves the baseline; after a failure the same
                                // create_time still passes the check on the next confirmation.
                                ClientLogCollectStore.updateBaseline(info.createTime)
                            }
                            // 上传成功/失败均更新上次状态
                            ClientLogCollectStore.setLastStatusForDebug(if (success) "上传成功" else "上传失败")
                            // 上传结束后删除本次压缩包
                            target.delete()
                        }
                    }
                )
            } catch (t: Throwable) {
                // Catches failures from flushing, zipping, cleanup and starting the upload; an
                // upload outcome reported through the callback is handled there instead.
                LLog.w(TAG, "upload result=fail (exception)", t)
                ClientLogCollectStore.setLastStatusForDebug("上传失败")
                // 上传过程抛异常也清理本次压缩包
                zipFile?.delete()
            }
        }
    }

    /** 清理目录下除本次将上传的压缩包外，所有残留的客户端采集压缩包 */
    private fun cleanupStaleClientLogZips(currentZip: File) {
        try {
            val dir = currentZip.parentFile ?: return
            // listFiles can return null, in which case nothing is deleted; matching the
            // buildZipFileName prefix removes earlier archives while keeping the current one by
            // name.
            dir.listFiles()?.forEach { f ->
                if (f.name != currentZip.name && f.name.startsWith(ZIP_NAME_PREFIX)) {
                    f.delete()
                }
            }
        } catch (t: Throwable) {
            LLog.w(TAG, "cleanup stale zips error", t)
        }
    }

    private fun buildZipFileName(): String {
        // Uses whole seconds, so 12345678 ms gives "client_log_collect_12345".
        val timeStamp = System.currentTimeMillis() / 1000
        return "${ZIP_NAME_PREFIX}$timeStamp"
    }

    /**
     * Gives seconds to match the unit that isExpired compares against expire_time.
     */
    private fun nowSeconds(): Long = System.currentTimeMillis() / 1000

    companion object {
        private const val TAG = "ClientLogCollector"
        private const val ZIP_NAME_PREFIX = "client_log_collect_"
    }
}
