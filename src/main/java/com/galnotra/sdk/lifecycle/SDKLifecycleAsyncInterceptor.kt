/*
 * Adds suspending hooks before and after a state change to a lifecycle interceptor; both do
 * nothing by default.
 */
package com.galnotra.sdk.lifecycle

/**
 * 需要挂起等待的生命周期拦截器，按优先级依次等待
 */
interface SDKLifecycleAsyncInterceptor : SDKLifecycleInterceptor {
    suspend fun beforeStateChangeAsync(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {}

    suspend fun onStateChangedAsync(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {}
}
