package com.galnotra.sdk.base.report

/**
 * 漏斗埋点：事件名是漏斗名，步骤放在 "action"；结果由调用方用 setSuccess/setFailed/setCancelled 标记
 */
object FunnelTrace {
    @JvmStatic
    fun newAction(funnel: String, action: String): Trace =
        MetricsReporter.newTrace(funnel).putAttribute("action", action)

    /**
     * Same as newAction, marked as a funnel that is compared across markets.
     */
    @JvmStatic
    fun newCrossMarketAction(funnel: String, action: String): Trace =
        newAction(funnel, action).putAttribute("cross_market", "1")
}
