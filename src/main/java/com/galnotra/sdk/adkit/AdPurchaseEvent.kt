package com.galnotra.sdk.adkit

/**
 * Purchase event; the event name defaults to "Purchase".
 */
data class AdPurchaseEvent @JvmOverloads constructor(
    val eventName: String = "Purchase",
    val currency: String,
    val revenue: Double,
    val orderId: String,
) : AdBaseEvent()
