package com.galnotra.sdk.bloc

import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

/**
 * 在事务中把生命周期推进到 [state]，拦截器收到 [data]
 */
suspend fun SDKLifecycleNotifier.Transaction.moveTo(state: SDKLifecycle.State, data: Any?) =
    setCurrentStateAsync(state, data)
