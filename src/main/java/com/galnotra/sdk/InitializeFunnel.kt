/*
 * Reports the SDK initialize funnel under one funnel name. callInitialize marks the start with its
 * step as an attribute. wrapCallback decorates an init callback so that the outcome is reported
 * before the caller's callback runs.
 */
package com.galnotra.sdk

import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess
import com.galnotra.sdk.common.callback.ParkInitCallback

/**
 * SDK 初始化漏斗埋点：开始初始化（1 需要更新配置，2 使用缓存）与初始化结果
 */
object InitializeFunnel {
    private const val FUNNEL = "initialize_funnel"

    @JvmStatic
    fun callInitialize(step: Int) {
        FunnelTrace.newCrossMarketAction(FUNNEL, "call_initialize")
            .putAttribute("step", step.toString())
            .report()
    }

    /**
     * Reports the result, then hands it on to [callback].
     */
    @JvmStatic
    fun wrapCallback(callback: ParkInitCallback): ParkInitCallback = object : ParkInitCallback {
        override fun initSuccess() {
            FunnelTrace.newCrossMarketAction(FUNNEL, "initialize_callback").setSuccess().report()
            callback.initSuccess()
        }

        override fun initFail(errMsg: String?) {
            // The error message is parsed as the failure code. A message that is not an integer,
            // such as "timeout", gives null.
            FunnelTrace.newCrossMarketAction(FUNNEL, "initialize_callback")
                .setFailed(errMsg?.toIntOrNull())
                .report()
            callback.initFail(errMsg)
        }
    }
}
