/*
 * Purchase event with currency, revenue and order id; its name defaults to "Purchase".
 */
package com.galnotra.sdk.report.dap

data class DAPPurchaseEvent @JvmOverloads constructor(
    val eventName: String = "Purchase",
    val currency: String,
    val revenue: Double,
    val orderId: String
) : DapBaseEvent()
