package com.galnotra.sdk.lifecycle

import com.galnotra.sdk.base.coroutine.CloseableCoroutineScope
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.flow.StateFlow

/**
 * SDK 生命周期：状态按声明顺序前进
 */
interface SDKLifecycle {
    val sdkContext: SDKContext
    val lifecycleScope: CloseableCoroutineScope
    val lifecycleState: State
    val stateFlow: StateFlow<SDKState>

    fun addLifecycleInterceptor(interceptor: SDKLifecycleInterceptor)

    fun removeLifecycleInterceptor(interceptor: SDKLifecycleInterceptor)

    fun stateAtLease(state: State): Boolean

    fun emitSegment(segment: String)

    enum class State {
        None,
        Initialized,
        Configured,
        AgreementConfirming,
        AgreementConfirmed
    }

    companion object {
        const val TAG = "SDKLifecycle"
    }
}
