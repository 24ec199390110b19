package com.galnotra.sdk.base.report

import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.report.dap.DAPPurchaseEvent

/**
 * Reports a purchase to the ad channels of the DAP report service; each channel maps the name to
 * its own event.
 */
object ReporterCenter {
    @JvmStatic
    fun getInstance(): ReporterCenter = this

    fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double) {
        ServiceManager.instance.get(DAPReportService::class.java)
            ?.sendDAPEvent(DAPPurchaseEvent(name, currency, revenue, ""))
    }
}
