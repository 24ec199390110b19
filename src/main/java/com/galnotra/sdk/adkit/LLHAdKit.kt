package com.galnotra.sdk.adkit

import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.internal.AdReportService
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog

object LLHAdKit {
    private const val TAG = "LLHAdKit"

    val VERSION = "0.2.2"

    /** Resolve the ad callback; null when none is registered. */
    private fun getAdCallback(): AdSDKCallback? =
        ServiceManager.getInstance().get(AdSDKCallback::class.java)

    /**
     * Send an ad (DAP) event. An [AdPurchaseEvent] is not forwarded when
     * [AdConfig.isReportPurchaseFromDap] is set. Purchase events also trigger
     * a developer diagnostic toast when the orderId is blank.
     */
    fun sendDAPEvent(event: AdBaseEvent) {
        if (event is AdPurchaseEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, currency = ${event.currency}, revenue = ${event.revenue}, orderId = ${event.orderId}")
            // A blank orderId only triggers a log and, when a callback is registered, a debug
            // toast; the event is still processed.
            if (event.orderId.isBlank()) {
                LLog.e(TAG, "sendDAPEvent: orderId is empty, please check your code!")
                getAdCallback()?.showDebugToast("!!!!!支付事件上报未传入订单号，请联系开发排查!!!!!")
            }
            // With this flag set a purchase never reaches AdReportService; the blank-orderId check
            // above still runs first.
            if (AdConfig.isReportPurchaseFromDap) {
                LLog.d(TAG, "dap report purchase event, return")
                return
            }
        } else if (event is AdEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, params = ${event.params}")
        }
        // Looked up per call; without a service the event is dropped, not queued or retried.
        val service = ServiceManager.getInstance().get(AdReportService::class.java)
        if (service == null) {
            LLog.w(TAG, "AdReportService not available, dropping event")
            return
        }
        service.sendDAPEvent(event)
    }
}
