package com.galnotra.sdk.report

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * Drives the DAP-path reporters through the SDK lifecycle: on Initialized every reporter is
 * running and gets initBeforeAgreement; on Configured the channels the report config disables are
 * closed; on AgreementConfirmed the reporters start and queued events are let through.
 */
class ReportLifecycleInterceptor(private val reportContext: ReportContextImpl) : SDKLifecycleInterceptor {
    override val priority: Int
        get() = SDKLifecycleInterceptor.Priority_High

    override val observeStates: Array<SDKLifecycle.State> = arrayOf(
        SDKLifecycle.State.Initialized,
        SDKLifecycle.State.Configured,
        SDKLifecycle.State.AgreementConfirmed
    )

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        when (data.newState) {
            SDKLifecycle.State.Initialized -> {
                reportContext.setClosedReporters(emptyList())
                reportContext.invokeOnReporters { initBeforeAgreement(sdkLifecycle.sdkContext, reportContext) }
            }
            SDKLifecycle.State.Configured -> {
                val channelMap = SDKConfig.configParams.reportJsonInfo?.adChannelMap ?: return
                reportContext.setClosedReporters(channelMap.filter { !it.value.enableReport }.keys.toList())
            }
            SDKLifecycle.State.AgreementConfirmed -> {
                reportContext.startInitial()
                LLog.d(ReportContextImpl.TAG, "report started")
            }
            else -> {}
        }
    }
}
