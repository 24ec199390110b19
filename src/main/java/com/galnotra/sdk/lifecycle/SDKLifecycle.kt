/*
 * Describes the SDK lifecycle as its consumers see it: the context, a closeable scope for
 * lifecycle work, the current State, a StateFlow of SDKState, interceptors that can be added and
 * removed, a check against a given State, and segment emission.
 */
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

    /**
     * Finalizing is set by unInit, before the state goes back to None.
     */
    enum class State {
        None,
        Initializing,
        Initialized,
        Configured,
        AgreementConfirming,
        AgreementConfirmed,
        Finalizing
    }

    companion object {
        const val TAG = "SDKLifecycle"
    }
}
