/*
 * Lets a component hook SDKLifecycle state changes: it declares which states it watches and a
 * priority, and offers hooks for before and after a change.
 */
package com.galnotra.sdk.lifecycle

/**
 * SDKLifecycle 状态变更拦截器
 */
interface SDKLifecycleInterceptor {

    //拦截器优先级 越低，优先执行
    val priority: Int get() = Priority_Normal

    //关注的状态
    val observeStates: Array<SDKLifecycle.State>

    /**
     * Both hooks default to doing nothing, so implementers override only the ones they need.
     */
    fun beforeStateChange(data: StateChangeData, sdkLifecycle: SDKLifecycle) {}

    fun onStateChanged(data: StateChangeData, sdkLifecycle: SDKLifecycle) {}

    data class StateChangeData(
        val preState: SDKLifecycle.State,
        val newState: SDKLifecycle.State,
        val extra: Any? = null
    )

    companion object {
        val Priority_Extra_High = -100
        val Priority_High = -10
        val Priority_Normal = 0
        val Priority_Low = 10
    }
}
