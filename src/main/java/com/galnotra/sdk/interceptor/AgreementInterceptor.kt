package com.galnotra.sdk.interceptor

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * 协议拦截器：记录协议确认流程的状态变化
 */
class AgreementInterceptor : SDKLifecycleInterceptor {
    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.AgreementConfirming, SDKLifecycle.State.AgreementConfirmed)

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        LLog.reportTraceLog("AgreementInterceptor", "${data.preState} -> ${data.newState}")
    }
}
