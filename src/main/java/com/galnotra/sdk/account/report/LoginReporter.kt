/*
 * Sends one login_success metrics trace. The trace records, as "1" or "0", whether each of six
 * listed packages is installed, plus any key/value fields that a registered DeviceInfoService
 * returns. reportLoginSuccessAsync only picks a coroutine scope and launches reportLoginSuccess.
 * reportLoginSuccess then works in order: it reads SDKConfig.context, gathers device info, builds
 * the trace and reports it. A failure while collecting device info never stops the report; it only
 * leaves the extra fields empty.
 */
package com.galnotra.sdk.account.report

import com.galnotra.sdk.account.DeviceInfoService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.MetricsReporter
import com.galnotra.sdk.base.report.Trace
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.AppBaseUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object LoginReporter {
    private const val TAG: String = "LoginReporter"

    @JvmStatic
    fun reportLoginSuccessAsync(sdkContext: SDKContext?) {
        // Prefers the SDK lifecycle scope so the job follows that lifecycle. When the context,
        // lifecycle or scope is null, a new IO scope with a SupervisorJob is made; it is not kept
        // anywhere, so nothing here ever cancels it.
        val scope = sdkContext?.lifecycle?.lifecycleScope ?: CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope.launch {
            reportLoginSuccess()
        }
    }

    @JvmStatic
    suspend fun reportLoginSuccess() {
        // Without an application context nothing is reported, and none of the log lines below run.
        val context = SDKConfig.context ?: return
        val start = System.currentTimeMillis()

        val service = ServiceManager.getInstance().get(DeviceInfoService::class.java)
        val deviceInfo: Map<String, String> = if (service == null) {
            LLog.d(TAG, "DeviceInfoService not found, device info fields will be empty")
            emptyMap()
        } else {
            LLog.d(TAG, "DeviceInfoService found, collecting device info...")
            try {
                // coroutineScope waits for every async child, and if one throws it cancels the
                // rest and rethrows into the catch below. With a single entry, the result is just
                // the map from getPackageInstallInfo; if several entries shared a key, associate
                // would keep the later value.
                coroutineScope {
                    listOf(
                        async { service.getPackageInstallInfo(context) }
                    ).map { it.await() }.flatMap { it.entries }.associate { it.key to it.value }
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation of the calling coroutine working instead of
                // turning it into an empty map.
                throw e
            } catch (e: Exception) {
                LLog.e(TAG, "Failed to collect device info", e)
                emptyMap()
            }
        }

        LLog.d(TAG, "Device info collected in ${System.currentTimeMillis() - start}ms, fields: ${deviceInfo.size}")

        val trace = MetricsReporter.newTrace("login_success")
            .toErrorLogStore(false)
        // Each flag re-reads SDKConfig.context rather than the local value, and becomes "1" when
        // the package is found and "0" otherwise.
        trace.putAttribute("whatsapp", if (AppBaseUtils.isPackageInstalled(SDKConfig.context, "com.whatsapp")) "1" else "0")
        trace.putAttribute("messenger", if (AppBaseUtils.isPackageInstalled(SDKConfig.context, "com.facebook.orca")) "1" else "0")
        trace.putAttribute("line", if (AppBaseUtils.isPackageInstalled(SDKConfig.context, "jp.naver.line.android")) "1" else "0")
        trace.putAttribute("telegram", if (AppBaseUtils.isPackageInstalled(SDKConfig.context, "org.telegram.messenger")) "1" else "0")
        trace.putAttribute("kakaotalk", if (AppBaseUtils.isPackageInstalled(SDKConfig.context, "com.kakao.talk")) "1" else "0")
        trace.putAttribute("viber", if (AppBaseUtils.isPackageInstalled(SDKConfig.context, "com.viber.voip")) "1" else "0")

        // Device-info fields are added after the six flags; an empty map adds nothing.
        for ((key, value) in deviceInfo) {
            trace.putAttribute(key, value)
        }

        trace.report()
        LLog.d(TAG, "login_success reported in ${System.currentTimeMillis() - start}ms")
    }

    private fun Trace.putPackageInstalled(key: String, pkgName: String): Trace {
        putAttribute(key, if (AppBaseUtils.isPackageInstalled(SDKConfig.context, pkgName)) "1" else "0")
        return this
    }


}
