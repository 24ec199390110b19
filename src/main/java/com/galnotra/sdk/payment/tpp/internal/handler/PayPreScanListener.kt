package com.galnotra.sdk.payment.tpp.internal.handler

import com.galnotra.sdk.payment.tpp.TppScanToPayOrder

/**
 * Result of creating a scan-to-pay order.
 */
interface PayPreScanListener {
    fun onSuccess(order: TppScanToPayOrder)

    fun onFail(errCode: Int)
}
