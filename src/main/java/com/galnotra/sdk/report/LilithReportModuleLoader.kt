package com.galnotra.sdk.report

import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.FirebaseService
import com.galnotra.sdk.base.report.firebase.FirebaseServiceImpl
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.report.PurchaseReportService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import com.galnotra.sdk.report.purchase.PurchaseReportServiceImpl

class LilithReportModuleLoader : ModuleLoader {
    private val TAG = "LilithReportModuleLoader"

    private class CommonServiceInterceptor : SDKLifecycleInterceptor {
        /**
         * initTrack runs only after the user agreement is confirmed, on both the AdKit and the DAP
         * path.
         */
        override val observeStates: Array<SDKLifecycle.State> = arrayOf(SDKLifecycle.State.AgreementConfirmed)

        override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
            ServiceManager.getInstance().get(GameTrackService::class.java)?.initTrack() ?: run {
                LLog.w("CommonServiceInterceptor", "GameTrackService not found")
            }
        }

        override val priority: Int
            get() = SDKLifecycleInterceptor.Priority_Extra_High
    }


    override fun load(context: SDKContext) {
        val useAdKit = resolveAdKitEnabled()
        // Set before any service is registered. LLHReport reads this flag on every event to choose
        // a path, so it must match the services put below.
        SDKConfig.isUseAdKit = useAdKit

        // 添加通用服务初始化拦截器
        context.lifecycle.addLifecycleInterceptor(CommonServiceInterceptor())
        // Both paths read the Firebase id through it (ReportContextImpl, ParkAdParamsProviderImpl).
        ServiceManager.getInstance().put(ServiceProvider(FirebaseService::class.java, value = FirebaseServiceImpl()))

        // The AdKit path registers no DAPReportService or PurchaseReportService.
        if (SDKConfig.isUseAdKit) {
            LLog.d(TAG, "load: AdKit ad reporting path")
            ServiceManager.getInstance().put(
                ServiceProvider(
                    AdParamsProvider::class.java,
                    value = ParkAdParamsProviderImpl(),
                ),
            )
            ServiceManager.getInstance().put(
                ServiceProvider(
                    AdSDKCallback::class.java,
                    value = ParkAdSDKCallbackImpl(),
                ),
            )
        } else {
            LLog.d(TAG, "load: legacy DAP ad reporting path")
            val reportContextImpl = ReportContextImpl(context)
            val reportService = DAPReportServiceImpl(context, reportContextImpl)
            ServiceManager.getInstance().put(
                ServiceProvider(DAPReportService::class.java, value = reportService),
            )
            ServiceManager.getInstance().put(
                ServiceProvider(PurchaseReportService::class.java, value = PurchaseReportServiceImpl(context)),
            )
            context.lifecycle.addLifecycleInterceptor(ReportLifecycleInterceptor(reportContextImpl))
        }
    }


    /**
     * Reads the persisted `use_ad_kit` rollout percentage.
     *
     * Missing key or a value <= 0 → DAP path (AdKit off).
     * Otherwise AdKit is used when the install-id bucket is <= the value, so one install always
     * lands in the same path.
     *
     * If `LLHAdKit` is not on the classpath, or anything else fails, the outcome is false.
     */
    private fun resolveAdKitEnabled(): Boolean = try {
        // With no key stored, this falls back to the DAP path without touching the install id.
        if (!SPUtil.contains("use_ad_kit")) {
            false
        } else {
            val percentage = SPUtil.getInt("use_ad_kit", 0)
            val naturalTotal =
                percentage > 0 && adKitRolloutBucketFromInstallId(AppUtils.getInstallId()) <= percentage
            if (naturalTotal) {
                // Checked only when the bucket selects AdKit. If the class is missing, the catch
                // below returns false.
                Class.forName("com.galnotra.sdk.adkit.LLHAdKit")
                true
            } else {
                false
            }
        }
    } catch (tr: Throwable) {
        LLog.w(TAG, "resolveAdKitEnabled: LLHAdKit not on classpath", tr)
        false
    }

    /**
     * Rollout bucket from the last two characters of the install id, parsed as a decimal `Int`.
     * An id shorter than two characters or a non-numeric tail falls back to bucket 100.
     */
    private fun adKitRolloutBucketFromInstallId(installId: String): Int {
        if (installId.length < 2) return 100
        // "07" parses as 7, so leading zeros still map into 0..99.
        return installId.takeLast(2).toIntOrNull(radix = 10) ?: 100
    }
}
