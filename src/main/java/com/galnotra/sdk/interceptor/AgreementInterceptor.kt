/*
 * Reacts to the lifecycle's two agreement states. Each change into either state is traced, and
 * reaching AgreementConfirmed starts network diagnosis.
 */
package com.galnotra.sdk.interceptor

import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.diagnosis.DiagnosisService
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * 协议拦截器：记录协议确认流程的状态变化；协议确认后启动网络诊断（确认前只做了 preInit）
 */
class AgreementInterceptor : SDKLifecycleInterceptor {
    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.AgreementConfirming, SDKLifecycle.State.AgreementConfirmed)

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        LLog.reportTraceLog("AgreementInterceptor", "${data.preState} -> ${data.newState}")
        if (data.newState == SDKLifecycle.State.AgreementConfirmed) {
            // The diagnosis service is looked up at this point; when none is registered, nothing
            // starts.
            ServiceManager.getInstance().get(DiagnosisService::class.java)?.init()
        }
    }
}
